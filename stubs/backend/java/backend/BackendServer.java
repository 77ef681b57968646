package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands for the app's backend server, which can't be had: a small working replacement on the JDK's
 * HTTP server. It answers {@code POST /app/{code}} with the form params the app sends (checking the
 * sign the app's RequestSigner computes), keeps everything in memory ({@link Api}), serves uploaded
 * and exported files under {@code /files/}, the places the AMap search stand-ins ask for under
 * {@code /amap/} and the few public H5 pages participants use ({@link Pages}).
 * Catalogue data comes from one seed file (stubs/backend/seed.json). No SMS gateway: a code is kept and
 * printed. No payment: trades are created and stay unpaid.
 */
public class BackendServer {

    private final String realm;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }
    });
    final Api api;
    final Pages pages;

    private BackendServer(HttpServer http) throws IOException {
        this.realm = "http://127.0.0.1:" + http.getAddress().getPort();
        this.api = new Api(this, loadSeed(realm));
        this.pages = new Pages(api);
        http.createContext("/app/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serveApi(ex);
            }
        });
        http.createContext("/amap/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                JsonObject answer = api.places(ex.getRequestURI().getPath().substring("/amap/".length()), form(ex));
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/files/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serveFile(ex);
            }
        });
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String html = pages.page(ex.getRequestMethod(), ex.getRequestURI().getPath(), form(ex));
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** "http://127.0.0.1:PORT", the value the app keeps as ajax_realm. */
    public String realm() {
        return realm;
    }

    /** The last SMS code "sent" to a mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (api) {
            return api.smsCodes.get(mobile);
        }
    }

    /** Signs a participant up for a promotion, as its public page does; values by property name. */
    public JsonObject join(String promotionId36, Map<String, String> values) {
        return api.join(promotionId36, values);
    }

    /**
     * Publishes a release of the app, its package served under /files/: version checks (2610) of older apps
     * then offer it; forced = no "later".
     */
    public void release(String version, String log, boolean forced, byte[] apk) {
        synchronized (api) {
            api.files.put("app-" + version + ".apk", new Api.StoredFile("application/vnd.android.package-archive", apk));
            JsonObject latest = api.seed.getAsJsonObject("version");
            latest.addProperty("appUrl", realm + "/files/app-" + version + ".apk");
            latest.addProperty("appVersionMax", version);
            latest.addProperty("appVersionLog", log);
            latest.addProperty("appUpgrade", forced ? "1" : "0");
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(System.getProperty("backend.port", "8080")));
        System.out.println("backend listening on " + server.realm() + " (app realm; POST " + server.realm() + "/app/{code})");
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- transport

    private void serveApi(HttpExchange ex) throws IOException {
        JsonObject envelope;
        String code = ex.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> params = form(ex);
        try {
            envelope = api.call(code, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = Api.failure("500", "服务器异常：" + e);
        }
        send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Api.StoredFile file = api.files.get(name);
        if (file != null) {
            send(ex, 200, file.type, file.bytes);
        } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
            send(ex, 200, "image/png", placeholderPng(name));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Form params of a POST (application/x-www-form-urlencoded) plus the query string. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equals(ex.getRequestMethod())) {
            parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---------------------------------------------------------------- seed and placeholder art

    /**
     * Reads the seed data: stubs/backend/seed.json under the working directory or one of its parents.
     * "{realm}" in it becomes this server's address.
     */
    static JsonObject loadSeed(String realm) throws IOException {
        byte[] bytes = null;
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); bytes == null && dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/backend/seed.json");
            if (f.isFile()) {
                bytes = Files.readAllBytes(f.toPath());
            }
        }
        if (bytes == null) {
            throw new IOException("seed data not found (stubs/backend/seed.json)");
        }
        String text = new String(bytes, StandardCharsets.UTF_8).replace("{realm}", realm);
        JsonElement seed = JsonParser.parseString(text);
        return seed.getAsJsonObject();
    }

    /** A 64x64 solid PNG whose colour follows the name, so that seed images tell apart. */
    static byte[] placeholderPng(String name) throws IOException {
        int w = 64, h = 64, rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
