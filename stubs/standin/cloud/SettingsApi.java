/*
 * Part of the cloud API stand-in (see CloudStandIn): the user's settings lists. Notification
 * e-mails (list, add, delete), the NAS devices (list, add, delete on api_url_nas_retrieval) and the
 * schedules (list, create, rename, delete; their entries; which cameras use them for events and
 * for notifications).
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.Router.Auth;

final class SettingsApi {
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final State state;
    private final ResValues res;

    SettingsApi(CloudStandIn standIn) {
        this.state = standIn.state;
        this.res = standIn.res;
    }

    void register(Router r) {
        r.path("GET", "/v1/usersV2/{user_uuid}/emails", Auth.BEARER, this::emails);
        r.path("POST", "/v1/usersV2/{user_uuid}/emails", Auth.BEARER, this::addEmail);
        r.path("DELETE", "/v1/usersV2/{user_uuid}/emails/{email_id}", Auth.BEARER, this::deleteEmail);
        r.res("GET", "api_url_nas_retrieval", Auth.TOKEN_AND_DEVICE, this::nasList);
        r.res("POST", "api_url_nas_retrieval", Auth.TOKEN_AND_DEVICE, this::addNas);
        r.resFolder("DELETE", "api_url_nas_retrieval", Auth.TOKEN_AND_DEVICE, this::deleteNas);
        r.path("GET", "/v1/users/{user_id}/schedules", Auth.BEARER, this::schedules);
        r.path("POST", "/v1/users/{user_id}/schedules", Auth.BEARER, this::createSchedule);
        r.path("GET", "/v1/users/{user_id}/schedules/{schedule_id}", Auth.BEARER, this::schedule);
        r.path("PUT", "/v1/schedules/{schedule_id}", Auth.BEARER, this::updateSchedule);
        r.path("DELETE", "/v1/schedules/{schedule_id}", Auth.BEARER, this::deleteSchedule);
        r.path("POST", "/v1/schedules/{schedule_id}/entries", Auth.BEARER, this::addEntry);
        r.path("PUT", "/v1/schedules/{schedule_id}/entries/{entry_id}", Auth.BEARER, this::updateEntry);
        r.path("DELETE", "/v1/schedules/{schedule_id}/entries/{entry_id}", Auth.BEARER, this::deleteEntry);
        r.path("GET", "/v1/schedules/{schedule_id}/usage", Auth.BEARER, this::usage);
        r.path("PUT", "/v1/schedules/{schedule_id}/usage", Auth.BEARER, this::updateUsage);
        r.path("PUT", "/v1/cameras/{camera_id}/schedules", Auth.BEARER, this::setCameraSchedules);
    }

    // ---- notification e-mails

    private boolean self(Call c) throws Exception {
        if (!c.user().uuid.equals(c.arg(1))) {
            c.status(403);
            return false;
        }
        return true;
    }

    private static JsonObject emailJson(State.Email e) {
        JsonObject o = new JsonObject();
        o.addProperty("address", e.address);
        o.addProperty("id", e.id);
        return o;
    }

    private void emails(Call c) throws Exception {
        if (!self(c)) {
            return;
        }
        JsonArray reply = new JsonArray();
        for (State.Email e : state.emails) {
            if (e.owner.equals(c.user().id)) {
                reply.add(emailJson(e));
            }
        }
        c.json(reply);
    }

    private void addEmail(Call c) throws Exception {
        if (!self(c)) {
            return;
        }
        JsonElement address = c.jsonBody().get("address");
        String value = address == null || !address.isJsonPrimitive() ? "" : address.getAsString().trim();
        boolean taken = false;
        for (State.Email e : state.emails) {
            taken |= e.owner.equals(c.user().id) && e.address.equalsIgnoreCase(value);
        }
        if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || taken) {
            c.status(400);
            return;
        }
        State.Email e = new State.Email();
        e.id = state.newId();
        e.owner = c.user().id;
        e.address = value;
        state.emails.add(e);
        c.json(emailJson(e));
    }

    private void deleteEmail(Call c) throws Exception {
        if (!self(c)) {
            return;
        }
        for (State.Email e : state.emails) {
            if (e.owner.equals(c.user().id) && e.id.equals(c.arg(2))) {
                state.emails.remove(e);
                c.json(emailJson(e));
                return;
            }
        }
        c.status(404);
    }

    // ---- NAS devices

    private void addNas(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        State.Nas n = new State.Nas();
        n.id = state.newId();
        n.owner = c.user().id;
        n.name = body.get("name").getAsString();
        n.host = body.get("host").getAsString();
        n.share = body.get("share").getAsString();
        n.username = body.get("username").getAsString();
        state.nas.add(n);
        c.json(new JsonObject());
    }

    /** DELETE .../nas/<id>: one of the user's own NAS devices. */
    private void deleteNas(Call c) throws Exception {
        for (State.Nas n : state.nas) {
            if (n.owner.equals(c.user().id) && n.id.equals(c.rest)) {
                state.nas.remove(n);
                c.json(new JsonObject());
                return;
            }
        }
        c.status(404);
    }

    private void nasList(Call c) throws Exception {
        JsonArray reply = new JsonArray();
        for (State.Nas n : state.nas) {
            if (n.owner.equals(c.user().id)) {
                JsonObject o = new JsonObject();
                o.addProperty("host", n.host);
                o.addProperty("id", n.id);
                o.addProperty("name", n.name);
                o.addProperty("share", n.share);
                o.addProperty("username", n.username);
                reply.add(o);
            }
        }
        c.json(reply);
    }

    // ---- schedules

    private void schedules(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        JsonArray reply = new JsonArray();
        for (State.Schedule s : state.schedules) {
            if (s.owner.equals(c.user().id)) {
                reply.add(scheduleJson(s));
            }
        }
        c.json(reply);
    }

    private JsonObject scheduleJson(State.Schedule s) {
        JsonObject o = new JsonObject();
        o.addProperty(res.require("json_field_schedule_id"), s.id);
        o.addProperty(res.require("json_field_schedule_name_key"), s.name);
        JsonArray cameraIds = new JsonArray();
        s.cameraIds.forEach(cameraIds::add);
        o.add("cameraIds", cameraIds);
        JsonArray entries = new JsonArray();
        for (State.ScheduleEntry e : s.entries) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", e.id);
            for (int day = 0; day < 7; day++) {
                entry.addProperty(DAYS[day], e.days.contains(day));
            }
            JsonObject range = new JsonObject();
            range.addProperty("start", e.start + ":00");
            range.addProperty("endExclusive", e.end + ":00");
            entry.add("range", range);
            entries.add(entry);
        }
        // the code rewrites "entries" before it reads them (CommonMethods.returnScheduleArray)
        o.add("entries", entries);
        return o;
    }

    /** The user's schedule with this id, or null (404 sent). */
    private State.Schedule scheduleArg(Call c, String id) throws Exception {
        for (State.Schedule s : state.schedules) {
            if (s.owner.equals(c.user().id) && s.id.equals(id)) {
                return s;
            }
        }
        c.status(404);
        return null;
    }

    private void schedule(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        State.Schedule s = scheduleArg(c, c.arg(2));
        if (s != null) {
            c.json(scheduleJson(s));
        }
    }

    /** An entry from its JSON (day booleans, range {start, endExclusive} as HH:mm:ss); null when the range is missing. */
    private static State.ScheduleEntry readEntry(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        JsonElement range = o.get("range");
        if (range == null || !range.isJsonObject()) {
            return null;
        }
        JsonObject r = range.getAsJsonObject();
        String time = "\\d{2}:\\d{2}(:\\d{2})?";
        if (!r.has("start") || !r.has("endExclusive") || !r.get("start").getAsString().matches(time)
                || !r.get("endExclusive").getAsString().matches(time)) {
            return null;
        }
        State.ScheduleEntry entry = new State.ScheduleEntry();
        for (int day = 0; day < 7; day++) {
            JsonElement on = o.get(DAYS[day]);
            if (on != null && on.isJsonPrimitive() && on.getAsBoolean()) {
                entry.days.add(day);
            }
        }
        entry.start = r.get("start").getAsString().substring(0, 5);
        entry.end = r.get("endExclusive").getAsString().substring(0, 5);
        return entry;
    }

    /** Name and entries from a body {name, entries}; false (400 sent) when the name is empty or an entry is unreadable. */
    private boolean readSchedule(Call c, State.Schedule s) throws Exception {
        JsonObject body = c.jsonBody();
        JsonElement name = body.get("name");
        if (name == null || !name.isJsonPrimitive() || name.getAsString().trim().isEmpty()) {
            c.status(400);
            return false;
        }
        List<State.ScheduleEntry> entries = new ArrayList<>();
        JsonElement list = body.get("entries");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                State.ScheduleEntry entry = readEntry(e);
                if (entry == null) {
                    c.status(400);
                    return false;
                }
                entry.id = state.newId();
                entries.add(entry);
            }
        }
        s.name = name.getAsString().trim();
        s.entries = entries;
        return true;
    }

    private void createSchedule(Call c) throws Exception {
        if (!c.user().id.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        State.Schedule s = new State.Schedule();
        if (!readSchedule(c, s)) {
            return;
        }
        s.id = state.newId();
        s.owner = c.user().id;
        state.schedules.add(s);
        c.json(scheduleJson(s));
    }

    private void updateSchedule(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        if (s == null) {
            return;
        }
        State.Schedule edited = new State.Schedule();
        if (!readSchedule(c, edited)) {
            return;
        }
        s.name = edited.name;
        s.entries = edited.entries;
        c.json(scheduleJson(s));
    }

    private void deleteSchedule(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        if (s != null) {
            state.schedules.remove(s);
            c.json(scheduleJson(s));
        }
    }

    private void addEntry(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        if (s == null) {
            return;
        }
        State.ScheduleEntry entry = readEntry(c.jsonBody());
        if (entry == null) {
            c.status(400);
            return;
        }
        entry.id = state.newId();
        s.entries.add(entry);
        c.json(scheduleJson(s));
    }

    private State.ScheduleEntry entryArg(Call c, State.Schedule s) throws Exception {
        for (State.ScheduleEntry e : s.entries) {
            if (e.id.equals(c.arg(2))) {
                return e;
            }
        }
        c.status(404);
        return null;
    }

    private void updateEntry(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        State.ScheduleEntry old = s == null ? null : entryArg(c, s);
        if (old == null) {
            return;
        }
        State.ScheduleEntry entry = readEntry(c.jsonBody());
        if (entry == null) {
            c.status(400);
            return;
        }
        old.days = entry.days;
        old.start = entry.start;
        old.end = entry.end;
        c.json(scheduleJson(s));
    }

    private void deleteEntry(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        State.ScheduleEntry entry = s == null ? null : entryArg(c, s);
        if (entry != null) {
            s.entries.remove(entry);
            c.json(scheduleJson(s));
        }
    }

    private static JsonObject usageJson(State.Schedule s) {
        JsonArray events = new JsonArray();
        s.cameraIds.forEach(events::add);
        JsonArray notifications = new JsonArray();
        s.notificationCameraIds.forEach(notifications::add);
        JsonObject o = new JsonObject();
        o.add("events", events);
        o.add("notifications", notifications);
        return o;
    }

    /** Which cameras record events on the schedule (its cameraIds) and which notify on it. */
    private void usage(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        if (s != null) {
            c.json(usageJson(s));
        }
    }

    /** The user's cameras among a body member's ids; null (400 sent) when one is not the user's. */
    private List<String> cameraIds(Call c, JsonObject body, String name) throws Exception {
        List<String> ids = new ArrayList<>();
        JsonElement list = body.get(name);
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonPrimitive() || state.camera(c.user(), e.getAsString()) == null) {
                    c.status(400);
                    return null;
                }
                if (!ids.contains(e.getAsString())) {
                    ids.add(e.getAsString());
                }
            }
        }
        return ids;
    }

    /**
     * Body {events: [camera ids], notifications: [camera ids]}. A camera follows one schedule for
     * each, so the cameras named here leave the user's other schedules' lists.
     */
    private void updateUsage(Call c) throws Exception {
        State.Schedule s = scheduleArg(c, c.arg(1));
        if (s == null) {
            return;
        }
        JsonObject body = c.jsonBody();
        List<String> events = cameraIds(c, body, "events");
        List<String> notifications = events == null ? null : cameraIds(c, body, "notifications");
        if (notifications == null) {
            return;
        }
        for (State.Schedule other : state.schedules) {
            if (other.owner.equals(s.owner)) {
                other.cameraIds.removeAll(events);
                other.notificationCameraIds.removeAll(notifications);
            }
        }
        s.cameraIds = events;
        s.notificationCameraIds = notifications;
        c.json(usageJson(s));
    }

    /** Body {eventScheduleId, notificationsScheduleId} (null or "" for none): the camera moves to those schedules. */
    private void setCameraSchedules(Call c) throws Exception {
        State.Camera cam = state.camera(c.user(), c.arg(1));
        if (cam == null) {
            c.status(404);
            return;
        }
        JsonObject body = c.jsonBody();
        String eventId = body.has("eventScheduleId") && !body.get("eventScheduleId").isJsonNull()
                ? body.get("eventScheduleId").getAsString() : "";
        String notificationId = body.has("notificationsScheduleId") && !body.get("notificationsScheduleId").isJsonNull()
                ? body.get("notificationsScheduleId").getAsString() : "";
        for (String id : new String[] {eventId, notificationId}) {
            if (!id.isEmpty() && scheduleArg(c, id) == null) {
                return;
            }
        }
        for (State.Schedule s : state.schedules) {
            if (s.owner.equals(c.user().id)) {
                s.cameraIds.remove(cam.id);
                s.notificationCameraIds.remove(cam.id);
                if (s.id.equals(eventId)) {
                    s.cameraIds.add(cam.id);
                }
                if (s.id.equals(notificationId)) {
                    s.notificationCameraIds.add(cam.id);
                }
            }
        }
        c.json(body);
    }
}
