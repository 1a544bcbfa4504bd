// Stand-in for the driver backend: a loopback HTTP server for every DriverApi and LocationApi call.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Runs by itself ({@code main [port]}, default 18080, the app's base URL) or in-process through
 * {@link #start(int)} / {@link #stop()}; start returns the state tests read and change.
 * Each start begins with fresh seed data.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18080;
    private static HttpServer server;
    private static Store store;

    private StubServer() {
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[stub-server] driver backend on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts on loopback at the port (0 = any free port); a running server is kept as it is. */
    public static synchronized Store start(int port) {
        if (server != null) return store;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server can't listen on port " + port, e);
        }
        store = new Store();
        Store s = store;
        server.createContext("/", exchange -> serve(s, exchange));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return store;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(Store s, HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
            Map<String, String> params = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            if (path.equals("article/info")) {
                String html = s.article(params.getOrDefault("id", ""));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null
                        ? "<!DOCTYPE html><html><body><p>文章不存在</p></body></html>" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (ex.getRequestMethod().equals("GET") && (path.startsWith("uploads/") || path.startsWith("files/"))) {
                byte[] bytes = s.file(path);
                send(ex, bytes == null ? 404 : 200, type(path), bytes == null ? new byte[0] : bytes);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Store.Upload upload = null;
            if (contentType.startsWith("multipart/form-data")) {
                upload = multipart(body, contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), params);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            String json = s.handle(path, params, ex.getRequestHeaders().getFirst("token"), upload, base);
            System.out.println("[stub-server] " + ex.getRequestMethod() + " /" + path + " " + params.keySet() + " -> "
                    + (json.length() > 160 ? json.substring(0, 160) + "..." : json));
            send(ex, json.contains("\"code\":404,") ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go into params (a JSON-quoted string, as Retrofit's Gson converter sends, is unquoted). */
    private static Store.Upload multipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload upload = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split > 0 && split < next) {
                String head = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
                String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    upload = new Store.Upload(head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), content);
                } else {
                    String v = new String(content, StandardCharsets.UTF_8).trim();
                    params.put(name, v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v);
                }
            }
            at = next;
        }
        return upload;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
