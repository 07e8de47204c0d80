/*
 * Stand-in for the app's own server hosts (api.service.example and the other placeholder hosts the
 * code names); those servers are not rebuilt here. This is a small in-memory HTTP server on
 * 127.0.0.1 for tests and the start runner: start() makes the JVM send its http requests here as a
 * proxy (http.proxyHost/http.proxyPort), and maps https URLs onto plain http through the same proxy.
 * Each request is routed by its URI path whatever the host, and the handler for that path answers
 * JSON computed from the request and from the state earlier requests left in StubState. An image
 * address (.png/.jpg) no handler takes answers the bytes uploaded there, else one plain placeholder.
 */
package com.fentarex.niu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** Answers one request; returns the JSON text of the answer. */
    public interface Handler {
        String handle(Request request, StubState state);
    }

    /**
     * One request: method, path, and the query parameters merged with the form body parameters;
     * files holds the bytes of a multipart body's file parts by field name.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        public Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static final String HTTPS_INSTALLED = "com.fentarex.niu.server.https";
    private static final byte[] PLACEHOLDER = placeholder();
    private static StubServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubState state = new StubState();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        AppRoutes.install(this);
        AccountRoutes.install(this);
        MapRoutes.install(this);
        LostModeRoutes.install(this);
        VehicleRoutes.install(this);
        InsuranceRoutes.install(this);
        SettingsRoutes.install(this);
        DeviceRoutes.install(this);
        PushRoutes.install(this);
        EbicycleRoutes.install(this);
    }

    /**
     * Starts the stand-in once per JVM (later calls return the running one) and points the JVM's
     * http proxy at it.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not start", e);
            }
            instance.startDaemon();
            installHttps();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.port()));
            System.setProperty("http.nonProxyHosts", "");
        }
        return instance;
    }

    /**
     * The server's dispatcher thread takes the daemon flag of the thread that starts it, so it is
     * started from a daemon thread: a run that never calls stop() can still end.
     */
    private void startDaemon() {
        Thread starter = new Thread(http::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public StubState state() {
        return state;
    }

    /** Adds or replaces the handler of one path, e.g. "/service/authNew". */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            executor.shutdownNow();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The envelope of a normal answer: {"code":200,"msg":"success"}; handlers add their fields. */
    public static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("code", 200);
        json.addProperty("msg", "success");
        return json;
    }

    public static String error(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json.toString();
    }

    /** The answer to a wrong or unknown uid/token: 2002, login expired. */
    public static String expired() {
        return error(2002, "login expired, please log in again");
    }

    /** ok() with one field, as text. */
    static String ok(String key, JsonElement value) {
        JsonObject json = ok();
        json.add(key, value);
        return json.toString();
    }

    static String ok(String key, String value) {
        JsonObject json = ok();
        json.addProperty(key, value);
        return json.toString();
    }

    static String ok(String key, Number value) {
        JsonObject json = ok();
        json.addProperty(key, value);
        return json.toString();
    }

    /** The message of 3002 for a device the user has not bound. */
    static final String NOT_BOUND = "the device is not bound to this user";

    /**
     * Ends a handler with its answer (status 200), as returning that answer would; the helpers
     * below throw it when they refuse a request.
     */
    static final class Answer extends RuntimeException {
        final String body;

        Answer(String body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    /** The user whose uid and token the request carries; otherwise the answer is expired(). */
    static StubState.User user(Request request, StubState state) {
        StubState.User user = state.authorized(request);
        if (user == null) {
            throw new Answer(expired());
        }
        return user;
    }

    /** The request's udid when the user has it bound; otherwise the answer is 3002 with msg. */
    static String boundUdid(Request request, StubState.User user, String msg) {
        String udid = request.param("udid");
        if (!user.udids.contains(udid)) {
            throw new Answer(error(3002, msg));
        }
        return udid;
    }

    /**
     * The record of the request's udid when the uid/token user has it bound; otherwise the answer
     * is expired(), or 3002 for a device not bound.
     */
    static JsonObject boundDevice(Request request, StubState state) {
        StubState.User user = state.authorized(request);
        String udid = request.param("udid");
        JsonObject device = user == null || udid == null || !user.udids.contains(udid) ? null : state.device(udid);
        if (device == null) {
            throw new Answer(user == null ? expired() : error(3002, NOT_BOUND));
        }
        return device;
    }

    /** Whether the request's uid administers the device (its record's uid). */
    static boolean isAdmin(Request request, JsonObject device) {
        return request.param("uid") != null && device.has("uid") && request.param("uid").equals(device.get("uid").getAsString());
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        int status = 200;
        String body = null;
        String type = "application/json; charset=utf-8";
        byte[] image = null;
        try {
            Request request = new Request(exchange.getRequestMethod(), path, new LinkedHashMap<>());
            parseQuery(uri.getRawQuery(), false, request.params);
            parseBody(exchange, request.params, request.files);
            Handler handler = handlers.get(path);
            if (handler == null && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                image = state.image(path);
                image = image != null ? image : PLACEHOLDER;
                type = URLConnection.guessContentTypeFromName(path);
            } else if (handler == null) {
                System.err.println("StubServer: no handler for " + exchange.getRequestMethod() + " " + uri);
                status = 404;
                body = error(404, "no handler for " + path);
            } else {
                body = handler.handle(request, state);
            }
        } catch (Answer answer) {
            body = answer.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error(1001, String.valueOf(e));
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Query strings come from UriTemplate and keep a literal '+' (e.g. in a password), so only
     * %-escapes are decoded there; form bodies use '+' for space.
     */
    private static void parseQuery(String raw, boolean form, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name, form), decode(value, form));
        }
    }

    private static String decode(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseBody(HttpExchange exchange, Map<String, String> into, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), true, into);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), into, files);
        }
    }

    /**
     * Keeps the plain fields of a multipart body; file parts are named with their file name, and
     * their bytes are kept in files.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            int fileAt = headers.indexOf("filename=\"");
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String value;
            if (fileAt >= 0) {
                value = headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10));
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                value = content;
            }
            into.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** The image of any address nothing was uploaded to: a PNG of one solid orange square. */
    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[240 * 240];
        Arrays.fill(pixels, 0xF08A24);
        image.setRGB(0, 0, 240, 240, pixels, 0, 240);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * The JVM allows one URLStreamHandlerFactory; a system property marks it as installed, since
     * Robolectric may load this class more than once. https URLs then open as http to the same
     * host and path, which the proxy settings send here.
     */
    private static void installHttps() {
        if (System.getProperty(HTTPS_INSTALLED) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsAsHttp() : null);
        System.setProperty(HTTPS_INSTALLED, "true");
    }

    private static class HttpsAsHttp extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return asHttp(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return asHttp(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }

        private static URL asHttp(URL url) throws MalformedURLException {
            return new URL("http", url.getHost(), url.getPort(), url.getFile());
        }
    }
}
