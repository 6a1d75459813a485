/*
 * Part of the camera stand-in (see CameraStandIn): a plain stand-in for an Ethernet camera of the
 * kind that the app calls AMCREST, as the add-camera wizard and its Ethernet helper reach it on the
 * LAN. It answers the ONVIF WS-Discovery Probe (multicast to 239.255.255.250:3702) with a
 * ProbeMatch that gives its address. Its ONVIF device service asks for Digest authentication with
 * its serial in the realm (the app reads the serial there) and then answers GetDeviceInformation.
 * With Digest authentication as its admin user: magicBox.cgi?action=reboot reboots it, and a camera
 * not yet connected to the cloud is connected after that; userManager.cgi?action=modifyPassword
 * changes the admin password when the old one is given.
 */
package standin.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

final class OnvifCamera implements CameraStandIn.Device {
    private static final Pattern MESSAGE_ID = Pattern.compile("MessageID[^>]*>([^<]*)<");

    /** serial, user, password, address, cloud ("true" once connected to the cloud). */
    private final Map<String, String> state;
    private final Digest digest;

    OnvifCamera(Map<String, String> state) {
        this.state = state;
        this.digest = new Digest("Login to " + state.get("serial"));
    }

    @Override
    public void start(CameraStandIn lan) throws IOException {
        lan.listen(3702, "239.255.255.250", this::probe);
        lan.handle("/onvif/device_service", this::deviceService);
        lan.handle("/cgi-bin/magicBox.cgi", this::magicBox);
        lan.handle("/cgi-bin/userManager.cgi", this::userManager);
    }

    /** A WS-Discovery Probe for any type or for NetworkVideoTransmitter gets a ProbeMatch, sent back to the prober. */
    private void probe(DatagramSocket socket, DatagramPacket packet) throws IOException {
        String probe = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        Matcher id = MESSAGE_ID.matcher(probe);
        if (!probe.contains("Probe") || !id.find() || probe.contains("Types") && !probe.contains("NetworkVideoTransmitter")) {
            return;
        }
        String match = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\" xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\">"
                + "<s:Header><a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID><a:RelatesTo>" + id.group(1) + "</a:RelatesTo>"
                + "<a:To>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:To>"
                + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</a:Action></s:Header>"
                + "<s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference><a:Address>urn:uuid:"
                + UUID.nameUUIDFromBytes(state.get("serial").getBytes(StandardCharsets.UTF_8)) + "</a:Address></a:EndpointReference>"
                + "<d:Types>dn:NetworkVideoTransmitter</d:Types><d:XAddrs>http://" + state.get("address") + "/onvif/device_service</d:XAddrs>"
                + "<d:MetadataVersion>1</d:MetadataVersion></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
        byte[] reply = match.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
    }

    /** GetDeviceInformation, for the admin user. */
    private void deviceService(HttpExchange x) throws IOException {
        String request = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!x.getRequestMethod().equals("POST") || !request.contains("GetDeviceInformation")) {
            x.sendResponseHeaders(400, -1);
        } else if (admin(x)) {
            send(x, "application/soap+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\">"
                    + "<s:Body><tds:GetDeviceInformationResponse><tds:Manufacturer>" + state.get("manufacturer") + "</tds:Manufacturer>"
                    + "<tds:Model>" + state.get("model") + "</tds:Model><tds:FirmwareVersion>" + state.get("firmware") + "</tds:FirmwareVersion>"
                    + "<tds:SerialNumber>" + state.get("serial") + "</tds:SerialNumber><tds:HardwareId>1.00</tds:HardwareId>"
                    + "</tds:GetDeviceInformationResponse></s:Body></s:Envelope>");
        }
    }

    private void magicBox(HttpExchange x) throws IOException {
        if (!admin(x)) {
            return;
        }
        if ("reboot".equals(query(x).get("action"))) {
            System.out.println("camera stand-in: " + state.get("serial") + " reboots and connects to the cloud");
            state.put("cloud", "true");
            send(x, "text/plain", "OK\r\n");
        } else {
            x.sendResponseHeaders(400, -1);
        }
    }

    private void userManager(HttpExchange x) throws IOException {
        if (!admin(x)) {
            return;
        }
        Map<String, String> q = query(x);
        if ("modifyPassword".equals(q.get("action")) && state.get("user").equals(q.get("name"))
                && state.get("password").equals(q.get("pwdOld")) && q.get("pwd") != null && !q.get("pwd").isEmpty()) {
            state.put("password", q.get("pwd"));
            send(x, "text/plain", "OK\r\n");
        } else {
            send(x, "text/plain", "Error\r\n");
        }
    }

    private boolean admin(HttpExchange x) throws IOException {
        return digest.check(x, state.get("user"), state.get("password"));
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange x, String type, String text) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
    }
}
