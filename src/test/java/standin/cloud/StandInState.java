package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * For tests only: the state of the cloud stand-in that runs in this JVM (started by this class
 * loader's CloudStandIn.start()), read as the stand-in keeps it, and the one purchase a test may
 * make, which the stand-in itself never does.
 */
public final class StandInState {
    private StandInState() {
    }

    private static State state() {
        return ((CloudStandIn) System.getProperties().get("standin.cloud.running")).state;
    }

    /** A camera as the stand-in keeps it (its State.Camera fields). */
    public static JsonObject camera(String id) {
        synchronized (state()) {
            for (State.Camera cam : state().cameras) {
                if (cam.id.equals(id)) {
                    return new Gson().toJsonTree(cam).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A schedule as the stand-in keeps it (its State.Schedule fields). */
    public static JsonObject schedule(String id) {
        synchronized (state()) {
            for (State.Schedule s : state().schedules) {
                if (s.id.equals(id)) {
                    return new Gson().toJsonTree(s).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The user has bought count add-ons of the type (Ai, Uhd). */
    public static void provisionAddon(String username, String type, int count) {
        synchronized (state()) {
            state().userByName(username).provisionedAddons.put(type, count);
        }
    }
}
