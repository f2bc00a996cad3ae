/*
 * STAND-IN for Datecs' BluetoothConnector (the SDK can't be had; a printer is a device and is
 * not rebuilt). connect only succeeds for a device that Android's Bluetooth adapter has paired;
 * otherwise it throws the IOException that the caller reports. Its output keeps what was sent.
 */
package com.datecs.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnector {

    private InputStream input;
    private OutputStream output;

    public static BluetoothConnector getConnector(Context context) {
        return new BluetoothConnector();
    }

    public void connect(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)
                || adapter.getRemoteDevice(address).getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Printer " + address + " is not paired");
        }
        input = new ByteArrayInputStream(new byte[0]);
        output = new ByteArrayOutputStream();
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        input = null;
        output = null;
    }
}
