/*
 * Discovers cameras on the local network by broadcasting one request packet over UDP and
 * collecting replies on a fixed listen port until no reply arrives within the receive timeout,
 * holding a Wi-Fi multicast lock meanwhile. doInBackground runs runDiscovery, which publishes the
 * reply count after each packet. onProgressUpdate and onPostExecute forward to the scanner's
 * delegate only while the task is not cancelled and both weak references still resolve. forceQuit
 * closes the sockets from outside to end a blocked receive.
 */
package com.fenvotor.android.data.camera.udp;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPDataPacket;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.hanwhatechwin.HTCameraInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;

public abstract class UDPBroadcastDiscoverDataTask extends AsyncTask<Void,Integer,UDPBroadcastDiscoverDataResponse> {

    /**
     * Held weakly so a pending task does not keep the scanner alive.
     */
    public WeakReference<UDPBroadcastScanner> scannerRef = null;

    public DatagramSocket discoverySocket;
    public DatagramSocket listenSocket;
    /**
     * Static ports shared by every instance, assigned in each constructor; replies are expected on
     * LISTEN_PORT, not on the sender's port.
     */
    public static int LISTEN_PORT;
    public static int DISCOVER_PORT;

    public UDPBroadcastDiscoverDataTask(@NonNull UDPBroadcastScanner scanner ) {
        super();
        this.scannerRef = new WeakReference<UDPBroadcastScanner>(scanner);
        initialize();
    }

    private void initialize() {

        DISCOVER_PORT = 7701;
        LISTEN_PORT = 7711;

    }

    @Override
    public UDPBroadcastDiscoverDataResponse doInBackground(Void... voids) {
        return runDiscovery();
    }

    @Override
    public void onPostExecute( UDPBroadcastDiscoverDataResponse response ) {

        if ( !isCancelled() && scannerRef != null && scannerRef.get() != null ) {
            UDPBroadcastScanner scanner = scannerRef.get();
            if (scanner.delegateRef != null && scanner.delegateRef.get() != null) {
                scanner.delegateRef.get().handleUDPBroadcastDiscoverResponse(response);
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {

        // values[0] is the number of replies received so far; the mode is always SCAN.
        if ( !isCancelled() && scannerRef != null && scannerRef.get() != null && values.length >= 1) {
            UDPBroadcastScanner scanner = scannerRef.get();
            UDPBroadcastScanner.UDPBroadcastScanMode mode = UDPBroadcastScanner.UDPBroadcastScanMode.SCAN;
            if (scanner.delegateRef != null && scanner.delegateRef.get() != null) {
                scanner.delegateRef.get().handleUDPBroadcastScannerProgress(mode, values[0]);
            }
        }
    }

    public UDPBroadcastDiscoverDataResponse runDiscovery() {
        UDPBroadcastDiscoverDataResponse response = new UDPBroadcastDiscoverDataResponse();
        response.setResponseCode(UDPBroadcastDiscoverDataResponse.UDPBroadcastDiscoverDataResponseCode.SUCCESS);
        WifiManager.MulticastLock multicastLock = ((WifiManager) Model.getInstance().getContext().getApplicationContext()
                .getSystemService("wifi")).createMulticastLock("UDPBroadcastDiscoverDataTask");
        // Android Wi-Fi may filter broadcast packets unless a multicast lock is held, so it is
        // taken before any socket is opened.
        multicastLock.acquire();
        try {
            listenSocket = new DatagramSocket(LISTEN_PORT, InetAddress.getByName("0.0.0.0"));
            listenSocket.setBroadcast(true);
            // Each receive waits at most 5000 ms, so listening ends 5 s after the last reply and
            // grows with each reply that arrives.
            listenSocket.setSoTimeout(5000);
            // Unbound ephemeral-port socket used only for sending.
            discoverySocket = new DatagramSocket();
            discoverySocket.setBroadcast(true);

            HTUDPDataPacket requestPacket = new HTUDPDataPacket();
            requestPacket.nMode = 1;
            requestPacket.chPacketId = HTUDPDataPacket.generatePacketId();
            byte[] output = requestPacket.getOutput();
            // If the task is already cancelled, the broadcast is skipped and the cancel check
            // below returns null.
            if (!isCancelled() && !broadcastPacketData(output, DISCOVER_PORT)) {
                response.setResponseCode(UDPBroadcastDiscoverDataResponse.UDPBroadcastDiscoverDataResponseCode.DISCOVERY_FAILED);
                discoverySocket.close();
                multicastLock.release();
                return response;
            }
            discoverySocket.close();
            if (isCancelled()) {
                multicastLock.release();
                return null;
            }

            ArrayList<byte[]> receivedData = new ArrayList<byte[]>();
            try {
                while (!isCancelled()) {
                    // A fresh buffer per packet is needed because the list keeps each buffer;
                    // reusing one would overwrite earlier replies.
                    byte[] buffer = requestPacket.newDataBuffer();
                    DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
                    listenSocket.receive(receivePacket);
                    // A zero-length datagram also ends listening.
                    if (receivePacket.getLength() < 1) {
                        break;
                    }
                    // The whole buffer is kept, not trimmed to the received length.
                    receivedData.add(buffer);
                    publishProgress(receivedData.size());
                }
            } catch (SocketTimeoutException e) {
                // Listening ends once no more answers arrive within the timeout
            }
            listenSocket.close();
            for (byte[] data : receivedData) {
                // Parsing happens only after the listen socket is closed.
                response.addCameraInfo(new HTCameraInfo(HTUDPDataPacket.createHTUDPDataPacket(data)));
            }
            if (isCancelled()) {
                multicastLock.release();
                return null;
            }
        } catch (SocketException e) {
            response.setResponseCode(UDPBroadcastDiscoverDataResponse.UDPBroadcastDiscoverDataResponseCode.LISTEN_FAILED);
            if (e.getMessage() != null) {
                CCAndroidLog.d(Model.getInstance().getContext(), "HTUDPBroadcastDiscoverDataTask", e.getMessage());
            }
            if (listenSocket != null) {
                listenSocket.close();
            }
            if (discoverySocket != null) {
                discoverySocket.close();
            }
        } catch (IOException e) {
            response.setResponseCode(UDPBroadcastDiscoverDataResponse.UDPBroadcastDiscoverDataResponseCode.LISTEN_FAILED);
            if (listenSocket != null) {
                listenSocket.close();
            }
            multicastLock.release();
            return response;
        }
        multicastLock.release();
        return response;
    }

    /**
     * Sends first to the limited broadcast address 255.255.255.255. If that throws, it retries on
     * the broadcast address of each interface that is up and not loopback, and returns true when
     * at least one of those sends succeeds. Example: a failed global send followed by one
     * successful send to an interface broadcast address gives true. A SocketException from listing
     * interfaces goes to the caller.
     */
    private boolean broadcastPacketData(byte[] data, int port) throws SocketException {

        boolean passed = true;
        //Broadcast the packet to all network interfaces
        try {
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"),port);
            discoverySocket.send(sendPacket);
        } catch (IOException e) {
            passed = false;

            // Broadcast the packet on all interfaces separately
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp())
                    continue;
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress broadcast = interfaceAddress.getBroadcast();
                    // Addresses without a broadcast address, such as IPv6 ones, are skipped.
                    if (broadcast == null) {
                        continue;
                    }
                    try {
                        DatagramPacket sendPacket = new DatagramPacket(data, data.length, broadcast, port);
                        discoverySocket.send(sendPacket);
                        passed = true;
                    } catch (IOException fe) {
                        if (fe.getMessage() != null) {
                            CCAndroidLog.d(Model.getInstance().getContext(), "HTUDPBroadcastDiscoverDataTask", fe.getMessage());
                        }
                    }
                }
            }
        }
        return passed;
    }

    /**
     * The null checks let it run before runDiscovery has created the sockets. Closing the listen
     * socket makes a blocked receive throw SocketException, so the result becomes LISTEN_FAILED.
     */
    public void forceQuit() {
        if( listenSocket != null ) {
            listenSocket.close();
        }
        if( discoverySocket != null ) {
            discoverySocket.close();
        }
    }

}
