/*
 * Stand-in for the account server: a small HTTP server on 127.0.0.1 (ephemeral port) that answers the paths the
 * project's Retrofit interfaces declare, with the envelope NetServerErrorChecker reads. Clients reach it as the JVM's
 * HTTP proxy (http.proxyHost/http.proxyPort, set by start()), so the hosts http://api-test.example and
 * http://test-sdk-api.example both land here. Users, tokens and bindings live in memory; the served config comes from
 * server-config.json beside this class ({"<clientId>": ServerConfig}).
 */
package com.xd.cn.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    private static final String[] TYPE_NAMES = {"", "TapTap", "Guest", "Apple"};

    private static class User {
        String id;
        String name;
    }

    private static class Session {
        User user;
        String macKey;
        int loginType;
    }

    private final HttpServer server;
    private final JsonObject configs;
    private final Map<String, User> bindings = new HashMap<>(); // "<loginType>:<token>" -> user
    private final Map<String, Session> sessions = new HashMap<>(); // kid -> session
    private int nextId = 10001;
    /** Test control: while set, session-token requests answer this error. */
    public volatile String sessionTokenError;

    private AccountServer() throws IOException {
        try (InputStream in = AccountServer.class.getResourceAsStream("server-config.json")) {
            configs = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static AccountServer start() {
        try {
            AccountServer s = new AccountServer();
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        JsonObject envelope = answer(ex, ex.getRequestMethod() + " " + uri.getPath(), parseQuery(uri.getRawQuery()));
        if (envelope == null) {
            send(ex, 404, "text/plain", "not found");
        } else {
            send(ex, 200, "application/json; charset=utf-8", envelope.toString());
        }
    }

    /** The envelope for that route, null for an unknown route. */
    private JsonObject answer(HttpExchange ex, String route, Map<String, String> query) throws IOException {
        if (route.equals("GET /api/init/v1/config")) {
            JsonObject config = config(query.get("clientId"));
            return config == null ? error(404, "unknown client") : ok(config);
        }
        if (route.equals("POST /api/login/v1/union")) {
            JsonObject token = JsonParser.parseString(readBody(ex)).getAsJsonObject();
            return signIn(token.get("loginType").getAsInt(), string(token, "token"));
        }
        if (!route.contains(" /api/account/v1/")) {
            return null;
        }
        Session session = authorize(ex);
        if (session == null) {
            return error(401, "unauthorized");
        }
        User user = session.user;
        switch (route) {
            case "GET /api/account/v1/info":
                return ok(obj("id", user.id, "name", user.name, "loginTypeValue", session.loginType));
            case "GET /api/account/v1/session-token":
                return sessionTokenError != null ? error(500, sessionTokenError) : ok(obj("sessionToken", randomHex()));
            case "GET /api/account/v1/bind/list": {
                JsonObject config = config(query.get("clientId"));
                if (config == null) {
                    return error(404, "unknown client");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : config.getAsJsonArray("bindEntriesConfig")) {
                    String entryName = e.getAsJsonObject().get("entryName").getAsString();
                    int type = Arrays.asList(TYPE_NAMES).indexOf(entryName);
                    list.add(obj("loginType", type, "loginName", entryName, "status", boundKey(user, type + ":") != null ? 1 : 0));
                }
                return ok(list);
            }
            case "POST /api/account/v1/bind": {
                JsonObject token = JsonParser.parseString(readBody(ex)).getAsJsonObject();
                String key = token.get("loginType").getAsInt() + ":" + string(token, "token");
                User owner = bindings.get(key);
                if (owner != null && owner != user) {
                    return error(409, "already bound");
                }
                bindings.put(key, user);
                return ok(new JsonObject());
            }
            case "POST /api/account/v1/unbind": {
                String key;
                while ((key = boundKey(user, query.get("loginType") + ":")) != null) {
                    bindings.remove(key);
                }
                return ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    /** The user's binding whose key starts with that "<loginType>:" prefix, or null. */
    private String boundKey(User user, String prefix) {
        for (Map.Entry<String, User> binding : bindings.entrySet()) {
            if (binding.getValue() == user && binding.getKey().startsWith(prefix)) {
                return binding.getKey();
            }
        }
        return null;
    }

    private JsonObject signIn(int loginType, String token) {
        if (token == null || token.isEmpty()) {
            return error(401, "invalid token");
        }
        String key = loginType + ":" + token;
        User user = bindings.get(key);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextId++);
            user.name = typeName(loginType) + " " + user.id;
            bindings.put(key, user);
        }
        Session session = new Session();
        session.user = user;
        session.macKey = randomHex();
        session.loginType = loginType;
        String kid = randomHex();
        sessions.put(kid, session);
        return ok(obj("kid", kid, "macKey", session.macKey));
    }

    /** Checks `Authorization: MAC id="..",ts="..",nonce="..",mac=".."`; null when missing or wrong. */
    private Session authorize(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("MAC ")) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        for (String part : header.substring(4).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
            }
        }
        Session session = p.get("id") == null ? null : sessions.get(p.get("id"));
        if (session == null) {
            return null;
        }
        String[] hostPort = ex.getRequestHeaders().getFirst("Host").split(":");
        String pathWithQuery = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        String text = p.get("ts") + "\n" + p.get("nonce") + "\n" + ex.getRequestMethod() + "\n" + pathWithQuery + "\n"
                + hostPort[0] + "\n" + (hostPort.length > 1 ? hostPort[1] : "80") + "\n\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(session.macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(p.get("mac")) ? session : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The config of that client, or null. */
    private JsonObject config(String clientId) {
        return configs.has(clientId) ? configs.getAsJsonObject(clientId) : null;
    }

    private static String typeName(int type) {
        return type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "Default";
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.add((String) namesAndValues[i], new Gson().toJsonTree(namesAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = error(200, "");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nv = pair.split("=", 2);
            map.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
        }
        return map;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
