/*
 * STAND-IN for Datecs' PatchedInputStream (the SDK can't be had): it reads through to the
 * stream it wraps.
 */
package com.datecs.android.bluetooth;

import java.io.FilterInputStream;
import java.io.InputStream;

public class PatchedInputStream extends FilterInputStream {

    public PatchedInputStream(InputStream in) {
        super(in);
    }
}
