/*
 * Stand-in for the app's backend (the server behind /API/MembersHandler.ashx and /api/...), which
 * is not available here. It runs in-process (JDK HttpServer) for the tests and the start command,
 * keeps its state in memory, seeded from seed.json, and computes each answer from the request and
 * that state, in the envelope DataParser reads: {"Result":{"Status":..,"Msg":..,"Data":..,"Total":..}}.
 * Each area registers its actions in its own *Actions class.
 */
package com.valsadex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A failed action: answered with Status false and this message. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    public interface Action {
        /** @return the fields of the Result object besides Status (Msg, Data, Total, ...) */
        JSONObject handle(Request request) throws Fail, JSONException;
    }

    public static final String NOT_LOGGED_IN = "请先登录!";

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Action> apis = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    public final State state;

    public StubServer(int port) throws IOException {
        state = new State(seed());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        AccountActions.register(this);
        HomeActions.register(this);
        MemberActions.register(this);
        WalletActions.register(this);
        ShareOrderActions.register(this);
        ShareActions.register(this);
        CircleActions.register(this);
        SupplierActions.register(this);
        InquiryActions.register(this);
        SecondHandCarActions.register(this);
        RepairActions.register(this);
        ShopActions.register(this);
        LookupActions.register(this);
    }

    /** Starts on a free port and points the app at it (system property app.server). */
    public static StubServer startForApp() throws IOException {
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty("app.server", server.baseUrl());
        return server;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers an action of /API/MembersHandler.ashx (dispatched on its "action" parameter). */
    public void on(String action, Action handler) {
        actions.put(action.toLowerCase(), handler);
    }

    /** Registers a REST call such as /api/SubUser/getSubUsers. */
    public void onApi(String path, Action handler) {
        apis.put(path.toLowerCase(), handler);
    }

    /** The URL of a seeded picture: a placeholder that this server draws for the name. */
    public String imageUrl(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl() + "/img/" + name + ".png";
    }

    /** Keeps an uploaded file and returns the URL that serves it. */
    public String keepUpload(String fileName, byte[] data) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String path;
        synchronized (uploads) {
            path = "/upload/" + (uploads.size() + 1) + ext;
            uploads.put(path, data);
        }
        return baseUrl() + path;
    }

    private static JSONObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            return new JSONObject(new String(read(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/upload/")) {
                byte[] data;
                synchronized (uploads) {
                    data = uploads.get(path);
                }
                if (data == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", data);
                }
                return;
            }
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", state.placeholderImage(path.substring(5)));
                return;
            }
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            Action action;
            if (path.equalsIgnoreCase("/API/MembersHandler.ashx")) {
                action = actions.get(request.param("action").toLowerCase());
            } else if (path.equalsIgnoreCase("/VerifyCodeImage_New.aspx")) {
                send(exchange, 200, "text/plain", state.newCaptchaImage().getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                action = apis.get(path.toLowerCase());
            }
            if (action == null) {
                send(exchange, 404, "text/plain", ("no such action: " + request.uri).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject result;
            try {
                result = action.handle(request);
                result.put("Status", true);
                if (!result.has("Msg")) {
                    result.put("Msg", "操作成功");
                }
            } catch (Fail fail) {
                result = new JSONObject().put("Status", false).put("Msg", fail.getMessage());
            }
            String body = new JSONObject().put("Result", result).toString().replaceAll(DECIMAL_PATTERN, "$1");
            send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: query, form or multipart parameters, uploaded files and the session. */
    public class Request {
        public final String uri;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        private final String cookieSession;

        Request(HttpExchange exchange, byte[] body) {
            uri = exchange.getRequestURI().toString();
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            cookieSession = cookie != null && cookie.startsWith("SessionId=") ? cookie.substring(10) : null;
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                String name = between(headers, "name=\"", "\"");
                String fileName = headers.contains("filename=\"") ? between(headers, "filename=\"", "\"") : null;
                if (fileName != null) {
                    files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private String between(String text, String start, String end) {
            int from = text.indexOf(start) + start.length();
            return text.substring(from, text.indexOf(end, from));
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int defaultValue) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        /** The parameter, or Fail with the message when it is empty. */
        public String required(String name, String message) throws Fail {
            String value = param(name).trim();
            if (value.isEmpty()) {
                throw new Fail(message);
            }
            return value;
        }

        /** The logged-in user, from the SessionId parameter or cookie; Fail "请先登录!" otherwise. */
        public JSONObject user() throws Fail {
            String session = param("SessionId");
            if (session.isEmpty() && cookieSession != null) {
                session = cookieSession;
            }
            JSONObject user = state.userBySession(session);
            if (user == null) {
                throw new Fail(NOT_LOGGED_IN);
            }
            return user;
        }
    }

    private static final String DECIMAL_MARK = "\u0000decimal:";
    private static final String DECIMAL_PATTERN = "\"\\\\u0000decimal:(-?[0-9]+\\.[0-9]+)\"";

    /**
     * A decimal that reaches the app as a JSON decimal even when whole (120.00), as the models'
     * double setters need; org.json would write 120.0 as 120.
     */
    public static String decimal(double value) {
        return DECIMAL_MARK + String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** Reads back a value stored with decimal() (or a plain number). */
    public static double decimalValue(Object value) {
        String text = String.valueOf(value);
        return Double.parseDouble(text.startsWith(DECIMAL_MARK) ? text.substring(DECIMAL_MARK.length()) : text);
    }

    /** Builds a Result with Data and Total for one page (1-based) of a list. */
    public static JSONObject page(JSONArray all, int page, int size) throws JSONException {
        JSONArray data = new JSONArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            data.put(all.get(i));
        }
        return new JSONObject().put("Data", data).put("Total", all.length());
    }
}
