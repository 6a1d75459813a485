package standin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The account calls as the app sends them (its URL templates, headers and host names; the JVM
 * resolves and trusts the stand-in through the pom's jvm.args).
 */
public class CloudStandInTest {
    /** UtilsMethod.BASE_URL for the production api_url_host_name. */
    private static final String V1 = "https://api.stream-service.example/v1/";
    private static final String DEVICE = "device-under-test";
    private static ResValues res;

    private int status;
    private JsonElement reply;

    @BeforeClass
    public static void startStandIn() throws Exception {
        CloudStandIn.start();
        res = new ResValues(new File(System.getProperty("standin.res", "src/main/res")));
    }

    @AfterClass
    public static void stopStandIn() {
        CloudStandIn.stop();
    }

    private String legacy(String template, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = res.require("api_url_host_name");
        System.arraycopy(args, 0, all, 1, args.length);
        return String.format(res.require(template), all);
    }

    private void call(String method, String url, String authorization, String deviceId, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (authorization != null) {
            c.addRequestProperty("Authorization", authorization);
        }
        if (deviceId != null) {
            c.addRequestProperty("X-Device-ID", deviceId);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** LoginTask's request; returns the token, or null. */
    private String login(String username, String password, String secretKey) throws Exception {
        String params = "&username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")
                + (secretKey == null ? "" : "&secretkey=" + secretKey)
                + "&notify_token=push&app_descr=test&device_id=" + DEVICE + "&device_os=android";
        call("GET", legacy("api_url_login") + params, null, null, null);
        JsonElement token = status == 200 ? reply.getAsJsonObject().get(res.require("json_field_token")) : null;
        return token == null ? null : token.getAsString();
    }

    @Test
    public void signInChecksThePasswordAndTheTokenOpensTheUserUntilSignOut() throws Exception {
        assertNull(login("demo", "wrong-password", null));
        assertEquals(401, status);

        String token = login("demo", "Camera-Demo-2024", null);
        assertNotNull(token);
        call("GET", legacy("api_url_users"), token, DEVICE, null);
        assertEquals(200, status);
        assertEquals("demo", reply.getAsJsonObject().get(res.require("json_field_user_username")).getAsString());

        call("GET", legacy("api_url_users"), null, null, null);
        assertEquals(401, status);
        call("GET", legacy("api_url_users"), token, "another-device", null);
        assertEquals(401, status);

        call("DELETE", legacy("api_url_logout"), token, DEVICE, null);
        assertEquals(200, status);
        call("GET", legacy("api_url_users"), token, DEVICE, null);
        assertEquals(401, status);
    }

    @Test
    public void userWithOneTimeCodeMustGiveIt() throws Exception {
        assertNull(login("mfa-demo", "Camera-Mfa-2024", ""));
        assertEquals(200, status);
        assertTrue(reply.getAsJsonObject().has("data"));
        String code = CloudStandIn.oneTimeCode("mfa-demo");
        String wrong = String.format("%06d", (Integer.parseInt(code) + 500000) % 1000000);
        assertNull(login("mfa-demo", "Camera-Mfa-2024", wrong));
        assertEquals(401, status);
        assertNotNull(login("mfa-demo", "Camera-Mfa-2024", code));
    }

    @Test
    public void gridCallsNeedTheBearerTokenAndGroupsChangeWithEdits() throws Exception {
        String bearer = "Bearer " + login("demo", "Camera-Demo-2024", null);
        call("GET", V1 + "authorizeV2", null, DEVICE, null);
        assertEquals(401, status);
        call("GET", V1 + "authorizeV2", bearer, DEVICE, null);
        String userId = reply.getAsJsonObject().get("userId").getAsString();
        call("GET", V1 + "users/" + userId + "/cameras?page_size=10000", bearer, DEVICE, null);
        assertTrue(reply.getAsJsonArray().size() >= 3);

        String groups = V1 + "accounts/" + userId + "/groups";
        call("POST", groups, bearer, null, "{\"name\":\"Driveway\"}");
        int id = reply.getAsJsonObject().get("id").getAsInt();
        call("GET", groups, bearer, null, null);
        assertTrue(names(reply.getAsJsonArray()).contains("Driveway"));
        call("DELETE", groups + "/" + id, bearer, null, null);
        assertEquals(200, status);
        call("GET", groups, bearer, null, null);
        assertFalse(names(reply.getAsJsonArray()).contains("Driveway"));
    }

    private static String names(JsonArray array) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : array) {
            s.append(((JsonObject) e).get("name").getAsString()).append('\n');
        }
        return s.toString();
    }
}
