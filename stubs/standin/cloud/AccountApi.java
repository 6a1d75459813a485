/*
 * Part of the cloud API stand-in (see CloudStandIn): the account calls. Sign-in (with the
 * one-time code for users that have one), push-token update, sign-out, registration, username
 * reminder, the three password-reset steps, the password score, the user record (legacy call),
 * the v1 user id, account, plan, features, add-ons (unpaid), ACL and account deletion, and the
 * app's feedback (mailed to the support address).
 */
package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.Router.Auth;

final class AccountApi {
    /** Registration and reset refuse passwords that score below this (0..4). */
    static final int MIN_SCORE = 2;

    private final State state;
    private final ResValues res;

    AccountApi(CloudStandIn standIn) {
        this.state = standIn.state;
        this.res = standIn.res;
    }

    void register(Router r) {
        r.res("GET", "api_url_login", Auth.NONE, this::login);
        r.res("GET", "api_url_login_update", Auth.NONE, this::loginUpdate);
        r.res("DELETE", "api_url_logout", Auth.NONE, this::logout);
        r.res("GET", "api_url_user_register", Auth.NONE, this::registerUser);
        r.res("PUT", "api_url_users_username_remind", Auth.NONE, this::usernameRemind);
        r.res("PUT", "api_url_users_password_reset", Auth.NONE, this::passwordReset);
        r.res("PUT", "api_url_users_password_reset_confirm", Auth.NONE, this::passwordResetConfirm);
        r.res("PUT", "api_url_users_password_reset_set", Auth.NONE, this::passwordResetSet);
        r.res("POST", "PASSWORD_SCORE_URL", Auth.NONE, this::passwordScore);
        r.res("GET", "api_url_users", Auth.TOKEN_AND_DEVICE, this::userRecord);
        r.res("PUT", "api_url_users", Auth.TOKEN_AND_DEVICE, this::modifyUser);
        r.res("PUT", "api_url_users_profile_edit", Auth.TOKEN_AND_DEVICE, this::editProfile);
        r.path("GET", "/v1/authorizeV2", Auth.BEARER, this::userId);
        r.path("GET", "/v1/accounts/{account_id}", Auth.BEARER, this::account);
        r.path("GET", "/v1/accounts/{account_id}/plans/{plan_id}", Auth.BEARER, this::plan);
        r.path("GET", "/v1/users/{user_id}/features", Auth.BEARER, this::features);
        r.path("GET", "/v1/users/{user_id}/addons", Auth.BEARER, this::addons);
        r.path("GET", "/v1/users/{user_uuid}/acl", Auth.BEARER, this::acl);
        r.path("DELETE", "/v1/users/{user_id}", Auth.BEARER, this::deleteUser);
        r.path("POST", "/api/v2/support/feedback/", Auth.TOKEN_AND_DEVICE, this::feedback);
    }

    // ---- sign-in and session

    private void login(Call c) throws Exception {
        State.User user = c.q("username") == null ? null : state.userByName(c.q("username"));
        if (user == null || !user.password.equals(c.q("password"))) {
            c.status(401);
            return;
        }
        if (user.mfaSecret != null) {
            String code = c.q("secretkey");
            if (code == null || code.isEmpty()) {
                // no token: the app shows the one-time code field
                JsonObject data = new JsonObject();
                data.addProperty("mfa_required", true);
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                c.json(reply);
                return;
            }
            if (!State.oneTimeCodeMatches(user.mfaSecret, code)) {
                c.status(401);
                return;
            }
        }
        String deviceId = c.q("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            c.status(400);
            return;
        }
        State.Session session = new State.Session(state.newToken(), user, deviceId);
        state.sessions.put(session.token, session);
        user.notifyToken = c.q("notify_token");
        JsonObject reply = new JsonObject();
        reply.addProperty(res.require("json_field_token"), session.token);
        reply.addProperty(res.require("json_field_accepted_gdpr"), user.acceptedGdpr);
        c.json(reply);
    }

    private void loginUpdate(Call c) throws Exception {
        State.Session session = c.q("auth_token") == null ? null : state.sessions.get(c.q("auth_token"));
        if (session == null || !session.deviceId.equals(c.q("device_id"))) {
            c.status(401);
            return;
        }
        session.user.notifyToken = c.q("notify_token");
        c.status(200);
    }

    /** Ends the token's session; a token the server no longer knows is signed out already (the app's forced sign-out). */
    private void logout(Call c) throws Exception {
        String token = c.header("Authorization");
        State.Session session = token == null ? null : state.sessions.get(token.trim());
        if (token == null || c.header("X-Device-ID") == null
                || session != null && !session.deviceId.equals(c.header("X-Device-ID"))) {
            c.status(401);
            return;
        }
        state.sessions.remove(token.trim());
        c.status(200);
    }

    // ---- registration and recovery

    private void registerUser(Call c) throws Exception {
        String name = c.q("name");
        String username = c.q("username");
        String password = c.q("password");
        String email = c.q("email");
        if (isBlank(name) || isBlank(username) || isBlank(password) || isBlank(email) || !email.contains("@")
                || !password.equals(c.q("password2")) || !email.equalsIgnoreCase(c.q("email2"))) {
            c.status(400);
            return;
        }
        if (state.userByName(username) != null) {
            c.status(430);
            return;
        }
        if (state.userByEmail(email) != null) {
            c.status(431);
            return;
        }
        if (score(password, new String[] {name, username, email}) < MIN_SCORE) {
            c.status(498);
            return;
        }
        State.User user = new State.User();
        user.id = state.newId();
        user.uuid = state.newUuid();
        user.name = name;
        user.username = username;
        user.password = password;
        user.email = email;
        user.timezone = c.q("timezone") != null ? c.q("timezone") : "UTC";
        user.plan = state.seed.plans.get(0).key;
        user.type = "owner";
        user.supported.putAll(state.users.get(0).supported);
        user.capabilities.putAll(state.users.get(0).capabilities);
        state.users.add(user);
        c.status(200);
    }

    private void usernameRemind(Call c) throws Exception {
        State.User user = state.userByEmail(base64(c.arg(2)));
        if (user == null) {
            c.status(404);
            return;
        }
        state.mail(user.email, "Your username is " + user.username);
        c.status(200);
    }

    private void passwordReset(Call c) throws Exception {
        State.User user = state.userByEmail(base64(c.arg(2)));
        if (user == null) {
            c.status(404);
            return;
        }
        user.resetCode = state.newCode();
        user.resetActivation = null;
        state.mail(user.email, "Your password reset code for " + user.username + " is " + user.resetCode);
        c.status(200);
    }

    private void passwordResetConfirm(Call c) throws Exception {
        State.User user = state.userByName(base64(c.arg(2)));
        if (user == null) {
            c.status(404);
            return;
        }
        if (user.resetCode == null || !user.resetCode.equals(c.arg(3))) {
            c.status(403);
            return;
        }
        user.resetCode = null;
        user.resetActivation = state.newToken();
        JsonObject reply = new JsonObject();
        reply.addProperty("activation", user.resetActivation);
        c.json(reply);
    }

    private void passwordResetSet(Call c) throws Exception {
        State.User user = state.userByName(base64(c.arg(2)));
        if (user == null) {
            c.status(404);
            return;
        }
        if (user.resetActivation == null || !user.resetActivation.equals(base64(c.arg(3)))) {
            c.status(403);
            return;
        }
        String password = base64(c.arg(4));
        if (isBlank(password) || !password.equals(base64(c.arg(5)))) {
            c.status(400);
            return;
        }
        if (score(password, new String[] {user.name, user.username, user.email}) < MIN_SCORE) {
            c.status(498);
            return;
        }
        user.password = password;
        user.resetActivation = null;
        state.endSessions(user);
        c.status(200);
    }

    private void passwordScore(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        if (!body.has("password") || !body.get("password").isJsonPrimitive()) {
            c.status(400);
            return;
        }
        String password = body.get("password").getAsString();
        String[] inputs = new String[0];
        if (body.has("user_input") && body.get("user_input").isJsonArray()) {
            JsonArray array = body.getAsJsonArray("user_input");
            inputs = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                inputs[i] = array.get(i).isJsonNull() ? "" : array.get(i).getAsString();
            }
        }
        int score = score(password, inputs);
        JsonObject reply = new JsonObject();
        // the app reads success as the verdict: false blocks the password with the message
        reply.addProperty("success", score >= MIN_SCORE);
        reply.addProperty("score", score);
        reply.addProperty("message", score >= MIN_SCORE ? "" : password.length() < 8
                ? "Use at least 8 characters" : "Mix upper and lower case letters, digits and symbols");
        c.json(reply);
    }

    /** 0..4: length and character classes; a password holding the user's own details scores at most 1. */
    static int score(String password, String[] userInputs) {
        int classes = 0;
        if (password.matches(".*[a-z].*")) classes++;
        if (password.matches(".*[A-Z].*")) classes++;
        if (password.matches(".*[0-9].*")) classes++;
        if (password.matches(".*[^a-zA-Z0-9].*")) classes++;
        int score = 0;
        if (password.length() >= 8) score++;
        if (password.length() >= 12) score++;
        if (password.length() >= 8 && classes >= 3) score++;
        if (password.length() >= 10 && classes == 4) score++;
        String lower = password.toLowerCase(Locale.ROOT);
        for (String input : userInputs) {
            if (input != null && input.length() >= 3 && lower.contains(input.toLowerCase(Locale.ROOT))) {
                score = Math.min(score, 1);
            }
        }
        return score;
    }

    // ---- the user

    private void userRecord(Call c) throws Exception {
        State.User u = c.user();
        State.Plan plan = state.plan(u.plan);
        JsonObject reply = new JsonObject();
        // the code reads these as strings
        reply.addProperty(res.require("json_field_system_status"), u.eventsEnabled ? "ENABLED" : "DISABLED");
        reply.addProperty(res.require("json_field_media_recycle"), "1");
        reply.addProperty(res.require("json_field_media_retention"), plan.key);
        reply.addProperty(res.require("json_field_sharded_user"), "0");
        reply.addProperty(res.require("json_field_storage_buffer"), u.storageBuffer);
        reply.addProperty(res.require("json_field_timezone"), u.timezone);
        reply.addProperty(res.require("json_field_email_opt_in"), u.emailOptIn ? "1" : "0");
        reply.addProperty(res.require("json_field_camera_limit"), String.valueOf(plan.cameraLimit));
        reply.addProperty(res.require("json_field_support_email"), state.seed.supportEmail);
        reply.addProperty(res.require("json_field_subuser_type"), u.type.toUpperCase(Locale.ROOT));
        reply.addProperty(res.require("json_field_user_name"), u.name);
        reply.addProperty(res.require("json_field_plan_key"), plan.key);
        reply.addProperty(res.require("json_field_user_username"), u.username);
        reply.addProperty(res.require("json_field_user_email"), u.email);
        for (Map.Entry<String, Integer> e : u.supported.entrySet()) {
            reply.addProperty(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : u.capabilities.entrySet()) {
            reply.addProperty(e.getKey(), e.getValue());
        }
        c.json(reply);
    }

    /** One setting of the user record per call, as a string (system status, storage buffer, opt-in, timezone). */
    private void modifyUser(Call c) throws Exception {
        State.User u = c.user();
        JsonObject body = c.jsonBody();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String value = e.getValue().getAsString();
            if (e.getKey().equals(res.require("json_field_system_status"))) {
                u.eventsEnabled = value.equals("ENABLED");
            } else if (e.getKey().equals(res.require("json_field_storage_buffer"))) {
                u.storageBuffer = value;
            } else if (e.getKey().equals(res.require("json_field_email_opt_in"))) {
                u.emailOptIn = value.equals("1");
            } else if (e.getKey().equals(res.require("json_field_timezone"))) {
                u.timezone = value;
            } else {
                c.status(400);
                return;
            }
        }
        c.json(new JsonObject());
    }

    /** The profile editor's fields (the confirmations are checked by the app before it sends). */
    private void editProfile(Call c) throws Exception {
        State.User u = c.user();
        JsonObject body = c.jsonBody();
        if (body.has("name")) {
            u.name = body.get("name").getAsString();
        }
        if (body.has("username")) {
            u.username = body.get("username").getAsString();
        }
        if (body.has("email")) {
            u.email = body.get("email").getAsString();
        }
        if (body.has("password")) {
            u.password = body.get("password").getAsString();
        }
        if (body.has("timezone")) {
            u.timezone = body.get("timezone").getAsString();
        }
        c.json(new JsonObject());
    }

    private void userId(Call c) throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", c.user().id);
        reply.addProperty("userUuid", c.user().uuid);
        c.json(reply);
    }

    /** The caller's own account (an account's id is its owner's user id). */
    private boolean ownAccount(Call c, String id) throws Exception {
        if (!c.user().id.equals(id)) {
            c.status(403);
            return false;
        }
        return true;
    }

    private void account(Call c) throws Exception {
        if (!ownAccount(c, c.arg(1))) {
            return;
        }
        State.User u = c.user();
        State.Plan plan = state.plan(u.plan);
        JsonObject retention = new JsonObject();
        retention.addProperty("duration", plan.duration);
        retention.addProperty("key", plan.key);
        JsonObject reply = new JsonObject();
        reply.addProperty("eventsEnabled", u.eventsEnabled);
        reply.addProperty("id", u.id);
        reply.addProperty("locale", "en_US");
        reply.add("mediaRetention", retention);
        reply.addProperty("planId", plan.key);
        reply.addProperty("providerId", 1);
        reply.add("resellerId", null);
        c.json(reply);
    }

    private void plan(Call c) throws Exception {
        if (!ownAccount(c, c.arg(1))) {
            return;
        }
        State.Plan plan = state.plan(c.arg(2));
        if (plan == null) {
            c.status(404);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", plan.key);
        reply.addProperty("nameKey", plan.nameKey);
        reply.addProperty("mediaRetentionDays", plan.mediaRetentionDays);
        c.json(reply);
    }

    private void features(Call c) throws Exception {
        if (!ownAccount(c, c.arg(1))) {
            return;
        }
        State.Plan plan = state.plan(c.user().plan);
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, Boolean> e : plan.features.entrySet()) {
            JsonObject feature = new JsonObject();
            feature.addProperty("name", e.getKey());
            feature.addProperty("enabled", e.getValue());
            feature.add("limit", null);
            reply.add(feature);
        }
        JsonObject cameras = new JsonObject();
        cameras.addProperty("name", "cameras");
        cameras.addProperty("enabled", true);
        cameras.addProperty("limit", plan.cameraLimit);
        reply.add(cameras);
        c.json(reply);
    }

    /** Add-ons are purchases: the user has bought none (a test alone may provision some), and each camera that has one consumes one. */
    private void addons(Call c) throws Exception {
        if (!ownAccount(c, c.arg(1))) {
            return;
        }
        JsonArray reply = new JsonArray();
        for (String type : new String[] {"Ai", "Uhd"}) {
            JsonObject addon = new JsonObject();
            addon.addProperty("type", type);
            addon.addProperty("consumed", state.camerasOf(c.user()).stream().filter(cam -> cam.addons.contains(type)).count());
            addon.addProperty("provisioned", c.user().provisionedAddons.getOrDefault(type, 0));
            reply.add(addon);
        }
        c.json(reply);
    }

    private void acl(Call c) throws Exception {
        State.User u = c.user();
        if (!u.uuid.equals(c.arg(1))) {
            c.status(403);
            return;
        }
        boolean owner = u.type.equals("owner");
        JsonArray groups = new JsonArray();
        for (State.Group g : state.groups) {
            if (g.account.equals(u.id)) {
                JsonObject group = new JsonObject();
                group.addProperty("id", g.id);
                group.addProperty("name", g.name);
                groups.add(group);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", u.type);
        reply.addProperty("userType", u.type);
        reply.addProperty("download", !u.type.equals("limited"));
        reply.addProperty("playback", true);
        reply.addProperty("ptz", !u.type.equals("limited"));
        reply.addProperty("delete", owner);
        reply.add("groups", groups);
        c.json(reply);
    }

    private void deleteUser(Call c) throws Exception {
        if (!ownAccount(c, c.arg(1))) {
            return;
        }
        if (!c.user().type.equals("owner")) {
            c.status(403);
            return;
        }
        state.deleteUser(c.user());
        c.status(200);
    }

    /** Body {data: {username, name, email, appDescription, feedback}, version}: mailed to the support address. */
    private void feedback(Call c) throws Exception {
        JsonObject body = c.jsonBody();
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        String text = data.has("feedback") ? data.get("feedback").getAsString() : null;
        if (isBlank(text)) {
            c.status(400);
            return;
        }
        state.mail(state.seed.supportEmail, "Feedback from " + c.user().username + " (" + c.user().email + "): " + text);
        c.status(200);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The app sends these values as URL-encoded Base64 (with line breaks). */
    private static String base64(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
