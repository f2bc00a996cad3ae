/*
 * STAND-IN for Datecs' ProtocolAdapter (the SDK can't be had). The stand-in printer speaks no
 * channel protocol, so isProtocolEnabled is false and a channel is the plain streams.
 */
package com.datecs.api.printer;

import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    public interface ChannelListener {
        void onOverHeated();

        void onNoPaper();

        void onLowBattery();
    }

    public class Channel {
        public void setListener(ChannelListener listener) {
        }

        public InputStream getInputStream() {
            return input;
        }

        public OutputStream getOutputStream() {
            return output;
        }
    }

    private final InputStream input;
    private final OutputStream output;

    public ProtocolAdapter(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int number) {
        return new Channel();
    }
}
