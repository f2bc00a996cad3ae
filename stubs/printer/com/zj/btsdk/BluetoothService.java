/*
 * STAND-IN for the zj Bluetooth printer SDK's BluetoothService (the SDK can't be had, and a
 * printer is a device that is not rebuilt). It keeps the SDK's states (0 none, 1 listening,
 * 2 connecting, 3 connected) and reports them to the caller's Handler as message 1 with the state
 * in arg1. A device that is missing or not among the adapter's paired devices gives message 7
 * (unable to connect); bytes written while connected go to the log under the tag
 * "BluetoothService", as text.
 */
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class BluetoothService {

    private final Handler handler;
    private int state = 0;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    public void start() {
        setState(1);
    }

    public void stop() {
        setState(0);
    }

    public void connect(BluetoothDevice device) {
        setState(2);
        if (device == null || BluetoothAdapter.getDefaultAdapter().getBondedDevices().stream()
                .noneMatch(d -> d.getAddress().equals(device.getAddress()))) {
            setState(1);
            handler.obtainMessage(7).sendToTarget();
            return;
        }
        setState(3);
    }

    public void write(byte[] out) {
        if (getState() != 3 || out == null) return;
        try {
            Log.i("BluetoothService", new String(out, "GBK"));
        } catch (UnsupportedEncodingException e) {
            Log.i("BluetoothService", new String(out));
        }
    }

    public void sendMessage(String message, String charset) {
        try {
            write(message.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            write(message.getBytes());
        }
    }
}
