/*
 * Stand-in for the PIN (cast-code) server (outside code this machine doesn't have) that the phone
 * asks which box a 6-digit cast code belongs to; its client is unnamed.ConnectionManager, whose
 * header gives the wire format. It listens on 127.0.0.1 only, keeps the boxes it is told about
 * (code, address, name, version; a box may be marked offline) and answers each request from them:
 * OK with the box (address 0.0.0.0 while it is offline), DENY for a code no box has, FAIL for a
 * request it can't read. It has every answer at hand, so it never needs WAIT. It prints one line
 * per request with its answer:
 *
 *   --box "CODE|ADDRESS|NAME|VERSION" (repeatable)  --offline CODE (repeatable)  [--port PORT (0: any free port)]
 */
package standin.pin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import unnamed.ConnectionManager;

public class PinServer implements Closeable {

    /** The port the app's settings name by default. */
    public static final int DEFAULT_PORT = 10022;

    /** What the server holds: set from the command line or by a test. */
    public static class Config {
        public int port = DEFAULT_PORT;
        /** Code to {address, name, version}. */
        public final Map<String, String[]> boxes = new LinkedHashMap<>();
        public final List<String> offline = new CopyOnWriteArrayList<>();
    }

    private final Config config;
    private final Consumer<String> out;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public PinServer(Config config, Consumer<String> out) {
        this.config = config;
        this.out = out;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), config.port));
        open.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    out.accept("phone connected from " + socket.getInetAddress().getHostAddress());
                    Thread worker = new Thread(() -> serve(socket), "pin-server");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "pin-server-accept");
        accept.setDaemon(true);
        accept.start();
        out.accept("PIN server on 127.0.0.1:" + getPort() + ", " + config.boxes.size() + " boxes");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Reads length-prefixed requests and answers each until the phone hangs up. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream input = new DataInputStream(s.getInputStream());
            DataOutputStream output = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = input.readInt();
                if (length < 0 || length > ConnectionManager.MAX_BODY_LENGTH) {
                    out.accept("request of " + length + " bytes: connection dropped");
                    return;
                }
                byte[] body = new byte[length];
                input.readFully(body);
                String request = new String(body, StandardCharsets.UTF_8);
                String answer = answer(request);
                byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
                output.writeInt(reply.length);
                output.write(reply);
                output.flush();
                out.accept(request.replace('\t', ' ') + " -> " + answer.replace('\t', ' '));
            }
        } catch (IOException e) {
            out.accept("phone disconnected");
        } finally {
            open.remove(socket);
        }
    }

    private String answer(String request) {
        String[] fields = request.split("\t", -1);
        if (fields.length != 2 || !fields[0].equals("PIN")) {
            return "FAIL";
        }
        String[] box = config.boxes.get(fields[1]);
        if (box == null) {
            return "DENY";
        }
        String address = config.offline.contains(fields[1]) ? "0.0.0.0" : box[0];
        return "OK\t" + address + "\t" + box[1] + "\t" + box[2];
    }

    @Override
    public void close() {
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }

    public static Config parse(String[] args) {
        Config config = new Config();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--box":
                    String[] box = args[i + 1].split("\\|", 4);
                    if (box.length != 4) {
                        throw new IllegalArgumentException("--box takes \"CODE|ADDRESS|NAME|VERSION\"");
                    }
                    config.boxes.put(box[0], new String[]{box[1], box[2], box[3]});
                    break;
                case "--offline": config.offline.add(args[i + 1]); break;
                case "--port": config.port = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        return config;
    }

    public static void main(String[] args) throws Exception {
        PinServer server = new PinServer(parse(args), System.out::println);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        Thread.currentThread().join();
    }
}
