/*
 * Part of the camera stand-in (see CameraStandIn): HTTP Digest authentication (MD5, qop auth) as
 * a camera asks for it of the requests to its admin paths.
 */
package standin.camera;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Checks a request's Authorization header in this realm: its name=value pairs are parsed, and the
 * username, the realm and a nonce this instance issued must match before the MD5 response is
 * recomputed, with or without qop. Any mismatch sends a 401 with a fresh nonce, which stays
 * accepted afterwards.
 */
final class Digest {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final String realm;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();

    Digest(String realm) {
        this.realm = realm;
    }

    /**
     * True when the request answers one of this realm's challenges with the user and password;
     * else a 401 with a new challenge is sent and false returned.
     */
    boolean check(HttpExchange exchange, String user, String password) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Digest ")) {
            Map<String, String> p = new HashMap<>();
            Matcher m = PARAM.matcher(header.substring("Digest ".length()));
            while (m.find()) {
                p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (user.equals(p.get("username")) && realm.equals(p.get("realm")) && nonces.contains(p.get("nonce"))) {
                String ha1 = md5(user + ":" + realm + ":" + password);
                String ha2 = md5(exchange.getRequestMethod() + ":" + p.get("uri"));
                String expected = p.get("qop") == null ? md5(ha1 + ":" + p.get("nonce") + ":" + ha2)
                        : md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
                if (expected.equals(p.get("response"))) {
                    return true;
                }
            }
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(nonce);
        exchange.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + realm + "\", qop=\"auth\", nonce=\"" + nonce + "\"");
        exchange.sendResponseHeaders(401, -1);
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
