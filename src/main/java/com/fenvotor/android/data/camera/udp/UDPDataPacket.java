/*
 * Abstract UDP packet that supplies outgoing bytes, parses a received buffer into a new packet,
 * and exposes the sender's IP and MAC.
 */
package com.fenvotor.android.data.camera.udp;

import java.io.Serializable;

public abstract class UDPDataPacket implements Serializable {
    public static final int DEFAULT_UDP_BUFFER_SIZE = 1024;

    public abstract byte[] getOutput();
    public int bufferSize() {
        return DEFAULT_UDP_BUFFER_SIZE;
    };
    /**
     * Receive buffer sized by bufferSize, 1024 bytes unless a subclass overrides it.
     */
    public byte[] newDataBuffer() {
        return new byte[bufferSize()];
    }
    public abstract UDPDataPacket createUDPDataPacket(byte[] data);

    public abstract String getIp();
    public abstract String getMAC();
}
