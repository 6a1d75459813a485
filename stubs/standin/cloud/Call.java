/*
 * Part of the cloud API stand-in (see CloudStandIn): one request as a handler sees it (method,
 * path arguments, query, body, the signed-in session) and the ways to answer it.
 */
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

final class Call {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final HttpExchange exchange;
    final String method;
    /** Path and query arguments by their number in the URL template (%2$s is 2), or {name} order (1, 2, ...). */
    final Map<Integer, String> args = new LinkedHashMap<>();
    /** What follows the template's path (the code appends ids or file names to some templates). */
    String rest = "";
    final Map<String, List<String>> query = new LinkedHashMap<>();
    private byte[] body;
    /** The session of the token that the request carries, once the route's auth check passed. */
    State.Session session;
    boolean answered;

    Call(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String arg(int n) {
        return args.get(n);
    }

    /** First value of a query parameter, or null. */
    String q(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> qAll(String name) {
        List<String> values = query.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    State.User user() {
        return session.user;
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    /** The request body as a JSON object; an empty object when there is none or it is not an object. */
    JsonObject jsonBody() throws IOException {
        String text = new String(body(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    void json(int status, JsonElement reply) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    void json(JsonElement reply) throws IOException {
        json(200, reply);
    }

    /** A status with an empty JSON object, which the app's parsers accept where they read the body. */
    void status(int status) throws IOException {
        json(status, new JsonObject());
    }

    /** Writes a streamed reply's body (a live stream runs until the client leaves). */
    interface Streamer {
        void write(OutputStream out) throws Exception;
    }

    /** The streamed body to write once the state is let go; null for other replies. */
    Streamer streamer;

    /** Answers 200 with a body of unknown length that streamer writes after the handler returns. */
    void stream(String contentType, Streamer streamer) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, 0);
        this.streamer = streamer;
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
