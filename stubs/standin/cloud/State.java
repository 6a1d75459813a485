/*
 * Part of the cloud API stand-in (see CloudStandIn): everything the stand-in knows, kept in
 * memory and seeded from one plain data file (seed.json beside this file). Media and events are
 * computed from the seed's rules over the day before the server started.
 */
package standin.cloud;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class State {
    static final class User {
        String id;
        String uuid;
        String username;
        String password;
        String name;
        String email;
        /** Base32 key of the user's one-time codes (RFC 6238); null when the user has none. */
        String mfaSecret;
        String timezone;
        String plan;
        /** owner, admin or limited */
        String type;
        boolean acceptedGdpr;
        boolean eventsEnabled = true;
        boolean emailOptIn;
        String storageBuffer = "CAPPED";
        /** Add-ons bought, by type (Ai, Uhd): how many cameras may have each; never seeded (nothing is bought), only a test sets it. */
        Map<String, Integer> provisionedAddons = new HashMap<>();
        /** Camera types the user may add, by the code's *_supported names (1 or 0). */
        Map<String, Integer> supported = new HashMap<>();
        /** Further user capabilities that the code reads as strings (scheduling, multilist_supported, ...). */
        Map<String, String> capabilities = new HashMap<>();
        String notifyToken;
        /** Password reset in progress: the e-mailed code, then the activation that step 2 hands out. */
        String resetCode;
        String resetActivation;
    }

    static final class Plan {
        String key;
        String nameKey;
        int mediaRetentionDays;
        String duration;
        int cameraLimit;
        Map<String, Boolean> features = new HashMap<>();
    }

    static final class Camera {
        String id;
        /** The id of the user whose account holds the camera. */
        String owner;
        String name;
        String protocol;
        String connectionType;
        String timezone;
        String mac;
        String model;
        boolean cloudRecordEnabled;
        List<String> streamTypes = new ArrayList<>();
        List<Integer> groupIds = new ArrayList<>();
        /** Colour (#RRGGBB) of the stand-in's snapshot picture. */
        String color;
        /** What an SDK camera reports about itself (image, ptz, analytics, recording, ...); null for others. */
        JsonObject capabilities;
        /** How the cloud reaches the camera: token, username, password, host, httpPort, rtspPort, https. */
        JsonObject access = new JsonObject();
        /** Motion-detection settings: [{sensitivity, areas: [{sensitivity, threshold, vertices: [{x, y}]}]}]. */
        JsonArray mdAreas = new JsonArray();
        /** Recording settings by location (cloud, sd, nas): recordMode, recordEnabled, events, quality. */
        Map<String, JsonObject> recording = new HashMap<>();
        /** Image settings (onScreenDisplay, position, appearance, infrared); null for the defaults. */
        JsonObject image;
        /** The add-ons (their type names, as "ai") that the account has put on the camera; none when nothing is bought. */
        List<String> addons = new ArrayList<>();
        /** What the camera list reports under the app's own field names (test_supported, reconfig_supported, wifi_qr_supported: "1"). */
        Map<String, String> listFields = new HashMap<>();
        /** The Wi-Fi network the camera uses (ssid, encryptType) and those it sees (networks: [{ssid, encryptType, quality}]); null without Wi-Fi. */
        JsonObject wifi;
        /** Whether a Wi-Fi scan was asked for, after which the camera lists the networks it sees. */
        boolean wifiScanned;
        /** The on-camera analytics' settings by analytic type (motion: {enabled, sensitivity}, ...). */
        JsonObject analytics = new JsonObject();
        /** Edge storage by location (sd, nas): connected, mounted, formatting, configured, needsFormatting, capacityBytes, freeBytes, usedBytes. */
        Map<String, JsonObject> edgeStorage = new HashMap<>();
        /** The push notifications chosen for the camera: chc (send them), and the chosen names under each heading; null until chosen. */
        JsonObject notifications;
        /** Where a camera that can pan, tilt or zoom points (steps of pan, tilt, zoom from where it started), and its home. */
        int[] ptz = new int[3];
        int[] ptzHome = new int[3];
    }

    static final class Group {
        int id;
        String account;
        String name;
    }

    static final class ScheduleEntry {
        String id;
        /** 0 = Sunday ... 6 = Saturday */
        List<Integer> days = new ArrayList<>();
        String start;
        String end;
    }

    static final class Schedule {
        String id;
        String owner;
        String name;
        List<String> cameraIds = new ArrayList<>();
        /** Cameras that notify on this schedule (the schedule's usage for notifications). */
        List<String> notificationCameraIds = new ArrayList<>();
        List<ScheduleEntry> entries = new ArrayList<>();
    }

    static final class Email {
        String id;
        String owner;
        String address;
    }

    static final class Nas {
        String id;
        String owner;
        String name;
        String host;
        String share;
        String username;
    }

    /** Recordings (and the events in them) every everyMinutes over the last two days, so that "yesterday" in any zone has them. */
    static final class MediaRule {
        String camera;
        int everyMinutes;
        int offsetMinutes;
        int seconds;
        String type;
        /** Hardware event names in each recording; none when empty. */
        List<String> events = new ArrayList<>();
        /** Cloud AI classifications in each event; none when empty. */
        List<String> cloudAi = new ArrayList<>();
    }

    /** A saved event filter: its body (cameraIds, groupIds, events, objects, types, attributes) as the app sends it. */
    static final class SavedFilter {
        String id;
        String owner;
        String name;
        JsonObject filter;
    }

    static final class Timezone {
        String name;
        String value;
        Map<String, String> map = new HashMap<>();
    }

    static final class AnalyticsFile {
        String name;
        String type;
        String file;
        int version;
        /** Each analytic's attributes; a list of maps under a key is that many child elements (field, zone, option). */
        List<Map<String, Object>> analytics = new ArrayList<>();
    }

    /** An entry of the wizards' camera-type list: the type's *_supported name, and its file in camera-xml/add and camera-xml/edit. */
    static final class CameraXml {
        String name;
        String alt;
        String file;
        int version;
    }

    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Plan> plans = new ArrayList<>();
        List<Camera> cameras = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Schedule> schedules = new ArrayList<>();
        List<Email> emails = new ArrayList<>();
        List<Nas> nas = new ArrayList<>();
        List<MediaRule> media = new ArrayList<>();
        int timezonesVersion;
        List<Timezone> timezones = new ArrayList<>();
        List<AnalyticsFile> analytics = new ArrayList<>();
        List<CameraXml> cameraXml = new ArrayList<>();
        long snapshotPeriodMs;
        String supportEmail;
        List<SavedFilter> filters = new ArrayList<>();
        /** The event kinds a filter can name, "detectors" (hardware events) and "classification" (cloud AI objects): name, then colour. */
        Map<String, Map<String, String>> eventTypes = new HashMap<>();
    }

    static final class Session {
        final String token;
        final User user;
        final String deviceId;

        Session(String token, User user, String deviceId) {
            this.token = token;
            this.user = user;
            this.deviceId = deviceId;
        }
    }

    static final class Recording {
        /** The recording's media id, a whole number as the app compares them. */
        String id;
        String camera;
        long start;
        long end;
        String type;
        List<String> events;
        List<String> cloudAi;
    }

    final Seed seed;
    /** The folder of the seed file, which also holds the files the stand-in serves as they are. */
    final File seedFolder;
    final List<User> users;
    final List<Camera> cameras;
    final List<Group> groups;
    final List<Schedule> schedules;
    final List<Email> emails;
    final List<Nas> nas;
    final List<Recording> recordings = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** What the stand-in "e-mailed" (reset codes, username reminders): recipient, then text. */
    final List<String[]> outbox = new ArrayList<>();
    /** The cameras whose live stream was started, with the protocol asked for (camera id to protocol). */
    final Map<String, String> streams = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 5000;

    State(File seedFile) throws Exception {
        try (Reader reader = Files.newBufferedReader(seedFile.toPath())) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        seedFolder = seedFile.getAbsoluteFile().getParentFile();
        users = seed.users;
        cameras = seed.cameras;
        groups = seed.groups;
        schedules = seed.schedules;
        emails = seed.emails;
        nas = seed.nas;
        long now = System.currentTimeMillis() / 1000;
        for (MediaRule rule : seed.media) {
            long step = rule.everyMinutes * 60L;
            for (long t = now - 2 * 86400 + rule.offsetMinutes * 60L; t + rule.seconds <= now; t += step) {
                Recording r = new Recording();
                r.id = newId();
                r.camera = rule.camera;
                r.start = t;
                r.end = t + rule.seconds;
                r.type = rule.type;
                r.events = rule.events;
                r.cloudAi = rule.cloudAi;
                recordings.add(r);
            }
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newUuid() {
        return UUID.randomUUID().toString();
    }

    User userByName(String username) {
        if (username == null) {
            return null;
        }
        for (User u : users) {
            if (u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    Plan plan(String key) {
        for (Plan p : seed.plans) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }

    /** The camera with this id in the user's account, or null. */
    Camera camera(User user, String id) {
        for (Camera c : cameras) {
            if (c.id.equals(id) && c.owner.equals(user.id)) {
                return c;
            }
        }
        return null;
    }

    List<Camera> camerasOf(User user) {
        List<Camera> list = new ArrayList<>();
        for (Camera c : cameras) {
            if (c.owner.equals(user.id)) {
                list.add(c);
            }
        }
        return list;
    }

    Group group(User user, int id) {
        for (Group g : groups) {
            if (g.id == id && g.account.equals(user.id)) {
                return g;
            }
        }
        return null;
    }

    void mail(String to, String text) {
        synchronized (outbox) {
            outbox.add(new String[] {to, text});
        }
        System.out.println("cloud stand-in: mail to " + to + ": " + text);
    }

    /** Ends every session of the user (password set anew, account deleted). */
    void endSessions(User user) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().user == user) {
                it.remove();
            }
        }
    }

    void deleteUser(User user) {
        endSessions(user);
        users.remove(user);
        List<String> gone = new ArrayList<>();
        for (Camera c : camerasOf(user)) {
            gone.add(c.id);
        }
        cameras.removeIf(c -> c.owner.equals(user.id));
        groups.removeIf(g -> g.account.equals(user.id));
        schedules.removeIf(s -> s.owner.equals(user.id));
        emails.removeIf(e -> e.owner.equals(user.id));
        nas.removeIf(n -> n.owner.equals(user.id));
        seed.filters.removeIf(f -> f.owner.equals(user.id));
        recordings.removeIf(r -> gone.contains(r.camera));
    }

    /** RFC 6238 one-time code (HMAC-SHA1, 30 s steps, 6 digits) of a base32 key at a time in ms. */
    static String oneTimeCode(String base32Secret, long timeMillis) throws Exception {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String s = base32Secret.replace("=", "").replace(" ", "").toUpperCase();
        byte[] key = new byte[s.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int n = 0;
        for (char c : s.toCharArray()) {
            buffer = (buffer << 5) | alphabet.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                key[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        long step = timeMillis / 30000;
        byte[] counter = new byte[8];
        for (int i = 7; i >= 0; i--) {
            counter[i] = (byte) step;
            step >>= 8;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(counter);
        int o = h[h.length - 1] & 0xf;
        int code = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        return String.format("%06d", code % 1000000);
    }

    /** Whether a code is the user's one-time code now, or one step before or after. */
    static boolean oneTimeCodeMatches(String base32Secret, String code) throws Exception {
        long now = System.currentTimeMillis();
        for (int i = -1; i <= 1; i++) {
            if (oneTimeCode(base32Secret, now + i * 30000L).equals(code.trim())) {
                return true;
            }
        }
        return false;
    }
}
