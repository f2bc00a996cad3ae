/*
 * STAND-IN for Datecs' Printer (the SDK can't be had; a printer is a device and is not rebuilt).
 * It writes the tagged text it is given, as it is, to the output stream of the connection and to
 * the log under the tag "DatecsPrinter"; a closed connection gives an IOException.
 */
package com.datecs.api.printer;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    private final OutputStream output;

    public Printer(InputStream input, OutputStream output) throws IOException {
        if (output == null) throw new IOException("Printer not connected");
        this.output = output;
    }

    public void reset() throws IOException {
        output.write(new byte[]{0x1B, '@'});
    }

    public void printTaggedText(String text) throws IOException {
        output.write(text.getBytes("UTF-8"));
        output.flush();
        Log.i("DatecsPrinter", text);
    }

    public void feedPaper(int lines) throws IOException {
        output.write(new byte[]{0x1B, 'J', (byte) lines});
    }

    public int getStatus() throws IOException {
        return 0;
    }

    public PrinterInformation getInformation() throws IOException {
        return new PrinterInformation("Datecs stand-in");
    }
}
