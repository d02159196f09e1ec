/*
 * Stand-in for the app's own servers, for local runs and tests (not the real service).
 * One HTTP server on 127.0.0.1 answers every base the app's Environment names, each under its
 * own path: /core (REST), /graphql, /play, /license, /holds, /binge, /gateway, /analytics,
 * /hootie and /dash/. Start it with main (see README.md) or in-process with start(port).
 */
package com.soldavo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The bases, as paths under the server root; the app's base URLs point at these. */
    public static final List<String> BASES = List.of("/core", "/graphql", "/play", "/license", "/holds", "/binge",
            "/gateway", "/analytics", "/hootie", "/dash");

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpServer server;
    private static ExecutorService pool;
    private static Store store;
    private static boolean log;

    private StubServer() { }

    /** Starts a fresh server (new, seeded state) on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        Rest rest = new Rest(store);
        Gql gql = new Gql(store);
        Media media = new Media(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String base : BASES) {
            server.createContext(base, ex -> serve(ex, base, rest, gql, media));
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server started by start, if any. */
    public static synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; pool = null; }
    }

    /** The root URL of the running server, e.g. http://127.0.0.1:8080; each base is this plus its path. */
    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server kept of the requests it only records (error reports and feedback, download counts, mails), oldest first: each {path, body, at} as JSON. */
    public static synchronized List<String> received() {
        List<String> out = new ArrayList<>();
        if (store != null) synchronized (store) { for (JsonObject o : store.received) out.add(o.toString()); }
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        log = true;
        int bound = start(port);
        System.out.println("Stand-in server for local runs and tests at http://127.0.0.1:" + bound + " (bases " + BASES + "); Ctrl-C stops it.");
    }

    private static void serve(HttpExchange ex, String base, Rest rest, Gql gql, Media media) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex, base);
            synchronized (store) {
                store.tick();
                call.resolvePatron(store);
                switch (base) {
                    case "/graphql": case "/hootie": reply = gql.handle(call); break;
                    case "/dash": reply = media.handle(call); break;
                    default: reply = rest.handle(call);
                }
            }
        } catch (Store.Fail f) {
            reply = Reply.error(f.status, f.getMessage(), f.action, f.reason);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "The stand-in server failed: " + e, null, null);
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        boolean empty = reply.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        ex.close();
    }

    /** One request: method, path below the base, query and form parameters, body, and the signed-in patron. */
    static final class Call {
        final String method, base, path, body, root;
        final List<String> seg;
        final Map<String, String> params = new LinkedHashMap<>();
        final HttpExchange ex;
        Store.Patron patron;
        String token;

        Call(HttpExchange ex, String base) throws IOException {
            this.ex = ex; this.base = base;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath().substring(base.length());
            path = p.isEmpty() ? "/" : p;
            List<String> s = new ArrayList<>();
            for (String part : path.split("/")) if (!part.isEmpty()) s.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
            seg = s;
            parse(ex.getRequestURI().getRawQuery());
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
            String host = header("Host");
            root = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        void resolvePatron(Store st) {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return;
            token = auth.substring(7).trim();
            patron = st.patronFor(token, header("patron-id"));
            if (patron == null) throw new Store.Fail(401, "Your session has ended. Please sign in again.");
        }

        Store.Patron requirePatron() {
            if (patron == null) throw new Store.Fail(401, "Please sign in first.");
            return patron;
        }

        JsonObject json() {
            if (body.isBlank()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A value from the JSON body or, failing that, the form or query. */
        String value(String name) {
            if (body.trim().startsWith("{")) {
                JsonObject o = json();
                if (o.has(name) && !o.get(name).isJsonNull()) return o.get(name).getAsString();
            }
            return params.get(name);
        }

        boolean is(String m, String... pattern) {
            if (!method.equals(m) || seg.size() != pattern.length) return false;
            for (int i = 0; i < pattern.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) return false;
            return true;
        }

        long num(int i) {
            try { return Long.parseLong(seg.get(i)); } catch (NumberFormatException e) { throw new Store.Fail(400, "Not a number: " + seg.get(i)); }
        }

        @Override public String toString() { return method + " " + base + path + " " + Arrays.toString(seg.toArray()); }
    }

    /** What goes back: status, content type, body and extra headers. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
        static Reply ok(Object value) { return json(200, value); }
        static Reply text(String text) { return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
        static Reply html(String text) { return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
        static Reply none() { return new Reply(204, "text/plain", new byte[0]); }

        /** The error body every parser of the app can read: message, error.action, reason and errors[0]. */
        static Reply error(int status, String message, String action, String reason) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("message", message);
            if (reason != null) body.put("reason", reason);
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("message", message);
            if (action != null) error.put("action", action);
            body.put("error", error);
            body.put("errors", List.of(Map.of("message", message, "extensions", Map.of("code", action != null ? action : reason != null ? reason : "HTTP_" + status))));
            return json(status, body);
        }
    }
}
