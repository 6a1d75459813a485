/*
 * Stand-in for the cloud API that the app calls (the service's servers can't be had here).
 * A small HTTPS server on the JDK's com.sun.net.httpserver that keeps its state in memory,
 * seeded from seed.json beside this file, and answers each call from that state and the request.
 * The app's URLs stay as written: the JVM that runs the app maps the code's API host names to
 * 127.0.0.1 (-Djdk.net.hosts.file=stubs/standin/cloud/hosts) and trusts the stand-in's
 * self-signed certificate (-Djavax.net.ssl.trustStore=target/standin-trust.p12, made by the build).
 * Paths and JSON field names are the code's; those that the code takes from string resources
 * (api_url_*, json_field_*) are read from src/main/res at start.
 *
 * In-process: CloudStandIn.start() / stop(). Alone: main() (see README).
 * Settings (system properties, defaults relative to the project folder):
 *   standin.res (src/main/res), standin.seed (stubs/standin/cloud/seed.json),
 *   standin.keystore (target/standin-tls.p12), standin.port (443).
 */
package standin.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class CloudStandIn {
    static final String STORE_PASSWORD = "standin";
    private static final String RUNNING = "standin.cloud.running";
    private static final String OUTBOX = "standin.cloud.outbox";

    private static CloudStandIn running;

    final ResValues res;
    final State state;
    final Router router;
    private final HttpsServer server;
    private final ExecutorService executor;

    private CloudStandIn() throws Exception {
        res = new ResValues(new File(System.getProperty("standin.res", "src/main/res")));
        state = new State(seedFile());
        router = new Router(res);
        // one handler per endpoint family
        new AccountApi(this).register(router);
        new CameraApi(this).register(router);
        new MediaApi(this).register(router);
        new SettingsApi(this).register(router);
        new CatalogueApi(this).register(router);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-tls.p12"))) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("standin.port", "443"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /**
     * Starts the stand-in in this JVM, once: a copy of this class in another class loader (a
     * Robolectric sandbox) finds the one already serving and leaves it be.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperties().get(RUNNING) == null) {
            CloudStandIn standIn = new CloudStandIn();
            standIn.server.start();
            running = standIn;
            System.getProperties().put(RUNNING, standIn);
            System.getProperties().put(OUTBOX, standIn.state.outbox);
        }
    }

    /** Stops the stand-in if this copy of the class started it. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            System.getProperties().remove(RUNNING);
            System.getProperties().remove(OUTBOX);
            running = null;
        }
    }

    /** The current one-time code of a seeded user that must give one (for tests and the start). */
    public static String oneTimeCode(String username) throws Exception {
        State.User user = new State(seedFile()).userByName(username);
        return State.oneTimeCode(user.mfaSecret, System.currentTimeMillis());
    }

    /**
     * The text last "mailed" to an address (password-reset code, username reminder), or null; for
     * tests and the start. The outbox is a JDK list in the system properties, so a copy of this
     * class in another class loader reads the serving one's.
     */
    @SuppressWarnings("unchecked")
    public static String lastMail(String address) {
        List<String[]> outbox = (List<String[]>) System.getProperties().get(OUTBOX);
        String text = null;
        if (outbox != null) {
            synchronized (outbox) {
                for (String[] mail : outbox) {
                    if (mail[0].equalsIgnoreCase(address)) {
                        text = mail[1];
                    }
                }
            }
        }
        return text;
    }

    private static File seedFile() {
        return new File(System.getProperty("standin.seed", "stubs/standin/cloud/seed.json"));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("cloud stand-in: listening on https://127.0.0.1:"
                + running.server.getAddress().getPort() + " for " + running.res.get("api_url_host_name"));
        Thread.currentThread().join();
    }

    private void dispatch(HttpExchange exchange) {
        Call call = new Call(exchange);
        try {
            Router.Route route = router.match(call);
            if (route == null) {
                call.status(404);
                return;
            }
            synchronized (state) {
                if (authorize(call, route.auth)) {
                    route.handler.handle(call);
                } else {
                    call.status(401);
                }
            }
            if (!call.answered) {
                call.status(500);
            }
            if (call.streamer != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    call.streamer.write(out);
                } catch (IOException | InterruptedException e) {
                    // the client went away, or the stand-in stops
                }
            }
        } catch (Exception e) {
            System.err.println("cloud stand-in: " + call.method + " " + exchange.getRequestURI().getPath() + ": " + e);
            try {
                if (!call.answered) {
                    call.status(500);
                }
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            System.out.println("cloud stand-in: " + call.method + " " + exchange.getRequestURI().getPath() + " -> "
                    + exchange.getResponseCode());
            exchange.close();
        }
    }

    /** Finds the call's session; false when the route needs one and the request lacks a valid token or device id. */
    private boolean authorize(Call call, Router.Auth auth) {
        if (auth == Router.Auth.NONE) {
            return true;
        }
        String authorization = call.header("Authorization");
        if (authorization == null) {
            return false;
        }
        String token = authorization;
        if (auth == Router.Auth.BEARER) {
            if (!authorization.startsWith("Bearer ")) {
                return false;
            }
            token = authorization.substring("Bearer ".length()).trim();
        }
        State.Session session = state.sessions.get(token);
        if (session == null) {
            return false;
        }
        // the header is X-Device-ID in the legacy calls and X-Device-Id in some v1 calls
        String deviceId = call.header("X-Device-ID");
        if (deviceId == null && auth == Router.Auth.TOKEN_AND_DEVICE) {
            return false;
        }
        if (deviceId != null && !deviceId.equals(session.deviceId)) {
            return false;
        }
        call.session = session;
        return true;
    }
}
