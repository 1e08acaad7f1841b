/*
 * Stand-in for the app store upgrade server (outside code this machine doesn't have) that the
 * self-upgrade library (com.rennovex.libapkupgrade) asks for newer versions. It listens on
 * 127.0.0.1 only, answers the latest-version endpoint from the one version it is told, serves that
 * version's file for download, and prints one line per request with its answer:
 *
 *   --version NAME  --code VERSION_CODE  --note TEXT  --file PATH  [--port PORT (0: any free port)]
 */
package standin.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class UpgradeServer implements Closeable {

    public static final String LATEST_PATH = "/AppStore2/api/latest";
    public static final String DOWNLOAD_PATH = "/AppStore2/download/";

    /** The server's statuses as the checkers read them. */
    public static final int STATUS_FOUND = 200;
    public static final int STATUS_NO_NEWER = 705;
    public static final int STATUS_BAD_REQUEST = 400;

    private final int requestedPort;
    private final String version;
    private final long versionCode;
    private final String note;
    private final File file;
    private final Consumer<String> out;
    private HttpServer server;

    public UpgradeServer(int port, String version, long versionCode, String note, File file, Consumer<String> out) {
        this.requestedPort = port;
        this.version = version;
        this.versionCode = versionCode;
        this.note = note;
        this.file = file;
        this.out = out;
    }

    public void start() throws IOException {
        if (!file.isFile()) {
            throw new IOException("no file to serve: " + file);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        out.accept("upgrade server on " + baseUrl() + ": version " + version + " (code " + versionCode + "), file " + file);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to configure the app with, e.g. http://127.0.0.1:4321/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Where the version's file is served (its last path segment is the file's name). */
    public String downloadUrl() {
        try {
            return new URI("http", null, "127.0.0.1", getPort(), DOWNLOAD_PATH + file.getName(), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + path;
        try {
            if (path.equals(LATEST_PATH)) {
                answerLatest(exchange, request);
            } else if (path.equals(DOWNLOAD_PATH + file.getName())) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                send(exchange, 200, body);
                out.accept(request + " -> 200, " + body.length + " bytes of " + file.getName());
            } else {
                send(exchange, 404, new byte[0]);
                out.accept(request + " -> 404");
            }
        } finally {
            exchange.close();
        }
    }

    private void answerLatest(HttpExchange exchange, String request) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String appId = query.get("appId");
        String pname = query.get("pname");
        String signature = query.get("signature");
        Long askedCode = parseLong(query.get("versionCode"));
        // The digests end in a newline (Base64 without NO_WRAP): keep the printed line on one line.
        request += " appId=" + appId + " pname=" + pname + " versionCode=" + query.get("versionCode")
                + " signature=" + (signature == null ? null : signature.replace("\n", ""));

        String json;
        String answer;
        if (isEmpty(appId) || isEmpty(pname) || isEmpty(signature) || askedCode == null) {
            json = "{\"statusCode\":" + STATUS_BAD_REQUEST + ",\"msg\":\"appId, versionCode, signature and pname are required\"}";
            answer = "status " + STATUS_BAD_REQUEST + " (missing parameter)";
        } else if (versionCode > askedCode) {
            json = "{\"statusCode\":" + STATUS_FOUND + ",\"msg\":\"ok\",\"latestAppInfo\":{"
                    + "\"url\":" + quote(downloadUrl())
                    + ",\"versionCode\":" + versionCode
                    + ",\"version\":" + quote(version)
                    + ",\"note\":" + quote(note)
                    + ",\"date\":" + file.lastModified()
                    + "}}";
            answer = "status " + STATUS_FOUND + ", version " + version + " (code " + versionCode + ") at " + downloadUrl();
        } else {
            json = "{\"statusCode\":" + STATUS_NO_NEWER + ",\"msg\":\"no newer version\"}";
            answer = "status " + STATUS_NO_NEWER + " (no newer version than " + askedCode + ")";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        out.accept(request + " -> " + answer);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
        if (body.length != 0 && !head) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static Long parseLong(String s) {
        try {
            return s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--version": case "--code": case "--note": case "--file": case "--port":
                    options.put(args[i], args[i + 1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (!options.containsKey("--version") || !options.containsKey("--code") || !options.containsKey("--file")) {
            throw new IllegalArgumentException("usage: --version NAME --code VERSION_CODE --note TEXT --file PATH [--port PORT]");
        }
        UpgradeServer server = new UpgradeServer(Integer.parseInt(options.getOrDefault("--port", "0")),
                options.get("--version"), Long.parseLong(options.get("--code")),
                options.getOrDefault("--note", ""), new File(options.get("--file")), System.out::println);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        Thread.currentThread().join();
    }
}
