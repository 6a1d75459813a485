package com.fenvotor.android.data.camera.udp.onvif;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Scans the local network for cameras via ONVIF WS-Discovery over UDP multicast.
 */
public class ONVIFUDPScanner {

    public static final String TAG = "ONVIFUDPScanner";

    /**
     * WS-Discovery multicast group; with port 3702 below, this is where ONVIF devices listen for
     * Probe messages.
     */
    public static final String UDP_MULTI_CAST_ADDRESS = "239.255.255.250";

    public static final int UDP_DISCOVERY_SEND_PORT = 3702;
    public static final String SOAP_DISCOVERY_URL = "http://schemas.xmlsoap.org/ws/2005/04/discovery";
    public static final String SOAP_ENVELOPE_URL = "http://www.w3.org/2003/05/soap-envelope";
    /**
     * Created once, when the class loads; getInstance hands out this same object and only swaps
     * its context.
     */
    public static ONVIFUDPScanner scanner = new ONVIFUDPScanner();
    /**
     * Each value is the serial string matched in handleResponse; getCameraIPforCameraToken casts
     * values back to String.
     */
    public HashMap<String, Object> deviceSerials = new HashMap<String, Object>(); // key via ip address, value is serial number
    public ArrayList<String> knownDevices = new ArrayList<String>();
    public ArrayList<String> responderAddresses = new ArrayList<String>();
    public ArrayList<String> cameraTokens = new ArrayList<>();

    /**
     * Set to the number of responders before the device requests start. Each handleResponse call
     * lowers it by one, and listeners fire once it reaches zero or below.
     */
    public int pendingResponses = 0;

    public Context context = null;

    public DatagramSocket socket = null;

    public HashSet<ONVIFUDPScannerListener> listeners = new HashSet<ONVIFUDPScannerListener>();


    /**
     * Called once per device-information request, with null when the request failed. A matched
     * serial is "AMC", then 3 digits, then 12 letters or digits: 18 characters in all.
     */
    public void handleResponse(String response, String ip) {

        // Get serial and add ip address to hashmap
        if (response != null) {
            CCUtils utils = CCUtils.INSTANCE;
            String str = null;
            str = utils.matchStringWithRegex(response, "AMC[0-9]{3}[0-9a-zA-Z]{12}");
            if (str != null) {
                deviceSerials.put(ip, str);
                CCAndroidLog.d(this.context, TAG, "\n\n" + deviceSerials.toString() + "\n\n");
            }
        }


        // Decremented whether or not a serial was found. With two responders, the second call
        // takes it from 1 to 0 and notifies listeners. If no device replied, no request is started,
        // this method is never reached and parseIPAddressesForTokens notifies listeners instead.
        pendingResponses--;

        CCAndroidLog.d(this.context, TAG, "count response: " + pendingResponses);


        // Check to see if all responses are done
        if (pendingResponses <= 0) {
            // Broadcast the fact that we are done
            for (ONVIFUDPScannerListener listener : listeners) {
                listener.discoveryComplete();
            }
        }

    }

    public static void startListening(ONVIFUDPScanner scanner) {
        scanner.startListeningForMessages();
    }

    /**
     * To be used by external methods for creation of single instance scanner
     * Implements context reference in this scanner object
     *
     * @param context - context used by the scanner for logging
     * @return instance of scanner for further interaction
     */
    public static ONVIFUDPScanner getInstance(Context context) {

        // Later callers replace the context, so logging uses whichever context was passed last.
        if (scanner != null) {
            scanner.context = context;
        }

        return scanner;
    }

    /**
     * The count is set before any request starts, so an early reply cannot decrement it before it
     * holds the total.
     */
    private void parseIPAddressesForTokens() {

        cameraTokens.clear();
        deviceSerials.clear();

        pendingResponses = responderAddresses.size();

        if (pendingResponses == 0) {
            notifyDiscoveryComplete();
            return;
        }

        for (String address : responderAddresses) {

            CCAndroidLog.d(this.context, TAG, "Parse IP " + address);
            onvifGetDeviceInfo(address);
        }

    }

    /**
     * Clears earlier responders so replies from a previous scan are not queried again.
     */
    private void sendBroadcast(String messageStr) {

        cameraTokens.clear();
        responderAddresses.clear();

        // Lets network calls run on the calling thread without a StrictMode violation; the probe
        // is sent from this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Find the server using UDP broadcast
        try {

            // Open a random port to send the package
            socket = new DatagramSocket();
            socket.setBroadcast(true);


            byte[] sendData = messageStr.getBytes();

            InetAddress broadcast = InetAddress.getByName(UDP_MULTI_CAST_ADDRESS);


            // The socket is already bound, so the listener receives replies on the same port the
            // probe is sent from.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // brief delay before listening for replies
                    try {
                        Thread.sleep(1);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startListening(ONVIFUDPScanner.this);
                }
            };
            thread.start();

            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, UDP_DISCOVERY_SEND_PORT);
            socket.send(sendPacket);


            System.out.println(getClass().getName() + "Broadcast packet sent to: " + broadcast.getHostAddress());

        }
        catch (IOException e) {
            CCAndroidLog.d(this.context, TAG, "IOException: " + e.getMessage());
            if (socket != null) {
                socket.close();
            }
            notifyDiscoveryComplete();
        }

    }

    /**
     * Tells the listeners on the main thread, as handleResponse does, after the caller has
     * returned.
     */
    private void notifyDiscoveryComplete() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ONVIFUDPScannerListener listener : listeners) {
                    listener.discoveryComplete();
                }
            }
        });
    }

    /**
     * Runs on the listener thread and leaves the loop only through an exception. The 5000 ms
     * timeout restarts with each receive. With replies at 1 s and 2 s, the loop ends at about 7 s.
     */
    private void startListeningForMessages() {
        // This scan's own socket, so a later scan's socket is neither read nor closed here
        DatagramSocket socket = this.socket;

        // Receive replies until no data arrives for 5 seconds
        try {
            socket.setSoTimeout(5000);
            while (true) {
                CCAndroidLog.d(this.context, TAG, "Ready to receive broadcast packets!");

                //Receive a packet
                byte[] recvBuf = new byte[15000];
                DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                socket.receive(receivePacket);

                //Packet received
                CCAndroidLog.d(this.context, TAG, "Packet received from: " + receivePacket.getAddress().getHostAddress());


                // A device that replies twice is added twice, and each entry gets its own request
                // and its own count.
                responderAddresses.add(receivePacket.getAddress().getHostAddress());
            }
        }
        catch (SocketTimeoutException timeOutException) {
            // No more replies; query each responder for its device information
            CCAndroidLog.d(this.context, TAG, "Finished getting data");
            // Only the timeout path starts device queries. Any other IOException ends the scan
            // without notifying listeners.
            parseIPAddressesForTokens();
        }
        catch (IOException ioException) {
            CCAndroidLog.d(this.context, TAG, "Error receiving data: " + ioException.getMessage());
        }
        finally {
            socket.close();
        }

    }

    /**
     * Adding the same listener more than once leaves a single entry.
     */
    public void addListener(ONVIFUDPScannerListener listener) {
        if ( !listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }


    public void discoverDevices() {
        knownDevices.clear();

        // Probes for the NetworkVideoTransmitter type. The MessageID is the same in every probe.
        String messageString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\">\n" +
                "  <s:Header>\n" +
                "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>\n" +
                "    <a:MessageID>uuid:7539d2c6-1024-4b70-b4ac-35c05c4b581d</a:MessageID>\n" +
                "    <a:ReplyTo>\n" +
                "      <a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address>\n" +
                "    </a:ReplyTo>\n" +
                "    <a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>\n" +
                "  </s:Header>\n" +
                "  <s:Body>\n" +
                "    <Probe xmlns=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">\n" +
                "      <d:Types xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dp0=\"http://www.onvif.org/ver10/network/wsdl\">dp0:NetworkVideoTransmitter</d:Types>\n" +
                "    </Probe>\n" +
                "  </s:Body>\n" +
                "</s:Envelope>";

        sendBroadcast(messageString);

    }

    /**
     * Returns the first IP whose serial equals the token, or null if none does. HashMap order is
     * unspecified, so if two IPs share a serial, either may be returned.
     */
    public String getCameraIPforCameraToken(String cameraToken) {

        if (deviceSerials != null) {

            for (String cameraIP : deviceSerials.keySet()) {
                if ( ((String)deviceSerials.get(cameraIP)).equals(cameraToken)) {
                    return cameraIP;
                }

            }
        }
        return null;


    }

    public void onvifGetDeviceInfo(String ip) {

        // Passes the static instance rather than this. The thread pool lets requests for several
        // devices run at once.
        new LocalConnectionDataTask(scanner, ip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);


    }

    public void removeListener(ONVIFUDPScannerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface ONVIFUDPScannerListener {

        void discoveryComplete();

    }

}
