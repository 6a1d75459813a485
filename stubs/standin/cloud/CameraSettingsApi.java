/*
 * Part of the cloud API stand-in (see CloudStandIn): the sections of a camera's settings screen.
 * The connection test and reconfigure (legacy calls), the camera's Wi-Fi (current network, scan,
 * list, set), its on-camera analytics' settings, its edge storage (status and commands, mount,
 * unmount, format), the add-ons put on it, and its push-notification choices. The stand-in reaches
 * no camera: what a camera would report comes from its state here.
 */
package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.cloud.Router.Auth;

final class CameraSettingsApi {
    private final State state;
    private final ResValues res;

    CameraSettingsApi(CloudStandIn standIn) {
        this.state = standIn.state;
        this.res = standIn.res;
    }

    void register(Router r) {
        r.res("PUT", "api_url_cameras_test", Auth.TOKEN_AND_DEVICE, this::test);
        r.resFolder("PUT", "api_url_cameras_reconfig", Auth.TOKEN_AND_DEVICE, this::reconfigure);
        r.resFolder("GET", "api_url_cameras_wireless_retrieve", Auth.TOKEN_AND_DEVICE, this::wifi);
        r.resFolder("PUT", "api_url_cameras_wireless_retrieve", Auth.TOKEN_AND_DEVICE, this::setWifi);
        r.resFolder("PUT", "api_url_cameras_wireless_scan", Auth.TOKEN_AND_DEVICE, this::scanWifi);
        r.resFolder("GET", "api_url_cameras_wireless_list", Auth.TOKEN_AND_DEVICE, this::wifiList);
        r.res("GET", "EDGE_ANALYTIC_URL", Auth.TOKEN_AND_DEVICE, this::analytics);
        r.res("PUT", "EDGE_ANALYTIC_URL", Auth.TOKEN_AND_DEVICE, this::setAnalytics);
        r.res("GET", "api_url_edge_storage_query", Auth.TOKEN_AND_DEVICE, this::edgeStorage);
        r.res("POST", "api_url_edge_storage_query", Auth.TOKEN_AND_DEVICE, this::edgeStorage);
        r.res("GET", "api_url_edge_storage_init", Auth.TOKEN_AND_DEVICE, this::edgeStorageInit);
        r.path("PUT", "/v1/cameras/{camera_id}/addons", Auth.BEARER, this::setAddons);
        r.path("GET", "/v1/cameras/{camera_id}/notifications", Auth.BEARER, this::notifications);
        r.path("PUT", "/v1/cameras/{camera_id}/notifications", Auth.BEARER, this::setNotifications);
    }

    /** The camera of the user named by hash; null, and 404 sent, when the account has none such. */
    private State.Camera camera(Call c, String hash) throws Exception {
        State.Camera cam = state.camera(c.user(), hash);
        if (cam == null) {
            c.status(404);
        }
        return cam;
    }

    // ---- connection test and reconfigure

    /**
     * The tests that the camera's connection has: a camera the cloud reaches by address has its
     * HTTP and RTSP ports and credentials tested, a P2P camera its P2P connection; each passes
     * ("1"), as the stand-in's cameras are online. A camera not in the account is the add wizard's
     * camera on the LAN (CameraApi.testLanCamera).
     */
    private void test(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        JsonElement hash = body.get(res.require("json_field_camera_hash"));
        State.Camera cam = hash == null ? null : state.camera(c.user(), hash.getAsString());
        if (cam == null) {
            CameraApi.testLanCamera(c, res);
            return;
        }
        if (!"1".equals(cam.listFields.get("test_supported"))) {
            c.status(400);
            return;
        }
        JsonObject reply = new JsonObject();
        if (cam.access.has("httpPort")) {
            reply.addProperty("httpResult", "1");
        }
        if (cam.access.has("rtspPort")) {
            reply.addProperty("rtspResult", "1");
        }
        if (cam.access.has("username")) {
            reply.addProperty("credentialsResult", "1");
        }
        reply.addProperty(cam.connectionType.equals("P2P") ? "p2pResult" : "connectionResult", "1");
        c.json(reply);
    }

    /** The camera (hash appended to the path) is set up anew from its settings. */
    private void reconfigure(Call c) throws Exception {
        State.Camera cam = camera(c, c.rest);
        if (cam == null) {
            return;
        }
        if (!"1".equals(cam.listFields.get("reconfig_supported"))) {
            c.status(400);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty(res.require("json_field_camera_hash"), cam.id);
        c.json(reply);
    }

    // ---- Wi-Fi

    /** The Wi-Fi camera named by the hash appended to the path; null, and 404 sent, for others. */
    private State.Camera wifiCamera(Call c) throws Exception {
        State.Camera cam = camera(c, c.rest);
        if (cam != null && cam.wifi == null) {
            c.status(404);
            return null;
        }
        return cam;
    }

    private void wifi(Call c) throws Exception {
        State.Camera cam = wifiCamera(c);
        if (cam != null) {
            JsonObject reply = new JsonObject();
            reply.add("ssid", cam.wifi.get("ssid"));
            reply.add("encryptType", cam.wifi.get("encryptType"));
            c.json(reply);
        }
    }

    private void scanWifi(Call c) throws Exception {
        State.Camera cam = wifiCamera(c);
        if (cam != null) {
            cam.wifiScanned = true;
            c.status(200);
        }
    }

    /** The networks the camera sees, once a scan was asked for; none before. */
    private void wifiList(Call c) throws Exception {
        State.Camera cam = wifiCamera(c);
        if (cam != null) {
            c.json(cam.wifiScanned ? cam.wifi.get("networks") : new JsonArray());
        }
    }

    /** The camera moves to the network named (ssid, encryptType, password); a blank SSID is refused. */
    private void setWifi(Call c) throws Exception {
        State.Camera cam = wifiCamera(c);
        if (cam == null) {
            return;
        }
        JsonObject body = c.jsonBody();
        JsonElement ssid = body.get("ssid");
        JsonElement encryptType = body.get("encryptType");
        if (ssid == null || !ssid.isJsonPrimitive() || ssid.getAsString().trim().isEmpty() || encryptType == null) {
            c.status(400);
            return;
        }
        cam.wifi.addProperty("ssid", ssid.getAsString().trim());
        cam.wifi.add("encryptType", encryptType);
        c.status(200);
    }

    // ---- on-camera analytics

    /** The analytics' settings, as {code, data: {type: {field: value}}}. */
    private void analytics(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(2));
        if (cam != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", cam.analytics);
            c.json(reply);
        }
    }

    /** The body holds one analytic type's settings ({motion: {...}}), which replace the camera's; unknown types are refused. */
    private void setAnalytics(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(2));
        if (cam == null) {
            return;
        }
        JsonObject body = c.jsonBody();
        for (String type : body.keySet()) {
            if (!cam.analytics.has(type) || !body.get(type).isJsonObject()) {
                c.status(400);
                return;
            }
        }
        body.keySet().forEach(type -> cam.analytics.add(type, body.get(type)));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        c.json(reply);
    }

    // ---- edge storage

    /** The camera's storage at the location (sd, nas); one that is not connected when it has none. */
    private static JsonObject storage(State.Camera cam, String location) {
        return cam.edgeStorage.computeIfAbsent(location, l -> {
            JsonObject none = new JsonObject();
            none.addProperty("connected", false);
            return none;
        });
    }

    /**
     * ?location=&command=: status answers the storage's state; test passes on mounted storage;
     * config and delete (the storage's recording on or off) need connected storage; add_nas and
     * remove_nas (POST, the NAS in the body) connect a NAS to the camera and take it off.
     */
    private void edgeStorage(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(2));
        if (cam == null) {
            return;
        }
        String location = c.arg(3);
        String command = c.arg(4);
        if (command == null || !("sd".equals(location) || "nas".equals(location))) {
            c.status(400);
            return;
        }
        JsonObject storage = storage(cam, location);
        boolean connected = storage.get("connected").getAsBoolean();
        boolean mounted = storage.has("mounted") && storage.get("mounted").getAsBoolean();
        if (command.equals("status") && c.method.equals("GET")) {
            JsonObject reply = storage.deepCopy();
            reply.addProperty("diskType", location);
            c.json(reply);
        } else if (command.equals("test") && c.method.equals("GET")) {
            c.status(connected && mounted ? 200 : 400);
        } else if ((command.equals("config") || command.equals("delete")) && c.method.equals("GET")) {
            if (connected) {
                storage.addProperty("configured", command.equals("config"));
            }
            c.status(connected ? 200 : 400);
        } else if (command.equals("add_nas") && c.method.equals("POST") && location.equals("nas")) {
            storage.addProperty("connected", true);
            storage.addProperty("mounted", false);
            storage.addProperty("configured", false);
            storage.add("nas", c.jsonBody());
            c.status(200);
        } else if (command.equals("remove_nas") && c.method.equals("POST") && location.equals("nas")) {
            if (mounted) {
                c.status(402);
                return;
            }
            cam.edgeStorage.remove(location);
            c.status(200);
        } else {
            c.status(400);
        }
    }

    /** ?action=mount|unmount|format&location=: mounting needs connected storage; format (&file_system=) empties it. */
    private void edgeStorageInit(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(2));
        if (cam == null) {
            return;
        }
        String action = c.arg(3);
        if (action == null || !("sd".equals(c.arg(4)) || "nas".equals(c.arg(4)))) {
            c.status(400);
            return;
        }
        JsonObject storage = storage(cam, c.arg(4));
        if (!storage.get("connected").getAsBoolean()) {
            c.status(400);
        } else if (action.equals("mount") || action.equals("unmount")) {
            storage.addProperty("mounted", action.equals("mount"));
            c.status(200);
        } else if (action.equals("format")) {
            storage.addProperty("needsFormatting", false);
            storage.addProperty("fileSystem", c.q("file_system"));
            storage.addProperty("usedBytes", 0);
            storage.add("freeBytes", storage.get("capacityBytes"));
            c.status(200);
        } else {
            c.status(400);
        }
    }

    // ---- add-ons

    /** The body names the add-ons (types) the camera is to have; each must be bought and not used up on other cameras. */
    private void setAddons(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(1));
        if (cam == null) {
            return;
        }
        JsonElement body = JsonParser.parseString(new String(c.body(), StandardCharsets.UTF_8));
        if (!body.isJsonArray()) {
            c.status(400);
            return;
        }
        List<String> types = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray()) {
            String type = e.getAsString();
            long elsewhere = state.camerasOf(c.user()).stream().filter(o -> o != cam && o.addons.contains(type)).count();
            if (elsewhere >= c.user().provisionedAddons.getOrDefault(type, 0)) {
                c.status(403);
                return;
            }
            types.add(type);
        }
        cam.addons = types;
        c.status(200);
    }

    // ---- push notifications

    /** The camera's choices; before any, notifications on with nothing chosen under the headings. */
    private void notifications(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(1));
        if (cam == null) {
            return;
        }
        JsonObject reply = cam.notifications;
        if (reply == null) {
            reply = new JsonObject();
            reply.addProperty("chc", true);
        }
        c.json(reply);
    }

    /** {chc, <heading>: [names]}: chc must be a boolean, each heading a list of names. */
    private void setNotifications(Call c) throws Exception {
        State.Camera cam = camera(c, c.arg(1));
        if (cam == null) {
            return;
        }
        JsonObject body = c.jsonBody();
        JsonElement chc = body.get("chc");
        boolean valid = chc != null && chc.isJsonPrimitive() && chc.getAsJsonPrimitive().isBoolean();
        for (String key : body.keySet()) {
            valid &= key.equals("chc") || body.get(key).isJsonArray();
        }
        if (!valid) {
            c.status(400);
            return;
        }
        cam.notifications = body;
        c.status(200);
    }
}
