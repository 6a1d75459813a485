/*
 * Part of the cloud API stand-in (see CloudStandIn): the media calls. The recordings and events
 * of the asked cameras that overlap the asked time range (legacy api_url_media call).
 */
package standin.cloud;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.cloud.Router.Auth;

final class MediaApi {
    private final State state;

    MediaApi(CloudStandIn standIn) {
        this.state = standIn.state;
    }

    void register(Router r) {
        r.res("GET", "api_url_media", Auth.TOKEN_AND_DEVICE, this::mediaRanges);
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

    private static JsonObject event(State.Recording r) {
        JsonObject types = new JsonObject();
        for (String name : r.events) {
            types.addProperty(name, 1);
        }
        JsonObject cloudAi = new JsonObject();
        if (!r.cloudAi.isEmpty()) {
            JsonArray classifications = new JsonArray();
            for (String name : r.cloudAi) {
                JsonObject classification = new JsonObject();
                classification.addProperty("name", name);
                classifications.add(classification);
            }
            JsonObject result = new JsonObject();
            result.add("classifications", classifications);
            cloudAi.add(String.valueOf(r.start), result);
        }
        JsonObject o = new JsonObject();
        o.addProperty("start", r.start);
        o.addProperty("end", r.end);
        o.add("types", types);
        o.add("cloudAi", cloudAi);
        return o;
    }
}
