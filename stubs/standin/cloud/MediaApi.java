/*
 * Part of the cloud API stand-in (see CloudStandIn): the media calls. The recordings and events
 * of the asked cameras that overlap the asked time range (legacy api_url_media call); the event
 * search across the user's cameras (paged, filtered, sorted); the saved event filters and the
 * event kinds a filter can name; an event's picture with its boxes drawn, its carousel strip,
 * the media types in a range, clip exports, and the recordings on a camera's SD card or NAS
 * (listed, and fetched for playback).
 */
package standin.cloud;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.cloud.Router.Auth;

final class MediaApi {
    private final State state;
    /** Clip exports asked for: camera, jobId, start, end, type, created, and seen (a list has shown it; then it is ready). */
    private final List<JsonObject> exports = new ArrayList<>();

    MediaApi(CloudStandIn standIn) {
        this.state = standIn.state;
    }

    void register(Router r) {
        r.res("GET", "api_url_media", Auth.TOKEN_AND_DEVICE, this::mediaRanges);
        r.resFolder("DELETE", "api_url_media", Auth.TOKEN_AND_DEVICE, this::deleteRecording);
        r.path("POST", "/v1/users/{user_id}/events/search", Auth.BEARER, this::searchEvents);
        r.path("GET", "/v1/defaults/eventsV2", Auth.BEARER, this::eventTypes);
        r.res("GET", "GET_EVENT_NAME_COLOR", Auth.NONE, this::eventColors);
        r.path("GET", "/v1/users/{user_id}/filters", Auth.BEARER, this::filters);
        r.path("POST", "/v1/users/{user_id}/filters", Auth.BEARER, this::createFilter);
        r.path("PUT", "/v1/users/{user_id}/filters/{filter_id}", Auth.BEARER, this::updateFilter);
        r.path("DELETE", "/v1/users/{user_id}/filters/{filter_id}", Auth.BEARER, this::deleteFilter);
        r.path("POST", "/v1/cameras/{camera_id}/snapshot", Auth.BEARER, this::eventPicture);
        r.path("POST", "/v1/cameras/{camera_id}/carousel", Auth.BEARER, this::carousel);
        r.path("GET", "/v1/cameras/{camera_id}/availabilities", Auth.BEARER, this::availabilities);
        r.path("POST", "/v1/cameras/{camera_id}/exports", Auth.BEARER, this::createExport);
        r.path("GET", "/v1/cameras/{camera_id}/exports", Auth.BEARER, this::exportList);
        r.res("GET", "api_url_old_media", Auth.TOKEN_AND_DEVICE, this::edgeMedia);
        r.res("GET", "api_url_video_gen_url", Auth.TOKEN_AND_DEVICE, this::edgeVideoUrl);
    }

    // ---- recordings on a camera's SD card or NAS

    /** The camera of ?camera_hash when it records to ?storage (sd, nas) and has its settings on; else null. */
    private State.Camera edgeCamera(Call c, String location) {
        State.Camera cam = state.camera(c.user(), c.q("camera_hash"));
        JsonObject settings = cam == null ? null : cam.recording.get(location);
        return (location.equals("sd") || location.equals("nas")) && settings != null
                && settings.has("recordEnabled") && settings.get("recordEnabled").getAsBoolean() ? cam : null;
    }

    /** A recording's file name on the camera's SD card or NAS. */
    private static String edgeName(State.Recording r) {
        return r.camera + "_" + r.start + ".mp4";
    }

    /**
     * ?timeline=y&get_vod=y&start&end (Unix seconds)&storage=sd|nas&camera_hash: the camera's
     * recordings in the range as it keeps them there, named by file, in the camera's record mode.
     */
    private void edgeMedia(Call c) throws Exception {
        String location = String.valueOf(c.q("storage"));
        State.Camera cam = edgeCamera(c, location);
        long start;
        long end;
        try {
            start = Long.parseLong(c.q("start"));
            end = Long.parseLong(c.q("end"));
        } catch (NumberFormatException e) {
            c.status(400);
            return;
        }
        if (cam == null) {
            c.status(404);
            return;
        }
        boolean continuous = "continuous".equals(cam.recording.get(location).get("recordMode").getAsString());
        JsonArray media = new JsonArray();
        for (State.Recording r : state.recordings) {
            if (r.camera.equals(cam.id) && r.end >= start && r.start <= end) {
                JsonObject item = new JsonObject();
                item.addProperty("camera_hash", cam.id);
                item.addProperty("name", edgeName(r));
                item.addProperty("storage", location.equals("sd") ? "SD_CARD" : "NETWORK_SHARE");
                item.addProperty("type", r.type);
                item.addProperty("record_mode", continuous ? "CONTINUOUS" : "MOTION");
                item.addProperty("start_date", iso(r.start));
                item.addProperty("end_date", iso(r.end));
                item.addProperty("video_length", r.end - r.start);
                media.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("completed", 1);
        reply.add("media", media);
        reply.add("cr_events", new JsonArray());
        c.json(reply);
    }

    /**
     * ?media_id (the file name)&camera_hash&storage_location=sd|nas[&start_date&end_date]: the
     * cloud fetches the recording from the camera; the job is complete at once, with the URLs to
     * stream it (the player adds auth_token and media_id) and to download it.
     */
    private void edgeVideoUrl(Call c) throws Exception {
        String location = String.valueOf(c.q("storage_location"));
        State.Camera cam = edgeCamera(c, location);
        String host = c.header("Host");
        State.Recording found = null;
        for (State.Recording r : state.recordings) {
            if (cam != null && r.camera.equals(cam.id) && edgeName(r).equals(c.q("media_id"))) {
                found = r;
            }
        }
        if (found == null || host == null) {
            c.status(404);
            return;
        }
        String edge = "https://" + host + "/api/v2/cameras/" + cam.id + "/edge_storage/";
        JsonObject job = new JsonObject();
        job.addProperty("JobStatus", "COMPLETE");
        job.addProperty("DownloadUrl", edge + "download/" + edgeName(found));
        job.addProperty("StreamingUrl", edge + "playback/");
        job.addProperty("MediaName", edgeName(found));
        JsonObject reply = new JsonObject();
        reply.add("video_url", job);
        c.json(reply);
    }

    /** ?camera_hashes[]=a&camera_hashes[]=b&start=s&end=s (Unix seconds); cameras not in the user's account are left out. */
    private void mediaRanges(Call c) throws Exception {
        long start;
        long end;
        try {
            start = Long.parseLong(c.q("start"));
            end = Long.parseLong(c.q("end"));
        } catch (NumberFormatException e) {
            c.status(400);
            return;
        }
        JsonObject media = new JsonObject();
        JsonObject events = new JsonObject();
        List<String> hashes = c.qAll("camera_hashes[]");
        for (String hash : hashes) {
            if (state.camera(c.user(), hash) == null || media.has(hash)) {
                continue;
            }
            JsonArray cameraMedia = new JsonArray();
            JsonArray cameraEvents = new JsonArray();
            for (State.Recording r : state.recordings) {
                if (!r.camera.equals(hash) || r.end < start || r.start > end) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("mediaId", r.id);
                item.addProperty("start", r.start);
                item.addProperty("end", r.end);
                item.addProperty("type", r.type);
                cameraMedia.add(item);
                if (!r.events.isEmpty()) {
                    cameraEvents.add(event(r));
                }
            }
            media.add(hash, cameraMedia);
            events.add(hash, cameraEvents);
        }
        JsonObject reply = new JsonObject();
        reply.add("media", media);
        reply.add("events", events);
        c.json(reply);
    }

    /** The recording whose media id is appended to the path leaves its camera's recordings (and events). */
    private void deleteRecording(Call c) throws Exception {
        for (State.Recording r : state.recordings) {
            if (r.id.equals(c.rest) && state.camera(c.user(), r.camera) != null) {
                state.recordings.remove(r);
                c.status(200);
                return;
            }
        }
        c.status(404);
    }

    /** When a recording's event happened: a video records from a few seconds before its event (as cameras buffer them). */
    private static long eventStart(State.Recording r) {
        return "IMAGE".equals(r.type) ? r.start : Math.min(r.start + 5, r.end);
    }

    private static JsonObject event(State.Recording r) {
        JsonObject types = new JsonObject();
        for (String name : r.events) {
            types.addProperty(name, 1);
        }
        JsonObject cloudAi = new JsonObject();
        if (!r.cloudAi.isEmpty()) {
            JsonArray classifications = new JsonArray();
            for (int i = 0; i < r.cloudAi.size(); i++) {
                JsonObject instance = new JsonObject();
                instance.add("boundingBox", box(r.start, i));
                JsonArray instances = new JsonArray();
                instances.add(instance);
                JsonObject classification = new JsonObject();
                classification.addProperty("name", r.cloudAi.get(i));
                classification.add("instances", instances);
                classifications.add(classification);
            }
            JsonObject result = new JsonObject();
            result.add("classifications", classifications);
            cloudAi.add(String.valueOf(eventStart(r)), result);
        }
        JsonObject o = new JsonObject();
        o.addProperty("start", eventStart(r));
        o.addProperty("end", r.end);
        o.add("types", types);
        o.add("cloudAi", cloudAi);
        return o;
    }

    // ---- event search (v1)

    private static String iso(long seconds) {
        return Instant.ofEpochSecond(seconds).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Unix seconds of an ISO-8601 instant ("2024-05-01T10:00:00Z"), or null when it is not one. */
    private static Long seconds(String iso) {
        if (iso == null) {
            return null;
        }
        try {
            return Instant.parse(iso).getEpochSecond();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The strings of a JSON array member of a filter; empty when absent. */
    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    /** Whether a count meets an object rule's operator (eq, gt, ge, lt, le) and argument. */
    private static boolean compare(int count, String operator, int argument) {
        switch (operator == null ? "" : operator) {
            case "eq":
                return count == argument;
            case "gt":
                return count > argument;
            case "ge":
                return count >= argument;
            case "lt":
                return count < argument;
            case "le":
                return count <= argument;
            default:
                return false;
        }
    }

    /**
     * Whether an event passes a filter: its camera is one of cameraIds or in one of groupIds (when
     * either is given), and it holds one of the hardware events or meets one of the object rules
     * (when either is given). An empty filter passes every event.
     */
    private boolean passes(State.Recording r, State.Camera cam, JsonObject filter) {
        List<String> cameraIds = strings(filter, "cameraIds");
        List<String> groupIds = strings(filter, "groupIds");
        if (!cameraIds.isEmpty() || !groupIds.isEmpty()) {
            boolean inGroup = false;
            for (Integer g : cam.groupIds) {
                inGroup |= groupIds.contains(String.valueOf(g));
            }
            if (!cameraIds.contains(cam.id) && !inGroup) {
                return false;
            }
        }
        List<String> events = strings(filter, "events");
        JsonElement objects = filter.get("objects");
        boolean hasObjects = objects != null && objects.isJsonArray() && objects.getAsJsonArray().size() > 0;
        if (events.isEmpty() && !hasObjects) {
            return true;
        }
        for (String name : r.events) {
            for (String wanted : events) {
                if (wanted.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        if (hasObjects) {
            for (JsonElement e : objects.getAsJsonArray()) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject rule = e.getAsJsonObject();
                String type = rule.has("type") ? rule.get("type").getAsString() : "";
                int argument = rule.has("argument") ? rule.get("argument").getAsInt() : 0;
                String operator = rule.has("operator") ? rule.get("operator").getAsString() : "";
                int count = 0;
                for (String name : r.cloudAi) {
                    count += name.equalsIgnoreCase(type) ? 1 : 0;
                }
                if (count > 0 && compare(count, operator, argument)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A cloud AI object's box in the picture (fractions of its size), placed by the event's time. */
    private static JsonObject box(long start, int index) {
        JsonObject b = new JsonObject();
        b.addProperty("left", ((start / 60 + index * 7) % 60) / 100.0);
        b.addProperty("top", 0.2);
        b.addProperty("width", 0.3);
        b.addProperty("height", 0.5);
        return b;
    }

    private JsonObject searchEvent(State.Recording r, State.Camera cam) {
        boolean image = "IMAGE".equals(r.type);
        JsonObject types = new JsonObject();
        for (String name : r.events) {
            types.addProperty(name, 1);
        }
        JsonObject cloudAi = null;
        if (!r.cloudAi.isEmpty()) {
            JsonArray classifications = new JsonArray();
            for (int i = 0; i < r.cloudAi.size(); i++) {
                JsonObject instance = new JsonObject();
                instance.add("boundingBox", box(r.start, i));
                JsonArray instances = new JsonArray();
                instances.add(instance);
                JsonObject classification = new JsonObject();
                classification.addProperty("name", r.cloudAi.get(i));
                classification.add("instances", instances);
                classifications.add(classification);
            }
            JsonObject result = new JsonObject();
            result.add("classifications", classifications);
            cloudAi = new JsonObject();
            cloudAi.add(iso(eventStart(r)), result);
        }
        JsonObject recording = cam.recording.get("cloud");
        String recordMode = image ? "triggered"
                : recording != null && recording.has("recordMode") ? recording.get("recordMode").getAsString() : "triggered";
        JsonObject camera = new JsonObject();
        camera.addProperty("id", cam.id);
        camera.addProperty("name", cam.name);
        JsonObject o = new JsonObject();
        o.addProperty("start", iso(eventStart(r)));
        o.addProperty("end", iso(image ? r.start : r.end));
        o.addProperty("recordMode", recordMode);
        o.add("types", r.events.isEmpty() ? null : types);
        o.add("cloudAi", cloudAi);
        o.add("camera", camera);
        return o;
    }

    /**
     * ?start&end (ISO-8601)&sort=asc|desc&limit&offset, body: a filter. The user's events
     * (recordings with hardware events or cloud AI objects) that overlap the range and pass the
     * filter, newest first unless sort=asc; one page from offset, with X-NextOffset when more follow.
     */
    private void searchEvents(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        Long start = seconds(c.q("start"));
        Long end = seconds(c.q("end"));
        int limit;
        int offset;
        try {
            limit = c.q("limit") == null ? 20 : Integer.parseInt(c.q("limit"));
            offset = c.q("offset") == null ? 0 : Integer.parseInt(c.q("offset"));
        } catch (NumberFormatException e) {
            c.status(400);
            return;
        }
        if (start == null || end == null || limit <= 0 || offset < 0) {
            c.status(400);
            return;
        }
        JsonObject filter = c.jsonBody();
        List<State.Recording> found = new ArrayList<>();
        for (State.Recording r : state.recordings) {
            State.Camera cam = state.camera(c.user(), r.camera);
            if (cam == null || r.end < start || r.start > end || (r.events.isEmpty() && r.cloudAi.isEmpty())) {
                continue;
            }
            if (passes(r, cam, filter)) {
                found.add(r);
            }
        }
        Comparator<State.Recording> byStart = Comparator.comparingLong(r -> r.start);
        found.sort("asc".equalsIgnoreCase(c.q("sort")) ? byStart : byStart.reversed());
        JsonArray reply = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            reply.add(searchEvent(found.get(i), state.camera(c.user(), found.get(i).camera)));
        }
        if (offset + limit < found.size()) {
            c.exchange.getResponseHeaders().set("X-NextOffset", String.valueOf(offset + limit));
        }
        c.json(reply);
    }

    /** {children: [{name: "detectors" | "classification", defaults: [{name}]}]} from the seed's event kinds. */
    private void eventTypes(Call c) throws Exception {
        JsonArray children = new JsonArray();
        for (Map.Entry<String, Map<String, String>> kind : state.seed.eventTypes.entrySet()) {
            JsonArray defaults = new JsonArray();
            for (String name : kind.getValue().keySet()) {
                JsonObject d = new JsonObject();
                d.addProperty("name", name);
                defaults.add(d);
            }
            JsonObject child = new JsonObject();
            child.addProperty("name", kind.getKey());
            child.add("defaults", defaults);
            children.add(child);
        }
        JsonObject reply = new JsonObject();
        reply.add("children", children);
        c.json(reply);
    }

    /** The colours of the event kinds: {detectors: {name: {color}}, classifications: {name: {color}}}. */
    private void eventColors(Call c) throws Exception {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, Map<String, String>> kind : state.seed.eventTypes.entrySet()) {
            JsonObject names = new JsonObject();
            for (Map.Entry<String, String> e : kind.getValue().entrySet()) {
                JsonObject colour = new JsonObject();
                colour.addProperty("color", e.getValue());
                names.add(e.getKey(), colour);
            }
            reply.add(kind.getKey().equals("classification") ? "classifications" : kind.getKey(), names);
        }
        c.json(reply);
    }

    // ---- saved filters

    private static JsonObject filterJson(State.SavedFilter f) {
        JsonObject o = new JsonObject();
        o.add("filter", f.filter);
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("selected", false);
        return o;
    }

    private State.SavedFilter filterArg(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return null;
        }
        for (State.SavedFilter f : state.seed.filters) {
            if (f.owner.equals(c.user().id) && f.id.equals(c.arg(2))) {
                return f;
            }
        }
        c.status(404);
        return null;
    }

    /** Takes name and filter from the body {filter, name}; false (400 sent) when either is missing. */
    private boolean readFilter(Call c, State.SavedFilter f) throws Exception {
        JsonObject body = c.jsonBody();
        JsonElement name = body.get("name");
        JsonElement filter = body.get("filter");
        if (name == null || !name.isJsonPrimitive() || name.getAsString().trim().isEmpty()
                || filter == null || !filter.isJsonObject()) {
            c.status(400);
            return false;
        }
        f.name = name.getAsString().trim();
        f.filter = filter.getAsJsonObject();
        return true;
    }

    private void filters(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        JsonArray reply = new JsonArray();
        for (State.SavedFilter f : state.seed.filters) {
            if (f.owner.equals(c.user().id)) {
                reply.add(filterJson(f));
            }
        }
        c.json(reply);
    }

    private void createFilter(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        State.SavedFilter f = new State.SavedFilter();
        if (!readFilter(c, f)) {
            return;
        }
        f.id = state.newId();
        f.owner = c.user().id;
        state.seed.filters.add(f);
        c.json(filterJson(f));
    }

    private void updateFilter(Call c) throws Exception {
        State.SavedFilter f = filterArg(c);
        if (f == null) {
            return;
        }
        State.SavedFilter edited = new State.SavedFilter();
        if (!readFilter(c, edited)) {
            return;
        }
        f.name = edited.name;
        f.filter = edited.filter;
        c.json(filterJson(f));
    }

    private void deleteFilter(Call c) throws Exception {
        State.SavedFilter f = filterArg(c);
        if (f == null) {
            return;
        }
        state.seed.filters.remove(f);
        c.json(filterJson(f));
    }

    // ---- event pictures, media types, exports

    /** Draws one frame: the camera's colour, a bar at the frame's second of the minute, the boxes (fractions) in white. */
    private static void drawFrame(Graphics2D g, State.Camera cam, long time, JsonArray boxes, int x, int w, int h) {
        g.setColor(Color.decode(cam.color));
        g.fillRect(x, 0, w, h);
        g.setColor(Color.WHITE);
        int bar = Math.max(2, w / 16);
        g.fillRect(x + (int) ((time % 60) * (w - bar) / 59), h - 2 * bar, bar, bar);
        g.setStroke(new BasicStroke(2));
        for (JsonElement e : boxes) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject b = e.getAsJsonObject();
            if (!b.has("left") || !b.has("top") || !b.has("width") || !b.has("height")) {
                continue;
            }
            g.drawRect(x + (int) (b.get("left").getAsDouble() * w), (int) (b.get("top").getAsDouble() * h),
                    (int) (b.get("width").getAsDouble() * w), (int) (b.get("height").getAsDouble() * h));
        }
    }

    private static JsonArray boxesOf(Call c) throws Exception {
        String text = new String(c.body(), StandardCharsets.UTF_8).trim();
        JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static void sendJpeg(Call c, BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        c.send(200, "image/jpeg", out.toByteArray());
    }

    /** Whether the camera has a recording that covers any of from..to. */
    private boolean recorded(String camera, long from, long to) {
        for (State.Recording r : state.recordings) {
            if (r.camera.equals(camera) && r.end >= from && r.start <= to) {
                return true;
            }
        }
        return false;
    }

    /** ?time (ISO-8601), body: boxes. The camera's picture at a recorded time, 320x180, with the boxes drawn. */
    private void eventPicture(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        Long time = seconds(c.q("time"));
        if (cam == null || time == null || !recorded(cam.id, time, time)) {
            c.status(404);
            return;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        drawFrame(g, cam, time, boxesOf(c), 0, 320, 180);
        g.dispose();
        sendJpeg(c, image);
    }

    /** ?start&end (ISO-8601)&frames&width, body: boxes. A strip of frames pictures, each width wide, across start..end. */
    private void carousel(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        Long start = seconds(c.q("start"));
        Long end = seconds(c.q("end"));
        int frames;
        int width;
        try {
            frames = Integer.parseInt(c.q("frames"));
            width = Integer.parseInt(c.q("width"));
        } catch (NumberFormatException e) {
            c.status(400);
            return;
        }
        if (cam == null || start == null || end == null || end < start || !recorded(cam.id, start, end)) {
            c.status(404);
            return;
        }
        frames = Math.max(1, Math.min(frames, 60));
        width = Math.max(16, Math.min(width, 640));
        int height = width * 9 / 16;
        JsonArray boxes = boxesOf(c);
        BufferedImage image = new BufferedImage(width * frames, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < frames; i++) {
            long t = frames == 1 ? start : start + (end - start) * i / (frames - 1);
            drawFrame(g, cam, t, boxes, i * width, width, height);
        }
        g.dispose();
        sendJpeg(c, image);
    }

    /** ?start&end (ISO-8601). [{mediaType: Video | Image}] of the camera's recordings in the range, each type once. */
    private void availabilities(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        Long start = seconds(c.q("start"));
        Long end = seconds(c.q("end"));
        if (cam == null || start == null || end == null) {
            c.status(cam == null ? 404 : 400);
            return;
        }
        List<String> types = new ArrayList<>();
        for (State.Recording r : state.recordings) {
            String type = "IMAGE".equals(r.type) ? "Image" : "Video";
            if (r.camera.equals(cam.id) && r.end >= start && r.start <= end && !types.contains(type)) {
                types.add(type);
            }
        }
        JsonArray reply = new JsonArray();
        for (String type : types) {
            JsonObject o = new JsonObject();
            o.addProperty("mediaType", type);
            reply.add(o);
        }
        c.json(reply);
    }

    private JsonObject exportJson(JsonObject job, Call c) {
        JsonObject o = new JsonObject();
        boolean ready = job.get("seen").getAsBoolean();
        long start = job.get("start").getAsLong();
        long end = job.get("end").getAsLong();
        o.addProperty("cameraHash", job.get("camera").getAsString());
        o.addProperty("jobId", job.get("jobId").getAsString());
        o.addProperty("start", iso(start));
        o.addProperty("end", iso(end));
        o.addProperty("type", job.get("type").getAsString());
        o.addProperty("status", ready ? "COMPLETED" : "PENDING");
        o.add("messageCode", null);
        // the size of a clip at the stand-in's nominal 64 kB per second
        o.addProperty("fileSize", ready ? (int) ((end - start) * 65536) : 0);
        o.addProperty("expiry", ready ? iso(job.get("created").getAsLong() + 86400) : null);
        String host = c.header("Host");
        o.addProperty("presignedURL", ready && host != null
                ? "https://" + host + "/v1/cameras/" + job.get("camera").getAsString() + "/exports/"
                        + job.get("jobId").getAsString() + ".mp4" : null);
        return o;
    }

    /** Body {start, end (ISO-8601), type}: a clip export job over recorded time; it is ready from the next list on. */
    private void createExport(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonObject body = c.jsonBody();
        Long start = seconds(body.has("start") ? body.get("start").getAsString() : null);
        Long end = seconds(body.has("end") ? body.get("end").getAsString() : null);
        if (start == null || end == null || end < start) {
            c.status(400);
            return;
        }
        if (!recorded(cam.id, start, end)) {
            c.status(404);
            return;
        }
        JsonObject job = new JsonObject();
        job.addProperty("camera", cam.id);
        job.addProperty("jobId", state.newId());
        job.addProperty("start", start);
        job.addProperty("end", end);
        job.addProperty("type", body.has("type") ? body.get("type").getAsString() : "Recording");
        job.addProperty("created", System.currentTimeMillis() / 1000);
        job.addProperty("seen", false);
        exports.add(job);
        c.json(exportJson(job, c));
    }

    private void exportList(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonArray reply = new JsonArray();
        for (JsonObject job : exports) {
            if (job.get("camera").getAsString().equals(cam.id)) {
                reply.add(exportJson(job, c));
                job.addProperty("seen", true);
            }
        }
        c.json(reply);
    }
}
