/*
 * Part of the cloud API stand-in (see CloudStandIn): the routes. A route comes either from one of
 * the app's URL template resources (https://%1$s/path/%2$s/?key=%3$s: the host part is dropped,
 * %N$s/%N$d become path wildcards or query parameters, and for a folder template whatever the
 * code appends to the path is kept as Call.rest), or from a fixed path as the code writes it (/v1/users/{id}/cameras).
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Router {
    enum Auth {
        /** No token. */
        NONE,
        /** The legacy calls: the raw token in Authorization and the device id in X-Device-ID, both required. */
        TOKEN_AND_DEVICE,
        /** The v1 calls: "Bearer <token>"; a device id header, where the code sends one, must match. */
        BEARER
    }

    interface Handler {
        void handle(Call call) throws Exception;
    }

    static final class Route {
        final String method;
        final Pattern path;
        final int literalLength;
        final int[] pathArgs;
        final Map<String, Integer> queryArgs;
        final Auth auth;
        final Handler handler;
        final String name;

        Route(String method, Pattern path, int literalLength, int[] pathArgs, Map<String, Integer> queryArgs,
              Auth auth, Handler handler, String name) {
            this.method = method;
            this.path = path;
            this.literalLength = literalLength;
            this.pathArgs = pathArgs;
            this.queryArgs = queryArgs;
            this.auth = auth;
            this.handler = handler;
            this.name = name;
        }
    }

    private static final Pattern ARG = Pattern.compile("%(\\d+)\\$([sd])");
    private static final Pattern NAMED = Pattern.compile("\\{[^}/]+\\}");

    private final List<Route> routes = new ArrayList<>();
    private final ResValues res;

    Router(ResValues res) {
        this.res = res;
    }

    /** A route from the URL template that the string resource templateName holds. */
    void res(String method, String templateName, Auth auth, Handler handler) {
        res(method, templateName, false, auth, handler);
    }

    /** A route for the files (or ids) that the code appends to the template's path (Call.rest). */
    void resFolder(String method, String templateName, Auth auth, Handler handler) {
        res(method, templateName, true, auth, handler);
    }

    private void res(String method, String templateName, boolean folder, Auth auth, Handler handler) {
        String template = res.get(templateName);
        if (template == null) {
            System.err.println("cloud stand-in: src/main/res has no " + templateName + "; that call is not served");
            return;
        }
        Matcher host = Pattern.compile("^[a-zA-Z]+://%1\\$s(:\\d+)?").matcher(template);
        if (!host.find()) {
            System.err.println("cloud stand-in: " + templateName + " does not start with a scheme and %1$s; not served");
            return;
        }
        String rest = template.substring(host.end());
        int q = rest.indexOf('?');
        String pathPart = q < 0 ? rest : rest.substring(0, q);
        String queryPart = q < 0 ? "" : rest.substring(q + 1);
        if (!pathPart.startsWith("/")) {
            pathPart = "/" + pathPart;
        }

        StringBuilder regex = new StringBuilder();
        List<Integer> pathArgs = new ArrayList<>();
        Matcher m = ARG.matcher(pathPart);
        int last = 0;
        int literal = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pathPart.substring(last, m.start())));
            literal += m.start() - last;
            regex.append(m.group(2).equals("d") ? "(-?\\d+)" : "([^/]*)");
            pathArgs.add(Integer.valueOf(m.group(1)));
            last = m.end();
        }
        regex.append(Pattern.quote(pathPart.substring(last)));
        literal += pathPart.length() - last;
        // what the code appends to the template (an id, a file name)
        regex.append(folder ? "(.*)" : "()");

        Map<String, Integer> queryArgs = new HashMap<>();
        for (String pair : queryPart.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                Matcher a = ARG.matcher(pair.substring(eq + 1));
                if (a.matches()) {
                    queryArgs.put(pair.substring(0, eq), Integer.valueOf(a.group(1)));
                }
            }
        }
        add(new Route(method, Pattern.compile(regex.toString()), literal,
                pathArgs.stream().mapToInt(Integer::intValue).toArray(), queryArgs, auth, handler, templateName));
    }

    /** A route for a path as the code writes it; {name} parts are arguments 1, 2, ... in order. */
    void path(String method, String path, Auth auth, Handler handler) {
        StringBuilder regex = new StringBuilder();
        Matcher m = NAMED.matcher(path);
        int last = 0;
        int count = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            count++;
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        int[] args = new int[count];
        for (int i = 0; i < count; i++) {
            args[i] = i + 1;
        }
        add(new Route(method, Pattern.compile(regex.toString() + "()"), path.length(), args, new HashMap<>(),
                auth, handler, method + " " + path));
    }

    private void add(Route route) {
        routes.add(route);
        // the most specific template wins where one template's path begins another's
        routes.sort(Comparator.comparingInt((Route r) -> -r.literalLength));
    }

    /** The route for this call, with the call's arguments filled in; null when none matches. */
    Route match(Call call) {
        String rawPath = call.exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            if (!route.method.equals(call.method)) {
                continue;
            }
            Matcher m = route.path.matcher(rawPath);
            if (!m.matches()) {
                continue;
            }
            for (int i = 0; i < route.pathArgs.length; i++) {
                call.args.put(route.pathArgs[i], Call.decode(m.group(i + 1)));
            }
            String rest = m.group(route.pathArgs.length + 1);
            call.rest = rest == null ? "" : Call.decode(rest);
            for (Map.Entry<String, Integer> e : route.queryArgs.entrySet()) {
                call.args.put(e.getValue(), call.q(e.getKey()));
            }
            return route;
        }
        return null;
    }
}
