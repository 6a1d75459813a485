/*
 * Part of the cloud API stand-in (see CloudStandIn): the camera calls. The v1 camera list
 * (paged), camera snapshots (a picture computed per camera and time), the snapshot period
 * (legacy call), a camera's schedules, what a camera reports (capabilities, access, motion
 * areas, recording per location, image settings), its add-ons, the camera groups (the app's camera
 * labels), the legacy camera calls of the add wizard (register, connected, add, test, local IP,
 * password), of the LAN scan's bulk add, of the settings screen (edit), of the schedule screen (a
 * camera's schedule_hash) and the live stream start. What a camera on the LAN reports to the cloud
 * (connected, address, admin credentials) comes from the camera stand-in.
 */
package standin.cloud;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.camera.CameraStandIn;
import standin.cloud.Router.Auth;

final class CameraApi {
    private final State state;
    private final ResValues res;
    /** The MJPEG streams handed out: the token in a stream's uri, then its camera. */
    private final Map<String, State.Camera> liveTokens = new HashMap<>();

    CameraApi(CloudStandIn standIn) {
        this.state = standIn.state;
        this.res = standIn.res;
    }

    void register(Router r) {
        r.path("GET", "/v1/users/{user_id}/cameras", Auth.BEARER, this::cameras);
        r.path("GET", "/v1/cameras/{camera_id}/snapshot", Auth.BEARER, this::snapshot);
        r.res("GET", "api_url_snapsho_init", Auth.TOKEN_AND_DEVICE, this::snapshotInfo);
        r.path("GET", "/v1/cameras/{camera_id}/schedules", Auth.BEARER, this::cameraSchedules);
        r.path("GET", "/v1/cameras/{camera_id}/capabilities", Auth.BEARER, this::capabilities);
        r.path("GET", "/v1/cameras/{camera_id}/token", Auth.BEARER, this::access);
        r.path("GET", "/v1/cameras/{camera_id}/mdAreas", Auth.BEARER, this::mdAreas);
        r.path("GET", "/v1/cameras/{camera_id}/recording/{location}", Auth.BEARER, this::recording);
        r.path("GET", "/v1/cameras/{camera_id}/image", Auth.BEARER, this::image);
        r.path("GET", "/v1/cameras/{camera_id}/addons", Auth.BEARER, this::addons);
        r.path("GET", "/v1/cameras/{camera_id}/streams/{stream_type}", Auth.BEARER, this::stream);
        r.path("GET", "/v1/cameras/{camera_id}/streams/mjpeg/live", Auth.NONE, this::mjpeg);
        r.res("PUT", "api_url_cameras_ptz", Auth.TOKEN_AND_DEVICE, this::ptzMove);
        r.res("POST", "api_url_cameras_ptz", Auth.TOKEN_AND_DEVICE, this::ptzSetHome);
        r.path("GET", "/v1/accounts/{account_id}/groups", Auth.BEARER, this::groups);
        r.path("POST", "/v1/accounts/{account_id}/groups", Auth.BEARER, this::addGroup);
        r.path("PUT", "/v1/accounts/{account_id}/groups/{group_id}", Auth.BEARER, this::renameGroup);
        r.path("DELETE", "/v1/accounts/{account_id}/groups/{group_id}", Auth.BEARER, this::deleteGroup);
        r.path("PUT", "/v1/cameras/{camera_id}/groups", Auth.BEARER, this::assignGroups);
        r.res("POST", "api_url_cameras", Auth.TOKEN_AND_DEVICE, this::addCamera);
        r.res("PUT", "api_url_cameras", Auth.TOKEN_AND_DEVICE, this::editCamera);
        r.res("PUT", "api_url_cameras_start", Auth.TOKEN_AND_DEVICE, this::startStream);
        r.resFolder("DELETE", "api_url_cameras", Auth.TOKEN_AND_DEVICE, this::deleteCamera);
        r.resFolder("DELETE", "api_url_cameras_reset", Auth.TOKEN_AND_DEVICE, this::deleteAllMedia);
        r.path("GET", "/v1/defaults/notifications", Auth.BEARER, this::notificationDefaults);
        r.res("GET", "api_url_camera_local_ip", Auth.TOKEN_AND_DEVICE, this::localIp);
        r.res("POST", "api_url_cameras_set_password", Auth.TOKEN_AND_DEVICE, this::setCameraPassword);
    }

    /**
     * A new camera's notification choices: the hardware events and cloud AI classes that the
     * account's recordings hold (events on, classes off), and camera health (on).
     */
    private void notificationDefaults(Call c) throws Exception {
        List<String> events = new ArrayList<>();
        List<String> classes = new ArrayList<>();
        for (State.MediaRule rule : state.seed.media) {
            State.Camera cam = state.camera(c.user(), rule.camera);
            if (cam != null) {
                rule.events.stream().filter(e -> !events.contains(e)).forEach(events::add);
                rule.cloudAi.stream().filter(e -> !classes.contains(e)).forEach(classes::add);
            }
        }
        JsonArray children = new JsonArray();
        children.add(defaults("detectors", events, true));
        children.add(defaults("classifications", classes, false));
        JsonObject reply = new JsonObject();
        reply.add("children", children);
        reply.add("defaults", defaults("health", List.of("health"), true).get("defaults"));
        c.json(reply);
    }

    private static JsonObject defaults(String name, List<String> names, boolean enabled) {
        JsonArray list = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("name", n);
            o.addProperty("enabled", enabled);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("defaults", list);
        return o;
    }

    /** The app's camera_type of each kind of camera the stand-in keeps: protocol, connection type. */
    private static final String[][] TYPES = {
        {"AXIS_O3C", "AXIS", "O3C"}, {"CAMC_SDK", "SAMSUNG", "CAMCSDK"}, {"HANWHATECHWIN", "SAMSUNG", "CAMCSDK"},
        {"H264FTP", "H264FTP", "CAMCCONNECT"}, {"FOSCAM_H264", "foscamh264", "P2P"},
        {"AMCREST", "AMCREST", "ONVIF"}, {"SPECO", "SPECO", "ONVIF"}};

    private static String[] type(String cameraType) {
        for (String[] t : TYPES) {
            if (t[0].equals(cameraType)) {
                return t;
            }
        }
        return null;
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
    }

    /**
     * The wizard's steps (?request_type=): register hands out the new camera's hash (and, for an FTP
     * camera, the FTP account it uploads with); add puts the camera in the account; connected
     * answers whether the camera (its token) has reached the cloud. skip needs the camera itself,
     * which this stand-in has not: 450 (camera not found).
     */
    private void addCamera(Call c) throws Exception {
        String request = c.q("request_type");
        JsonObject body = c.jsonBody();
        if ("add".equals(request) && body.has("cameras") && body.get("cameras").isJsonArray()) {
            addCameras(c, body.getAsJsonArray("cameras"));
            return;
        }
        String[] type = type(str(body, res.require("json_field_camera_type")));
        String name = str(body, res.require("json_field_camera_name"));
        if ("connected".equals(request)) {
            connected(c, body);
            return;
        }
        if (!"register".equals(request) && !"add".equals(request)) {
            c.status("skip".equals(request) ? 450 : 400);
            return;
        }
        if (type == null || name == null || name.isEmpty()) {
            c.status(400);
            return;
        }
        State.Plan plan = state.plan(c.user().plan);
        if (plan != null && state.camerasOf(c.user()).size() >= plan.cameraLimit) {
            c.status(403);
            return;
        }
        String hash = str(body, res.require("json_field_camera_hash"));
        JsonObject reply = new JsonObject();
        if ("register".equals(request) || hash == null || hash.isEmpty()) {
            hash = Long.toHexString(0xa00000000000L + Long.parseLong(state.newId()));
        }
        reply.addProperty(res.require("json_field_camera_hash"), hash);
        if ("register".equals(request)) {
            if (type[0].equals("H264FTP")) {
                reply.addProperty("ftp_user", "cam" + hash);
                reply.addProperty("ftp_pass", state.newCode());
            }
            c.json(reply);
            return;
        }
        if (state.camera(c.user(), hash) != null) {
            c.status(451);
            return;
        }
        State.Camera cam = new State.Camera();
        cam.id = hash;
        cam.owner = c.user().id;
        cam.name = name;
        cam.protocol = type[1];
        cam.connectionType = type[2];
        cam.timezone = c.user().timezone;
        cam.mac = "";
        cam.model = "";
        cam.cloudRecordEnabled = true;
        if (!type[0].equals("H264FTP")) {
            cam.streamTypes.add("hls");
        }
        cam.color = "#455A64";
        // a camera reports what cameras of its type do
        for (State.Camera seeded : state.seed.cameras) {
            if (seeded.protocol.equals(cam.protocol) && seeded.capabilities != null) {
                cam.capabilities = seeded.capabilities.deepCopy();
                cam.mdAreas = seeded.mdAreas.deepCopy();
                seeded.recording.forEach((location, settings) -> cam.recording.put(location, settings.deepCopy()));
                break;
            }
        }
        applySettings(c, cam, body);
        state.cameras.add(cam);
        c.json(reply);
    }

    /**
     * The LAN scan's bulk add (add with cameras[]): each camera joins the account under its MAC
     * written plainly (hex digits, upper case), with the credentials it was given. The reply holds
     * one entry per camera: the camera (its MAC as sent) and its status, 200, 451 when another
     * account has it, 403 at the plan's camera limit, 400 when type or MAC are missing.
     */
    private void addCameras(Call c, JsonArray cameras) throws Exception {
        JsonArray reply = new JsonArray();
        State.Plan plan = state.plan(c.user().plan);
        for (JsonElement e : cameras) {
            JsonObject body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String mac = str(body, res.require("json_field_camera_mac"));
            String plainMac = mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
            String[] type = type(str(body, res.require("json_field_camera_type")));
            String name = str(body, res.require("json_field_camera_name"));
            int status = 200;
            if (type == null || plainMac.isEmpty()) {
                status = 400;
            } else if (state.cameras.stream().anyMatch(cam -> plainMac.equals(cam.mac))) {
                status = 451;
            } else if (plan != null && state.camerasOf(c.user()).size() >= plan.cameraLimit) {
                status = 403;
            } else {
                State.Camera cam = new State.Camera();
                cam.id = Long.toHexString(0xa00000000000L + Long.parseLong(state.newId()));
                cam.owner = c.user().id;
                cam.name = name == null || name.isEmpty() ? plainMac : name;
                cam.protocol = type[1];
                cam.connectionType = type[2];
                cam.timezone = c.user().timezone;
                cam.mac = plainMac;
                String model = str(body, res.require("json_field_camera_model"));
                cam.model = model == null ? "" : model;
                cam.cloudRecordEnabled = true;
                cam.streamTypes.add("hls");
                cam.color = "#455A64";
                cam.access.addProperty("token", str(body, res.require("json_field_camera_token")));
                cam.access.addProperty("username", str(body, res.require("json_field_camera_username")));
                cam.access.addProperty("password", str(body, res.require("json_field_camera_password")));
                applySettings(c, cam, body);
                state.cameras.add(cam);
            }
            JsonObject camera = new JsonObject();
            camera.addProperty(res.require("json_field_camera_mac"), mac);
            JsonObject entry = new JsonObject();
            entry.add("camera", camera);
            entry.addProperty("http_status", status);
            reply.add(entry);
        }
        c.json(reply);
    }

    /** What the camera stand-in's device with this token (serial) reports to the cloud, if it has reached the cloud; else null. */
    private static Map<String, String> lanCamera(String token) {
        Map<String, String> device = token == null ? null : CameraStandIn.device(token.toUpperCase());
        return device != null && "true".equals(device.get("cloud")) ? device : null;
    }

    private void connected(Call c, JsonObject body) throws Exception {
        String token = str(body, res.require("json_field_camera_token"));
        if (lanCamera(token) == null) {
            c.status(450);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty(res.require("json_field_camera_token"), token);
        String hash = str(body, res.require("json_field_camera_hash"));
        if (hash != null) {
            reply.addProperty(res.require("json_field_camera_hash"), hash);
        }
        c.json(reply);
    }

    /**
     * The connection test of a camera on the LAN (camera_token) with the credentials given
     * (camera_user, camera_pass): "1" passed, "0" failed. The wizard's test, for a camera that is
     * not yet in the account (CameraSettingsApi tests those).
     */
    static void testLanCamera(Call c, ResValues res) throws Exception {
        JsonObject body = c.jsonBody();
        Map<String, String> device = lanCamera(str(body, res.require("json_field_camera_token")));
        boolean credentials = device != null && device.get("user").equals(str(body, "camera_user"))
                && device.get("password").equals(str(body, "camera_pass"));
        JsonObject reply = new JsonObject();
        reply.addProperty("connectionResult", device != null ? "1" : "0");
        reply.addProperty("credentialsResult", credentials ? "1" : "0");
        c.json(reply);
    }

    /** The LAN address that a camera (camera_token) reports; 450 when it has not reached the cloud. */
    private void localIp(Call c) throws Exception {
        Map<String, String> device = lanCamera(c.arg(3));
        if (device == null) {
            c.status(450);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("localIpAddress", device.get("address"));
        c.json(reply);
    }

    /** A camera's admin password set through the cloud (token in the path; body username, password). */
    private void setCameraPassword(Call c) throws Exception {
        Map<String, String> device = lanCamera(c.arg(2));
        JsonObject body = c.jsonBody();
        String password = str(body, "password");
        if (device == null || !device.get("user").equals(str(body, "username")) || password == null || password.isEmpty()) {
            c.status(device == null ? 450 : 400);
            return;
        }
        device.put("password", password);
        c.status(200);
    }

    /** The settings screen's save: the camera's whole settings map, applied to the camera. */
    private void editCamera(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        State.Camera cam = state.camera(c.user(), str(body, res.require("json_field_camera_hash")));
        if (cam == null) {
            c.status(404);
            return;
        }
        String name = str(body, res.require("json_field_camera_name"));
        if (name != null && name.isEmpty()) {
            c.status(400);
            return;
        }
        // the camera's event schedule (the schedule call's {camera_hash, schedule_hash}; "" for none)
        String schedule = str(body, res.require("json_field_schedule_hash"));
        if (schedule != null && !schedule.isEmpty()
                && state.schedules.stream().noneMatch(s -> s.owner.equals(cam.owner) && s.id.equals(schedule))) {
            c.status(404);
            return;
        }
        if (name != null) {
            cam.name = name;
        }
        if (schedule != null) {
            for (State.Schedule s : state.schedules) {
                if (s.owner.equals(cam.owner)) {
                    s.cameraIds.remove(cam.id);
                    if (s.id.equals(schedule)) {
                        s.cameraIds.add(cam.id);
                    }
                }
            }
        }
        applySettings(c, cam, body);
        JsonObject reply = new JsonObject();
        reply.addProperty(res.require("json_field_camera_hash"), cam.id);
        c.json(reply);
    }

    /** ?protocol=, body {camera_hash}: the camera's live stream is started with that protocol. */
    private void startStream(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), str(c.jsonBody(), res.require("json_field_camera_hash")));
        if (cam == null || c.arg(2) == null || c.arg(2).isEmpty()) {
            c.status(cam == null ? 450 : 400);
            return;
        }
        state.streams.put(cam.id, c.arg(2));
        c.status(200);
    }

    /** The camera (hash appended to the path) leaves the account, with its recordings; ?opt_in_reset= asks a factory reset. */
    private void deleteCamera(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.rest);
        if (cam == null) {
            c.status(404);
            return;
        }
        state.cameras.remove(cam);
        state.recordings.removeIf(r -> r.camera.equals(cam.id));
        c.status(200);
    }

    /** All recordings of the camera (hash appended to the path) are deleted. */
    private void deleteAllMedia(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.rest);
        if (cam == null) {
            c.status(404);
            return;
        }
        state.recordings.removeIf(r -> r.camera.equals(cam.id));
        c.status(200);
    }

    /** Time zone, cloud recording (camera_status, record_mode, camera_quality), groups (camera_labels) and motion areas (md_areas). */
    private void applySettings(Call c, State.Camera cam, JsonObject body) {
        JsonElement areas = body.get(res.require("json_field_md_areas"));
        if (areas != null && areas.isJsonArray()) {
            cam.mdAreas = mdAreas(areas.getAsJsonArray());
        }
        String timezone = str(body, "camera_timezone");
        if (timezone != null && !timezone.isEmpty()) {
            cam.timezone = timezone;
        }
        String status = str(body, "camera_status");
        if (status != null) {
            cam.cloudRecordEnabled = status.equalsIgnoreCase("ENABLED");
        }
        JsonObject cloud = cam.recording.computeIfAbsent("cloud", k -> {
            JsonObject o = new JsonObject();
            o.add("events", new JsonArray());
            o.add("quality", null);
            return o;
        });
        String mode = str(body, "record_mode");
        if (mode != null && !mode.equalsIgnoreCase("OFF")) {
            cloud.addProperty("recordMode", mode.equalsIgnoreCase("CONTINUOUS") ? "continuous" : "triggered");
        }
        if (!cloud.has("recordMode")) {
            cloud.addProperty("recordMode", "triggered");
        }
        String quality = str(body, "camera_quality");
        if (quality != null && !quality.isEmpty()) {
            cloud.addProperty("quality", quality);
        }
        String labels = str(body, "camera_labels");
        if (labels != null) {
            List<Integer> groupIds = new ArrayList<>();
            for (String id : labels.split(",")) {
                try {
                    State.Group g = state.group(c.user(), Integer.parseInt(id.trim().replace("\"", "")));
                    if (g != null) {
                        groupIds.add(g.id);
                    }
                } catch (NumberFormatException e) {
                    // not a group id
                }
            }
            cam.groupIds = groupIds;
        }
    }

    /**
     * The app's areas (x0, y0, x1, y1 corners, sensitivity, threshold; values as strings) in the
     * form getMdAreas answers: one settings entry whose sensitivity is the first area's, each area
     * a rectangle of four vertices in the order that CommonMethods.getAreaArray reads: (x0, y0),
     * (x0, y1), (x1, y1), (x1, y0).
     */
    private static JsonArray mdAreas(JsonArray appAreas) {
        JsonArray areas = new JsonArray();
        for (JsonElement e : appAreas) {
            JsonObject a = e.getAsJsonObject();
            JsonObject area = new JsonObject();
            area.addProperty("sensitivity", a.get("sensitivity").getAsInt());
            area.addProperty("threshold", a.get("threshold").getAsInt());
            int[][] corners = {{0, 1}, {0, 3}, {2, 3}, {2, 1}};
            String[] keys = {"x0", "y0", "x1", "y1"};
            JsonArray vertices = new JsonArray();
            for (int[] corner : corners) {
                JsonObject v = new JsonObject();
                v.addProperty("x", a.get(keys[corner[0]]).getAsInt());
                v.addProperty("y", a.get(keys[corner[1]]).getAsInt());
                vertices.add(v);
            }
            area.add("vertices", vertices);
            areas.add(area);
        }
        JsonObject settings = new JsonObject();
        settings.add("sensitivity", areas.size() > 0 ? areas.get(0).getAsJsonObject().get("sensitivity") : null);
        settings.add("areas", areas);
        JsonArray reply = new JsonArray();
        reply.add(settings);
        return reply;
    }

    private void cameras(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        List<State.Camera> all = state.camerasOf(c.user());
        int size = intParam(c.q("page_size"), 100);
        int page = intParam(c.q("page"), 1);
        if (size < 1 || page < 1) {
            c.status(400);
            return;
        }
        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            reply.add(cameraJson(all.get(i)));
        }
        c.json(reply);
    }

    private JsonObject cameraJson(State.Camera cam) {
        JsonObject o = new JsonObject();
        o.addProperty("id", cam.id);
        o.addProperty("name", cam.name);
        o.addProperty("timezone", cam.timezone);
        o.addProperty("protocol", cam.protocol);
        o.addProperty("connectionType", cam.connectionType);
        o.addProperty("cloudRecordEnabled", cam.cloudRecordEnabled);
        JsonArray groupIds = new JsonArray();
        cam.groupIds.forEach(groupIds::add);
        o.add("groupIds", groupIds);
        JsonArray streamTypes = new JsonArray();
        cam.streamTypes.forEach(streamTypes::add);
        o.add("streamTypes", streamTypes);
        // the camera settings read these under the app's field names, where it defines them
        putIfNamed(o, "json_field_camera_mac", cam.mac);
        putIfNamed(o, "json_field_camera_model", cam.model);
        cam.listFields.forEach(o::addProperty);
        String schedule = "";
        for (State.Schedule s : state.schedules) {
            if (s.owner.equals(cam.owner) && s.cameraIds.contains(cam.id)) {
                schedule = s.id;
                break;
            }
        }
        putIfNamed(o, "json_field_schedule_hash", schedule);
        return o;
    }

    private void putIfNamed(JsonObject o, String fieldResource, String value) {
        String name = res.get(fieldResource);
        if (name != null) {
            o.addProperty(name, value);
        }
    }

    /** A 320x180 JPEG in the camera's colour with a bar that moves with the time of day. */
    private void snapshot(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        c.send(200, "image/jpeg", picture(cam));
    }

    private static byte[] picture(State.Camera cam) throws Exception {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(cam.color));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        long secondOfMinute = (System.currentTimeMillis() / 1000) % 60;
        g.fillRect((int) (secondOfMinute * 300 / 59), 150, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The live stream's uri: rtsps for cameras that stream (the player takes it with the bearer
     * header), or, for cameras whose streamTypes hold mjpeg, this stand-in's MJPEG stream with a
     * token of its own in the query (MjpegTask sends no header). Cloud-only cameras have none.
     */
    private void stream(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        String type = c.arg(2);
        String host = c.header("Host");
        if (cam == null || cam.streamTypes.isEmpty() || host == null
                || !(type.equals("rtsps") || type.equals("mjpeg") && cam.streamTypes.contains("mjpeg"))) {
            c.status(404);
            return;
        }
        JsonObject reply = new JsonObject();
        if (type.equals("rtsps")) {
            reply.addProperty("uri", "rtsps://" + host + "/live/" + cam.id);
        } else {
            String token = state.newToken();
            liveTokens.put(token, cam);
            reply.addProperty("uri", "https://" + host + "/v1/cameras/" + cam.id + "/streams/mjpeg/live?token=" + token);
        }
        c.json(reply);
    }

    /** ?token from the stream's uri: multipart JPEG frames of the camera's picture, five a second, until the client leaves. */
    private void mjpeg(Call c) throws Exception {
        State.Camera cam = liveTokens.get(c.q("token"));
        if (cam == null || !cam.id.equals(c.arg(1)) || !state.cameras.contains(cam)) {
            c.status(401);
            return;
        }
        c.stream("multipart/x-mixed-replace; boundary=frame", out -> {
            while (true) {
                byte[] jpeg = picture(cam);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        });
    }

    private void snapshotInfo(Call c) throws Exception {
        String host = c.header("Host");
        JsonObject reply = new JsonObject();
        reply.addProperty("SNAPSHOT_SERVER_HOST", host == null ? "" : host.replaceAll(":\\d+$", ""));
        reply.addProperty("SNAPSHOT_SERVER_PORT", String.valueOf(c.exchange.getLocalAddress().getPort()));
        reply.addProperty("SNAPSHOT_SERVER_PERIOD_MS", String.valueOf(state.seed.snapshotPeriodMs));
        c.json(reply);
    }

    /**
     * The camera's event schedule is the user's schedule that names the camera; no notification
     * schedule. The code reads the reply both as events/notifications objects and as flat
     * eventSchedule and notificationsSchedule ids and names ("" for none).
     */
    private void cameraSchedules(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("events", null);
        reply.add("notifications", null);
        reply.addProperty("eventScheduleId", "");
        reply.addProperty("eventScheduleName", "");
        reply.addProperty("notificationsScheduleId", "");
        reply.addProperty("notificationsScheduleName", "");
        for (State.Schedule s : state.schedules) {
            if (s.owner.equals(cam.owner) && s.cameraIds.contains(cam.id)) {
                JsonObject events = new JsonObject();
                events.addProperty("id", s.id);
                events.addProperty("name", s.name);
                reply.add("events", events);
                reply.addProperty("eventScheduleId", s.id);
                reply.addProperty("eventScheduleName", s.name);
                break;
            }
        }
        c.json(reply);
    }

    /**
     * What an SDK camera reports; other cameras report no set-up, fisheye, PTZ or analytics, and
     * the capture format of their recordings.
     */
    private void capabilities(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        if (cam.capabilities != null) {
            c.json(cam.capabilities);
            return;
        }
        boolean images = false;
        for (State.MediaRule rule : state.seed.media) {
            images |= rule.camera.equals(cam.id) && "IMAGE".equals(rule.type);
        }
        JsonArray captureFormats = new JsonArray();
        captureFormats.add(images ? "image" : "video");
        JsonObject recording = new JsonObject();
        recording.add("captureFormats", captureFormats);
        JsonObject reply = new JsonObject();
        reply.addProperty("autoSetup", false);
        reply.add("analytics", new JsonArray());
        reply.add("recording", recording);
        c.json(reply);
    }

    /** The camera's image settings; without seeded ones, no on-screen display and the camera's own defaults. */
    private void image(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonObject reply = cam.image;
        if (reply == null) {
            reply = new JsonObject();
            reply.addProperty("onScreenDisplay", false);
            reply.add("position", null);
            reply.add("infrared", null);
        }
        c.json(reply);
    }

    /** The add-ons put on the camera: an array of their type names ("ai"), empty when none is bought. */
    private void addons(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonArray reply = new JsonArray();
        cam.addons.forEach(reply::add);
        c.json(reply);
    }

    /** How the cloud reaches the camera, with the camera's MAC address. */
    private void access(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonObject reply = cam.access.deepCopy();
        reply.addProperty("mac", cam.mac);
        c.json(reply);
    }

    private void mdAreas(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        c.json(cam.mdAreas);
    }

    /** cloud, sd or nas; where the camera has no settings for the location, it records nothing there. */
    private void recording(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        String location = c.arg(2);
        if (cam == null || !(location.equals("cloud") || location.equals("sd") || location.equals("nas"))) {
            c.status(404);
            return;
        }
        JsonObject reply;
        if (cam.recording.containsKey(location)) {
            reply = cam.recording.get(location).deepCopy();
        } else {
            reply = new JsonObject();
            reply.addProperty("recordMode", "triggered");
            reply.addProperty("recordEnabled", false);
            reply.add("events", new JsonArray());
            reply.add("quality", null);
        }
        if (location.equals("cloud")) {
            reply.addProperty("recordEnabled", cam.cloudRecordEnabled);
        }
        c.json(reply);
    }

    // ---- pan, tilt, zoom

    /** The camera of the body's camera_hash when its ptz capabilities let it move at all; else null (404 or 400 sent). */
    private State.Camera ptzCamera(Call c, JsonObject body) throws Exception {
        State.Camera cam = state.camera(c.user(), str(body, res.require("json_field_camera_hash")));
        if (cam == null) {
            c.status(404);
            return null;
        }
        if (!ptzCan(cam, "pan") && !ptzCan(cam, "tilt") && !ptzCan(cam, "zoom")) {
            c.status(400);
            return null;
        }
        return cam;
    }

    private static boolean ptzCan(State.Camera cam, String axis) {
        JsonElement ptz = cam.capabilities == null ? null : cam.capabilities.get("ptz");
        return ptz != null && ptz.isJsonObject() && ptz.getAsJsonObject().has(axis)
                && ptz.getAsJsonObject().get(axis).getAsBoolean();
    }

    /** Body {camera_hash, ptz_direction}: one step up, down, left, right (or both), IN, OUT, or back home; 400 for an axis the camera lacks. */
    private void ptzMove(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        State.Camera cam = ptzCamera(c, body);
        if (cam == null) {
            return;
        }
        String direction = String.valueOf(str(body, res.require("json_field_ptz_direction"))).toLowerCase();
        if (direction.equals("home")) {
            cam.ptz = cam.ptzHome.clone();
            c.status(200);
            return;
        }
        int pan = direction.endsWith("left") ? -1 : direction.endsWith("right") ? 1 : 0;
        int tilt = direction.startsWith("up") ? 1 : direction.startsWith("down") ? -1 : 0;
        int zoom = direction.equals("in") ? 1 : direction.equals("out") ? -1 : 0;
        if (pan == 0 && tilt == 0 && zoom == 0 || pan != 0 && !ptzCan(cam, "pan") || tilt != 0 && !ptzCan(cam, "tilt")
                || zoom != 0 && !ptzCan(cam, "zoom")) {
            c.status(400);
            return;
        }
        cam.ptz[0] += pan;
        cam.ptz[1] += tilt;
        cam.ptz[2] += zoom;
        c.status(200);
    }

    /** Body {camera_hash}: where the camera points becomes its home. */
    private void ptzSetHome(Call c) throws Exception {
        State.Camera cam = ptzCamera(c, c.jsonBody());
        if (cam != null) {
            cam.ptzHome = cam.ptz.clone();
            c.status(200);
        }
    }

    // ---- groups

    private boolean ownAccount(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return false;
        }
        return true;
    }

    private static JsonObject groupJson(State.Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        return o;
    }

    private void groups(Call c) throws Exception {
        if (!ownAccount(c)) {
            return;
        }
        JsonArray reply = new JsonArray();
        for (State.Group g : state.groups) {
            if (g.account.equals(c.user().id)) {
                reply.add(groupJson(g));
            }
        }
        c.json(reply);
    }

    /** A group name from the body; null (and 400 sent) when it is missing, blank or already used. */
    private String newName(Call c, State.Group except) throws Exception {
        JsonElement name = c.jsonBody().get("name");
        String value = name == null || !name.isJsonPrimitive() ? "" : name.getAsString().trim();
        for (State.Group g : state.groups) {
            if (g != except && g.account.equals(c.user().id) && g.name.equalsIgnoreCase(value)) {
                value = "";
            }
        }
        if (value.isEmpty()) {
            c.status(400);
            return null;
        }
        return value;
    }

    private void addGroup(Call c) throws Exception {
        if (!ownAccount(c)) {
            return;
        }
        String name = newName(c, null);
        if (name == null) {
            return;
        }
        State.Group g = new State.Group();
        g.id = 1;
        for (State.Group other : state.groups) {
            g.id = Math.max(g.id, other.id + 1);
        }
        g.account = c.user().id;
        g.name = name;
        state.groups.add(g);
        c.json(groupJson(g));
    }

    private State.Group groupArg(Call c) throws Exception {
        State.Group g = null;
        try {
            g = state.group(c.user(), Integer.parseInt(c.arg(2)));
        } catch (NumberFormatException e) {
            // not a group id
        }
        if (g == null) {
            c.status(404);
        }
        return g;
    }

    private void renameGroup(Call c) throws Exception {
        if (!ownAccount(c)) {
            return;
        }
        State.Group g = groupArg(c);
        if (g == null) {
            return;
        }
        String name = newName(c, g);
        if (name != null) {
            g.name = name;
            c.json(groupJson(g));
        }
    }

    private void deleteGroup(Call c) throws Exception {
        if (!ownAccount(c)) {
            return;
        }
        State.Group g = groupArg(c);
        if (g == null) {
            return;
        }
        state.groups.remove(g);
        for (State.Camera cam : state.camerasOf(c.user())) {
            cam.groupIds.remove(Integer.valueOf(g.id));
        }
        c.status(200);
    }

    private void assignGroups(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonElement ids = c.jsonBody().get("ids");
        if (ids == null || !ids.isJsonArray()) {
            c.status(400);
            return;
        }
        List<Integer> groupIds = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            if (state.group(c.user(), id.getAsInt()) == null) {
                c.status(400);
                return;
            }
            groupIds.add(id.getAsInt());
        }
        cam.groupIds = groupIds;
        c.status(200);
    }

    private static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
