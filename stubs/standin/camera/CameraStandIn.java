/*
 * Stand-in for the cameras on the local network that the app talks to directly (no camera can be
 * had here): a plain stand-in that lets the project's code run. One HTTP server on port 80 of this
 * machine, and UDP listeners; each kind of device is a class of its own (a Device) that adds its
 * paths and listeners. devices.json beside this file lists the devices played: each entry (kind,
 * serial, admin user and password, cloud: whether the device is connected to the cloud yet)
 * becomes the device's state, a JDK map that also holds its address (the LAN address, unless the
 * entry gives one of its own).
 *
 * It runs only in the network namespace that the test run makes (bin/java beside this file, which
 * pom.xml gives surefire as its jvm): its LAN is the veth interface standin0 there, so that the
 * discovery packets that the app sends (ONVIF multicast, UDP broadcast) never leave this machine.
 * The devices' state maps stand by serial in a map in the system properties, where the cloud
 * stand-in (in any class loader) reads and changes them: what a camera reports to the cloud.
 *
 * In-process: CameraStandIn.start() / stop(). Settings (system properties, defaults relative to
 * the project folder): standin.camera.devices (stubs/standin/camera/devices.json),
 * standin.camera.interface (standin0), standin.camera.port (80).
 */
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class CameraStandIn {
    /** The devices played, serial -> the device's state map (kind, serial, address, user, password, cloud). */
    public static final String LAN = "standin.camera.lan";
    private static final String RUNNING = "standin.camera.running";

    private static CameraStandIn running;

    /** One device on the LAN, of a kind that a class of this package plays. */
    interface Device {
        /** Adds the device's HTTP paths and UDP listeners to the stand-in. */
        void start(CameraStandIn lan) throws IOException;
    }

    /** The device of the kind that its state names. */
    private static Device device(Map<String, String> state) {
        String kind = state.get("kind");
        switch (kind) {
            case "onvif":
                return new OnvifCamera(state);
            case "HANWHATECHWIN":
                return new HanwhaCamera(state);
            default:
                throw new IllegalArgumentException("camera stand-in: no device kind " + kind);
        }
    }

    /** This machine's address on the LAN (the namespace's veth interface). */
    final InetAddress address;
    private final NetworkInterface lan;
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new HashMap<>());

    private CameraStandIn() throws IOException {
        String name = System.getProperty("standin.camera.interface", "standin0");
        lan = NetworkInterface.getByName(name);
        InetAddress found = null;
        if (lan != null) {
            for (InetAddress a : Collections.list(lan.getInetAddresses())) {
                if (a instanceof Inet4Address) {
                    found = a;
                }
            }
        }
        if (found == null) {
            throw new IOException("camera stand-in: no interface " + name + " with an IPv4 address;"
                    + " it runs in the network namespace that stubs/standin/camera/bin/java makes (see README)");
        }
        address = found;
        http = HttpServer.create(new InetSocketAddress(Integer.parseInt(System.getProperty("standin.camera.port", "80"))), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
    }

    /**
     * Starts the stand-in in this JVM, once: a copy of this class in another class loader (a
     * Robolectric sandbox) finds the one already serving and leaves it be.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) == null) {
            CameraStandIn standIn = new CameraStandIn();
            standIn.http.start();
            File file = new File(System.getProperty("standin.camera.devices", "stubs/standin/camera/devices.json"));
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                for (JsonElement entry : JsonParser.parseReader(in).getAsJsonArray()) {
                    Map<String, String> state = new ConcurrentHashMap<>();
                    for (Map.Entry<String, JsonElement> e : entry.getAsJsonObject().entrySet()) {
                        state.put(e.getKey(), e.getValue().getAsString());
                    }
                    state.putIfAbsent("address", standIn.address.getHostAddress());
                    standIn.devices.put(state.get("serial"), state);
                    device(state).start(standIn);
                }
            } catch (Exception e) {
                standIn.close();
                throw e;
            }
            running = standIn;
            System.getProperties().put(RUNNING, standIn);
            System.getProperties().put(LAN, standIn.devices);
        }
    }

    /** Stops the stand-in if this copy of the class started it. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            System.getProperties().remove(RUNNING);
            System.getProperties().remove(LAN);
            running = null;
        }
    }

    /** The state map of a device played (for tests: a camera whose owner changed its password), or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> device(String serial) {
        Map<String, Map<String, String>> devices = (Map<String, Map<String, String>>) System.getProperties().get(LAN);
        return devices == null ? null : devices.get(serial);
    }

    private void close() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (sockets) {
            sockets.forEach(DatagramSocket::close);
        }
    }

    /** Serves a path (and those below it) on port 80, each request logged as one line. */
    void handle(String path, HttpHandler handler) {
        http.createContext(path, handler).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                try {
                    chain.doFilter(exchange);
                } finally {
                    System.out.println("camera stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                            + " -> " + exchange.getResponseCode());
                    exchange.close();
                }
            }

            @Override
            public String description() {
                return "log";
            }
        });
    }

    /** Answers one UDP packet, through the socket that received it. */
    interface PacketHandler {
        void handle(DatagramSocket socket, DatagramPacket packet) throws IOException;
    }

    /**
     * Listens on a UDP port of all addresses (it gets the broadcasts sent to that port), joined to
     * the multicast group on the LAN when one is given, and hands each packet to the handler.
     */
    void listen(int port, String group, PacketHandler handler) throws IOException {
        MulticastSocket socket = new MulticastSocket(port);
        if (group != null) {
            socket.joinGroup(new InetSocketAddress(InetAddress.getByName(group), 0), lan);
        }
        synchronized (sockets) {
            sockets.add(socket);
        }
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    handler.handle(socket, packet);
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        System.err.println("camera stand-in: UDP " + port + ": " + e);
                    }
                }
            }
        }, "camera-stand-in-udp-" + port);
        listener.setDaemon(true);
        listener.start();
    }
}
