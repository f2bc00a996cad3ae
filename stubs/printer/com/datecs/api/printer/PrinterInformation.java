/*
 * STAND-IN for Datecs' PrinterInformation (the SDK can't be had): the printer's name.
 */
package com.datecs.api.printer;

public class PrinterInformation {

    private final String name;

    PrinterInformation(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
