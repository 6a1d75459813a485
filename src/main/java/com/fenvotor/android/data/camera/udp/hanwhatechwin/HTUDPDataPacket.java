/*
 * Maps a fixed-layout binary discovery record to and from the fields of a packet object.
 * createHTUDPDataPacket walks a received buffer with a running offset, copying each byte array,
 * character field and two-byte port in turn, and getOutput writes the same fields back in the same
 * order, so the two must change together. Ports are stored low byte first. The string getters turn
 * padded character arrays into trimmed text, and generatePacketId builds an 18-byte identifier
 * from the local hardware address, filled out with random bytes.
 */
package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.camera.udp.UDPDataPacket;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HTUDPDataPacket extends UDPDataPacket {
	
	/**
	 * Port fields hold unsigned 16-bit values, 0 to 65535, once decoded.
	 */
	public int nPort;
	public byte nStatus;
	public int nHttpPort;

	public int nDevicePort;
	public int nTcpPort;
	public int nUdpPort;
	public int nUploadPort;
	public int nMulticastPort;
	public byte nNetworkMode;
	
	/**
	 * Returns null for a buffer shorter than HTUDPDATAPACKET_SIZE, and otherwise fills every field
	 * from fixed offsets. The fields span 261 bytes, so the last byte of a 262-byte buffer is not
	 * read.
	 */
	public static HTUDPDataPacket createHTUDPDataPacket (byte[] pBuff) {
        if (pBuff.length < HTUDPDATAPACKET_SIZE) {
            return null;
        }
        HTUDPDataPacket ptr_t = new HTUDPDataPacket();
        int buffOffset = 0;
        ptr_t.nMode = pBuff[buffOffset];
        buffOffset++;
        for (int i = 0; i < ptr_t.chPacketId.length; i++) {
            ptr_t.chPacketId[i] = pBuff[buffOffset];
            buffOffset++;
        }
        for (int i = 0; i < ptr_t.chMAC.length; i++) {
            // Each byte is cast to char, so a negative byte becomes a char at 0xFF80 or above.
            // getOutput's cast back to byte restores the original value.
            ptr_t.chMAC[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }
        for (int i = 0; i < ptr_t.chip.length; i++) {
            ptr_t.chip[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }
        for (int i = 0; i < ptr_t.chSubnetMask.length; i++) {
            ptr_t.chSubnetMask[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }
        for (int i = 0; i < ptr_t.chGateway.length; i++) {
            ptr_t.chGateway[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }

        for (int i = 0; i < ptr_t.chPassword.length; i++) {
            ptr_t.chPassword[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }
        // Ports are read low byte first; the low byte is masked so it is not sign-extended
        ptr_t.nPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;
        ptr_t.nStatus = pBuff[buffOffset];
        buffOffset++;
        for (int i = 0; i < ptr_t.chDeviceName.length; i++) {
            ptr_t.chDeviceName[i] = (char) pBuff[buffOffset];
            buffOffset++;
        }
        // The final mask also clears the bits that a negative high byte sets when it is shifted
        // unmasked. Bytes 0x15, 0x1E give 0x1E15 = 7701, and bytes 0x00, 0x80 give 0x8000 = 32768
        // rather than a negative value.
        ptr_t.nHttpPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;

        ptr_t.nDevicePort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;
        ptr_t.nTcpPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;
        ptr_t.nUdpPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;
        ptr_t.nUploadPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        buffOffset += 2;
        ptr_t.nMulticastPort = (((pBuff[buffOffset] & 0xFF) | (pBuff[buffOffset + 1] << 8)) & 65535);
        // buffOffset2 picks up just past the multicast port: the network mode byte sits at offset
        // 132, and the 128 DDNS characters run through offset 260.
        int buffOffset2 = buffOffset + 2;

        ptr_t.nNetworkMode = pBuff[buffOffset2];
        buffOffset2++;

        for (int i = 0; i < ptr_t.chDDNS.length; i++) {
            ptr_t.chDDNS[i] = (char) pBuff[buffOffset2];
            buffOffset2++;
        }
    	
    	return ptr_t;
	}
	
	/**
	 * The identifier starts with the local host's hardware address, taking as many bytes as it has
	 * up to 18, and the remaining bytes are random. If no address is returned, or a lookup
	 * exception is caught and logged, all 18 bytes are random.
	 */
	public static byte[] generatePacketId() {
		byte[] randomID = new byte[18];
        byte[] btMAC = null;
        
        try {
            NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            btMAC = byInetAddress.getHardwareAddress();
        } catch (SocketException e) {
        	CCAndroidLog.DEBUG_LOG(e.getMessage());
        } catch (UnknownHostException e2) {
        	CCAndroidLog.DEBUG_LOG(e2.getMessage());
        }
        
        int i = 0;
        if (btMAC != null) {
            for (i = 0; i < btMAC.length && i < randomID.length; i++) {
                randomID[i] = btMAC[i];
            }
        }
        for (int j = i; j < randomID.length; j++) {
            // Math.random() times 20000 is truncated to an int and then to its low 8 bits; for
            // example, 300 (0x12C) becomes 44 (0x2C).
            randomID[j] = (byte) ((int) (Math.random() * 20000.0d));
        }
        
        return randomID;
	}
	
	@Override
	public int bufferSize() {
		return HTUDPDATAPACKET_SIZE;
	}
	@Override
	public UDPDataPacket createUDPDataPacket (byte[] pBuff) {
		return HTUDPDataPacket.createHTUDPDataPacket(pBuff);
	}
	@Override
	public byte[] getOutput() {
        // The buffer comes from the base class. The writes below fill offsets 0 to 260, byte for
        // byte in the order createHTUDPDataPacket reads them.
        byte[] output = this.newDataBuffer();
        int buffOffset = 0;
        output[buffOffset] = this.nMode;
        buffOffset++;

        // Note: the packet ID
        for (int j = 0; j < this.chPacketId.length; j++) {
            output[buffOffset] = (byte)this.chPacketId[j];
            buffOffset++;
        }

        // Note: the MAC for the device intended
        for (int j = 0; j < this.chMAC.length; j++) {
            output[buffOffset] = (byte)this.chMAC[j];
            buffOffset++;
        }

        for (int j = 0; j < this.chip.length; j++) {
            output[buffOffset] = (byte)this.chip[j];
            buffOffset++;
        }

        for (int j = 0; j < this.chSubnetMask.length; j++) {
            output[buffOffset] = (byte)this.chSubnetMask[j];
            buffOffset++;
        }
        for (int j = 0; j < this.chGateway.length; j++) {
            output[buffOffset] = (byte)this.chGateway[j];
            buffOffset++;
        }
        for (int j = 0; j < this.chPassword.length; j++) {
            output[buffOffset] = (byte)this.chPassword[j];
            buffOffset++;
        }

        // Ports are written low byte first, then high byte, as createHTUDPDataPacket reads them.
        output[buffOffset] = (byte)(this.nPort & 0xFFFF);
        buffOffset++;
        // Shifting right by 8 before the cast yields the high byte, so port 7711 (0x1E1F) is
        // written as 0x1F then 0x1E.
        output[buffOffset] = (byte)((this.nPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = this.nStatus;
        buffOffset++;

        for (int j = 0; j < this.chDeviceName.length; j++) {
            output[buffOffset] = (byte)this.chDeviceName[j];
            buffOffset++;
        }

        output[buffOffset] = (byte)(this.nHttpPort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nHttpPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = (byte)(this.nDevicePort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nDevicePort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = (byte)(this.nTcpPort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nTcpPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = (byte)(this.nUdpPort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nUdpPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = (byte)(this.nUploadPort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nUploadPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = (byte)(this.nMulticastPort & 0xFFFF);
        buffOffset++;
        output[buffOffset] = (byte)((this.nMulticastPort >> 8) & 0xFFFF);
        buffOffset++;

        output[buffOffset] = this.nNetworkMode;
        buffOffset++;

        for (int j = 0; j < this.chDDNS.length; j++) {
            output[buffOffset] = (byte)this.chDDNS[j];
            buffOffset++;
        }

        return output;
    }

    /**
     * Minimum length that createHTUDPDataPacket accepts, and the value bufferSize reports.
     */
    public static int HTUDPDATAPACKET_SIZE = 262; 
	public byte nMode;
	/**
	 * The packet ID is kept as raw bytes, unlike the character fields below, which hold one
	 * received byte per char.
	 */
	public byte[] chPacketId = new byte[18];
    public char[] chMAC = new char[18];
    public char[] chip = new char[16];
    public char[] chSubnetMask = new char[16];
    public char[] chGateway = new char[16];
    public char[] chPassword = new char[21];
    public char[] chDeviceName = new char[11];
    public char[] chDDNS = new char[128];
	
    @Override
    public String getMAC() {
        // trim strips leading and trailing characters up to the space character, which includes
        // NUL padding.
        return String.valueOf(chMAC).trim();
    }
    
    @Override
    public String getIp() {
        return String.valueOf(this.chip).trim();
    }
    
    /**
     * Besides trimming, this cuts at the first NUL left inside the text, so a name stored as C, A,
     * M, NUL, x, y returns CAM.
     */
    public String getDeviceName() {
        String deviceName = String.valueOf(chDeviceName).trim();
        int nullPos = deviceName.indexOf(0x0);
        if (nullPos >= 0) {
            return deviceName.substring(0, nullPos);
        }
        return deviceName;
    }
    
    @Override
    public String toString() {
        // Unlike getDeviceName, the device name here is only trimmed, so any NUL inside it is
        // kept.
        StringBuilder builder = new StringBuilder(String.valueOf(String.valueOf(this.chDeviceName).trim()));
        builder.append(" >>> ");
        builder.append(this.getMAC());
        builder.append(" ;; ");
        builder.append(this.getIp());
        builder.append(":");
        builder.append(this.nPort);
        builder.append("   ");

        return builder.toString();
    }
}
