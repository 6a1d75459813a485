/*
 * Part of the camera stand-in (see CameraStandIn): a camera of the Hanwha kind (devices.json kind
 * HANWHATECHWIN). It answers the discovery broadcast (UDP 7701) with its own packet, sent to the
 * asker's port 7711 in the layout the app parses, and serves its /stw-cgi/ commands on port 80 of
 * its address behind Digest authentication (the admin user and password of its state, 4321 from
 * the factory): device info, the open-SDK apps (view, install, set, control), a snapshot it draws,
 * the firmware upload (progress streamed back, then a reboot after which it reports the uploaded
 * version), the admin password, and the image, date, video-analysis and attributes settings.
 * Its state (devices.json) also gives mac, model, firmware and apps ("AppID=version,...", each
 * running), and its address: the app reaches these cameras on port 80 of the IP that they
 * announce, so each has an address of its own on this machine (in 127.0.0.0/8, which lo carries
 * whole). Password and firmware stay current in the state.
 */
package standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

final class HanwhaCamera implements CameraStandIn.Device {
    static final int DISCOVER_PORT = 7701;
    static final int REPLY_PORT = 7711;
    /** The camera's time zones: index and title, as its date menu lists them. */
    static final String[][] TIMEZONES = {
        {"0", "(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London [DST]"},
        {"2", "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna [DST]"},
        {"30", "(GMT-08:00) Pacific Time (US & Canada), Tijuana [DST]"},
        {"35", "(GMT-05:00) Eastern Time (US & Canada) [DST]"},
        {"50", "(GMT) Coordinated Universal Time"}};
    /** The Hanwha cameras of each running stand-in by address: port 80's /stw-cgi/ is theirs together. */
    private static final Map<CameraStandIn, Map<String, HanwhaCamera>> LANS = new WeakHashMap<>();

    /** kind, serial, user, password, mac, model, firmware, apps, address, cloud. */
    private final Map<String, String> state;
    private final Digest digest = new Digest("stand-in camera");
    /** Installed open-SDK apps: AppID to version, and those running. */
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Uploaded app packages waiting for their install call, by the session cookie of the upload. */
    private final Map<String, String[]> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long rebootingUntil;
    private volatile String lastPacketId;

    HanwhaCamera(Map<String, String> state) {
        this.state = state;
        for (String app : state.getOrDefault("apps", "").split(",")) {
            if (app.contains("=")) {
                apps.put(app.substring(0, app.indexOf('=')).trim(), app.substring(app.indexOf('=') + 1).trim());
            }
        }
        running.addAll(apps.keySet());
        settings.put("HorizontalFlipEnable", "False");
        settings.put("VerticalFlipEnable", "False");
        settings.put("CompensationMode", "Off");
        settings.put("TimeZoneIndex", "50");
        settings.put("DSTEnable", "False");
    }

    @Override
    public void start(CameraStandIn lan) throws IOException {
        synchronized (LANS) {
            Map<String, HanwhaCamera> cameras = LANS.get(lan);
            if (cameras == null) {
                Map<String, HanwhaCamera> byAddress = new ConcurrentHashMap<>();
                lan.handle("/stw-cgi/", x -> {
                    HanwhaCamera camera = byAddress.get(x.getLocalAddress().getAddress().getHostAddress());
                    if (camera != null) {
                        camera.handle(x);
                    } else {
                        x.sendResponseHeaders(404, -1);
                    }
                });
                LANS.put(lan, cameras = byAddress);
            }
            cameras.put(state.get("address"), this);
        }
        lan.listen(DISCOVER_PORT, null, (socket, packet) -> {
            DatagramPacket reply = discoveryReply(packet);
            if (reply != null) {
                socket.send(reply);
            }
        });
    }

    boolean rebooting() {
        return System.currentTimeMillis() < rebootingUntil;
    }

    // Discovery (D1)

    /** The reply to a discovery request (mode 1), addressed to the asker's port 7711; null for anything else or while rebooting. */
    DatagramPacket discoveryReply(DatagramPacket request) {
        if (request.getLength() < 1 || request.getData()[request.getOffset()] != 1 || rebooting()) {
            return null;
        }
        byte[] in = new byte[262];
        System.arraycopy(request.getData(), request.getOffset(), in, 0, Math.min(262, request.getLength()));
        String packetId = new String(in, 1, 18, StandardCharsets.ISO_8859_1);
        if (packetId.equals(lastPacketId)) {
            return null; // the same broadcast, heard again on another interface
        }
        lastPacketId = packetId;
        byte[] out = new byte[262];
        int at = 0;
        out[at++] = 1;
        System.arraycopy(in, 1, out, at, 18); // the asker's packet id
        at += 18;
        at = text(out, at, 18, state.get("mac"));
        String ip = state.get("address");
        at = text(out, at, 16, ip);
        at = text(out, at, 16, "255.255.255.0");
        at = text(out, at, 16, ip.substring(0, ip.lastIndexOf('.')) + ".1");
        at += 21; // password: not told
        at = port(out, at, 4520);
        out[at++] = 0; // status
        at = text(out, at, 11, state.get("model"));
        for (int port : new int[] {80, 4520, 4520, 4520, 4521, 4522}) { // http, device, tcp, udp, upload, multicast
            at = port(out, at, port);
        }
        out[at] = 0; // network mode: static; DDNS (128) left empty
        return new DatagramPacket(out, out.length, request.getAddress(), REPLY_PORT);
    }

    private static int text(byte[] out, int at, int size, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, out, at, Math.min(size - 1, bytes.length));
        return at + size;
    }

    /** Ports go low byte first in the camera's packets. */
    private static int port(byte[] out, int at, int port) {
        out[at] = (byte) port;
        out[at + 1] = (byte) (port >> 8);
        return at + 2;
    }

    // HTTP (D2, D5, D10-D12)

    /** Serves one request to /stw-cgi/; while the camera reboots the connection drops unanswered. */
    void handle(HttpExchange x) throws IOException {
        if (rebooting()) {
            return;
        }
        if (!digest.check(x, state.get("user"), state.get("password"))) {
            return;
        }
        Map<String, String> q = query(x);
        String cgi = x.getRequestURI().getPath().replaceFirst("^/stw-cgi/", "");
        String menu = cgi + " " + q.get("msubmenu") + " " + q.get("action");
        switch (menu) {
            case "system.cgi deviceinfo view":
                text(x, "Model=" + state.get("model") + "\r\nSerialNumber=" + state.get("serial") + "\r\nFirmwareVersion="
                        + state.get("firmware") + "\r\nDeviceName=" + state.get("model") + "\r\nDeviceType=NWC\r\n");
                break;
            case "system.cgi firmwareupdate control":
                firmwareUpdate(x);
                break;
            case "system.cgi date view":
                StringBuilder date = new StringBuilder("TimeZoneIndex=" + settings.get("TimeZoneIndex")
                        + "\r\nDSTEnable=" + settings.get("DSTEnable") + "\r\n");
                for (String[] tz : TIMEZONES) {
                    date.append(tz[0]).append(": ").append(tz[1]).append("\r\n");
                }
                text(x, date.toString());
                break;
            case "system.cgi date set":
            case "image.cgi flip set":
            case "image.cgi camera set":
                q.keySet().removeAll(List.of("msubmenu", "action", "Channel", "SyncType"));
                settings.putAll(q);
                text(x, "OK");
                break;
            case "image.cgi flip view":
                text(x, "Channel.0.HorizontalFlipEnable=" + settings.get("HorizontalFlipEnable")
                        + "\r\nChannel.0.VerticalFlipEnable=" + settings.get("VerticalFlipEnable") + "\r\n");
                break;
            case "image.cgi camera view":
                text(x, "Channel.0.CompensationMode=" + settings.get("CompensationMode") + "\r\n");
                break;
            case "image.cgi focus control":
                text(x, "OK");
                break;
            case "eventsources.cgi videoanalysis set":
                settings.put("ROI.1.Coordinate", String.valueOf(q.get("ROI.1.Coordinate")));
                text(x, "OK");
                break;
            case "security.cgi users update":
                if (!state.get("user").equals(q.get("UserID")) || q.get("Password") == null || q.get("Password").length() < 8) {
                    send(x, 400, "text/plain", "Error".getBytes(StandardCharsets.US_ASCII));
                } else {
                    state.put("password", q.get("Password"));
                    text(x, "OK");
                }
                break;
            case "video.cgi snapshot view":
                send(x, 200, "image/jpeg", snapshot());
                break;
            case "opensdk.cgi apps view":
                StringBuilder view = new StringBuilder();
                apps.forEach((id, version) -> view.append(id).append(".Version=").append(version).append("\r\n")
                        .append(id).append(".Status=").append(running.contains(id) ? "Running" : "Stopped").append("\r\n"));
                text(x, view.toString());
                break;
            case "opensdk.cgi apps install":
                appInstall(x, q.get("AppID"));
                break;
            case "opensdk.cgi apps set":
                text(x, apps.containsKey(q.get("AppID")) ? "OK" : "Fail");
                break;
            case "opensdk.cgi apps control":
                String app = q.get("AppID");
                if (!apps.containsKey(app)) {
                    text(x, "Fail");
                } else {
                    if ("Start".equals(q.get("Mode"))) {
                        running.add(app);
                    } else {
                        running.remove(app);
                    }
                    text(x, "OK");
                }
                break;
            case "attributes.cgi null null":
                text(x, attributes());
                break;
            default:
                send(x, 404, "text/plain", "Not Found".getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * The firmware arrives as the multipart part UploadedFile; the camera streams its progress
     * (Status=DownloadAck with Progress, DownloadOK, then the install's modules and End), then
     * reboots into the uploaded version, which its file names on a "version=" line.
     */
    private void firmwareUpdate(HttpExchange x) throws IOException {
        String version = packageVersion(uploadedFile(x));
        if (version == null) {
            send(x, 200, "text/plain", "Status=DownloadFail\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String boundary = "progress";
        x.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + boundary);
        x.sendResponseHeaders(200, 0);
        try (OutputStream out = x.getResponseBody()) {
            out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
            String[] parts = {"Status=DownloadAck\r\nProgress=0%", "Status=DownloadAck\r\nProgress=50%",
                "Status=DownloadAck\r\nProgress=100%", "Status=DownloadOK", "Status=Alive",
                "Status=OK\r\nFirmwareModule=Kernel", "Status=OK\r\nFirmwareModule=App", "Status=End"};
            for (String part : parts) {
                out.write(("Content-Type: text/plain\r\n\r\n" + part + "\r\n--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                pause(100);
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        state.put("firmware", version);
        rebootingUntil = System.currentTimeMillis() + 3000;
    }

    /**
     * An app package (UploadedFile) posted to the install menu waits under a session cookie; the
     * install call that brings the cookie back installs it (the app's previous version is replaced).
     */
    private void appInstall(HttpExchange x, String appId) throws IOException {
        if ("POST".equals(x.getRequestMethod())) {
            String version = packageVersion(uploadedFile(x));
            if (appId == null || version == null) {
                text(x, "Fail");
                return;
            }
            String session = Long.toHexString(random.nextLong());
            uploads.put(session, new String[] {appId, version});
            x.getResponseHeaders().set("Set-Cookie", "SDKSession=" + session + "; Path=/");
            text(x, "InstallType=" + (apps.containsKey(appId) ? "Upgrade" : "New") + "\r\n");
            return;
        }
        String cookie = x.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("SDKSession=(\\w+)").matcher(cookie == null ? "" : cookie);
        String[] upload = m.find() ? uploads.remove(m.group(1)) : null;
        if (upload == null || !upload[0].equals(appId)) {
            text(x, "Fail");
            return;
        }
        running.remove(appId);
        apps.put(appId, upload[1]);
        text(x, "OK");
    }

    /** The content of the multipart part named UploadedFile, or null. */
    private static byte[] uploadedFile(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        byte[] body = readAll(x.getRequestBody());
        if (!b.find()) {
            return null;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int blank = part.indexOf("\r\n\r\n");
            if (blank > 0 && part.substring(0, blank).contains("name=\"UploadedFile\"")) {
                String content = part.substring(blank + 4);
                return content.substring(0, Math.max(0, content.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The version that a firmware or app package states on its "version=" line. */
    private static String packageVersion(byte[] file) {
        if (file == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?m)^version=([\\w.\\-]+)").matcher(new String(file, StandardCharsets.ISO_8859_1));
        return m.find() ? m.group(1) : null;
    }

    /** What the camera can do, as its attributes menu reports it. */
    private String attributes() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<capabilities>\n<cgis>\n<cgi name=\"image\">\n"
                + "<submenu name=\"flip\"><action name=\"set\">"
                + "<parameter name=\"HorizontalFlipEnable\" request=\"true\" response=\"true\"><dataType><bool/></dataType></parameter>"
                + "<parameter name=\"VerticalFlipEnable\" request=\"true\" response=\"true\"><dataType><bool/></dataType></parameter>"
                + "</action></submenu>\n<submenu name=\"camera\"><action name=\"set\"><parameter name=\"CompensationMode\" request=\"true\" response=\"true\">"
                + "<dataType><enum><entry value=\"Off\"/><entry value=\"BLC\"/><entry value=\"WDR\"/></enum></dataType></parameter></action></submenu>\n"
                + "<submenu name=\"focus\"><action name=\"control\"><parameter name=\"Mode\" request=\"true\" response=\"false\">"
                + "<dataType><enum><entry value=\"SimpleFocus\"/></enum></dataType></parameter></action></submenu>\n"
                + "</cgi>\n</cgis>\n<attributes>\n<group name=\"Media\">\n"
                + "<category name=\"Support\"><channel number=\"0\"><attribute name=\"WiseStream\" type=\"bool\" value=\"true\"/></channel></category>\n"
                + "<category name=\"Limit\"><channel number=\"0\"><attribute name=\"MaxResolution\" type=\"string\" value=\"1920x1080\"/></channel></category>\n"
                + "</group>\n</attributes>\n</capabilities>\n";
    }

    /** A 320x180 JPEG: a colour from the MAC and a block that moves with the second. */
    private byte[] snapshot() throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(state.get("mac").hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillRect((int) (System.currentTimeMillis() / 1000 % 60 * 5), 150, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void text(HttpExchange x, String body) throws IOException {
        send(x, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
