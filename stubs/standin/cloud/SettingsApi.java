/*
 * Part of the cloud API stand-in (see CloudStandIn): the user's settings lists. Notification
 * e-mails (list, add, delete), the NAS devices (legacy api_url_nas_retrieval call) and the
 * schedules.
 */
package standin.cloud;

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
        r.path("GET", "/v1/users/{user_id}/schedules", Auth.BEARER, this::schedules);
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
}
