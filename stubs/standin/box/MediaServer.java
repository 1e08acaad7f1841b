/*
 * Part of the receiver-box stand-in (see ReceiverBox): the box's media server, HTTP on port 1995,
 * from which the phone previews the box's files: /Video/<file>, /Audio/<file> and /Photo/<file>,
 * a file also by its id at /<folder>/<id>.<extension> (the playlist screen's video preview), and a
 * photo's picture by its id at /Photo/cache/<id>.<extension>. The box makes no pictures of
 * its videos and audio files, so /Video/cache/ and /Audio/cache/ answer 404. Byte ranges are
 * served as asked.
 */
package standin.box;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class MediaServer {
    static final int PORT = 1995;

    static HttpServer start(ReceiverBox box, String host) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
        server.createContext("/", exchange -> {
            try {
                serve(box, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(ReceiverBox box, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        BoxMedia.Item item = null;
        if (parts.length == 3) {
            item = box.media.byFileName(parts[1], URLDecoder.decode(parts[2], StandardCharsets.UTF_8));
            if (item == null && parts[2].matches("\\d+\\..*")) {
                item = box.media.byId(Integer.parseInt(parts[2].substring(0, parts[2].indexOf('.'))));
            }
        } else if (parts.length == 4 && parts[1].equals("Photo") && parts[2].equals("cache")) {
            String id = parts[3].substring(0, Math.max(parts[3].indexOf('.'), 0));
            item = id.matches("\\d+") ? box.media.byId(Integer.parseInt(id)) : null;
        }
        String what = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        if (item == null) {
            box.print("media server: " + what + " -> 404");
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        File file = item.file;
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            start = Long.parseLong(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                end = Math.min(Long.parseLong(bounds[1]), length - 1);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
        box.print("media server: " + what + " -> " + (end - start + 1) + " bytes of " + file.getName());
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long left = end - start + 1;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            box.print("media server: " + what + " ended early: " + e.getMessage());
        }
    }
}
