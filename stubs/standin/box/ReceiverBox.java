/*
 * Stand-in for the receiver box (a TV/projector device this machine doesn't have). It listens on
 * this machine only and answers the phone app's protocols for real, with the app's own codec and
 * table classes: discovery (UDP 11105), the control link (TCP 11102), the screen and sound streams
 * (TCP 11104 / 11103; the box's own screen goes back on the screen connection when the phone asks
 * for it), the command channel (TCP 11022), touch (TCP 11111), the play-control channel (TCP 11106)
 * and its media server (HTTP 1995), annotation (TCP 11108) and a DLNA media renderer (UPnP). It
 * prints one line per thing received and sent. Its name, id, password, apps and media come from the
 * command line:
 *
 *   --name NAME  --id ID  --password CODE  --app "Name|package|version" (repeatable)  --host ADDR
 *   --media FILE-OR-FOLDER (repeatable: the videos, audio files and photos the box holds)
 *   --playlist "Name|file|file..." (repeatable: custom playlists it holds)  --playing NAME
 *   --upload FOLDER (where the files the phone uploads are received)
 *   --mirror-frames N (the box ends the mirror of its screen itself after N pictures)
 *   --files-port PORT  --files-dir DIR (a file receiver: the files phones send it, saved in DIR)
 */
package standin.box;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import com.rennovex.andisplay.android.utils.AnDisplayConstants;
import com.sun.net.httpserver.HttpServer;

import unnamed.SocketClient;

public class ReceiverBox implements Closeable {

    public static final int DISCOVERY_PORT = 11105;
    public static final int CONTROL_PORT = 11102;
    public static final int SOUND_PORT = 11103;
    public static final int SCREEN_PORT = 11104;
    public static final int COMMAND_PORT = 11022;
    public static final int TOUCH_PORT = 11111;
    public static final int PLAY_CONTROL_PORT = AnDisplayConstants.PLAY_CONTROL_PORT;

    /** What the box is: set from the command line or by a test. */
    public static class Config {
        public String host = "127.0.0.1";
        public String name;
        public String id;
        /** null: the box asks for no authentication. */
        public String password;
        public final List<String[]> apps = new ArrayList<>();
        /** Files, or folders of files, the box holds. */
        public final List<String> media = new ArrayList<>();
        /** Custom playlists the box holds at its start, "Name|file|file...", and the one it plays. */
        public final List<String> playlists = new ArrayList<>();
        public String playing;
        /** Where the box receives the phone's uploads; null: it has nowhere to put them. */
        public String upload;
        /** 0: the mirror of the box's screen runs until the phone stops it. */
        public int mirrorFrames;
        /** 0: no file receiver. */
        public int filesPort;
        public String filesDir = ".";
    }

    final Config config;
    final Consumer<String> out;
    BoxMedia media;
    BoxPlaylists playlists;
    public final AtomicInteger screenFrames = new AtomicInteger();
    public final AtomicInteger soundFrames = new AtomicInteger();
    public final AtomicInteger touchFrames = new AtomicInteger();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    /** The phones' screen connections, on which the box's screen is mirrored back. */
    final List<Socket> screens = new CopyOnWriteArrayList<>();
    final MirrorStream mirror = new MirrorStream(this);
    /** The annotation session holding the pen, if any. */
    Annotation pen;

    public ReceiverBox(Config config, Consumer<String> out) {
        this.config = config;
        this.out = out;
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName(config.host);
        // Datagrams sent to 127.255.255.255 reach only a socket bound to the wildcard address;
        // Discovery answers loopback senders only.
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(DISCOVERY_PORT));
        open.add(udp);
        new Discovery(this, udp, host).start();
        listen(host, CONTROL_PORT, "control", socket -> new ControlLink(this, socket).run());
        listen(host, SCREEN_PORT, "screen", socket -> {
            screens.add(socket);
            new StreamSink(this, socket, "screen", screenFrames).run();
            screens.remove(socket);
        });
        listen(host, SocketClient.PORT, "annotation", socket -> new Annotation(this, socket).run());
        open.add(mirror::stop);
        listen(host, SOUND_PORT, "sound", socket -> new StreamSink(this, socket, "sound", soundFrames).run());
        listen(host, COMMAND_PORT, "command", socket -> new CommandChannel(this, socket).run());
        listen(host, TOUCH_PORT, "touch", socket -> new TouchSink(this, socket).run());
        media = new BoxMedia(config.media);
        playlists = new BoxPlaylists(this, config.playlists, config.playing);
        listen(host, PLAY_CONTROL_PORT, "play control", socket -> new PlayControl(this, socket).run());
        if (config.filesPort > 0) {
            listen(host, config.filesPort, "files", socket -> new FileReceiver(this, socket).run());
        }
        HttpServer mediaServer = MediaServer.start(this, config.host);
        open.add(() -> mediaServer.stop(0));
        try {
            org.jupnp.UpnpService upnp = new Renderer(this).start();
            open.add(upnp::shutdown);
        } catch (Exception e) {
            throw new IOException("DLNA renderer", e);
        }
        print("box \"" + config.name + "\" (id " + config.id + ") listening on " + config.host);
    }

    private void listen(InetAddress host, int port, String what, Consumer<Socket> handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        open.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    open.add(socket);
                    print(what + ": phone connected from " + socket.getInetAddress().getHostAddress());
                    Thread worker = new Thread(() -> handler.accept(socket), "box-" + what);
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "box-accept-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    void print(String line) {
        out.accept(line);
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
                case "--name": config.name = args[i + 1]; break;
                case "--id": config.id = args[i + 1]; break;
                case "--password": config.password = args[i + 1]; break;
                case "--host": config.host = args[i + 1]; break;
                case "--app": config.apps.add(args[i + 1].split("\\|", 3)); break;
                case "--media": config.media.add(args[i + 1]); break;
                case "--playlist": config.playlists.add(args[i + 1]); break;
                case "--playing": config.playing = args[i + 1]; break;
                case "--upload": config.upload = args[i + 1]; break;
                case "--mirror-frames": config.mirrorFrames = Integer.parseInt(args[i + 1]); break;
                case "--files-port": config.filesPort = Integer.parseInt(args[i + 1]); break;
                case "--files-dir": config.filesDir = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (config.name == null || config.id == null) {
            throw new IllegalArgumentException("usage: --name NAME --id ID [--password CODE] [--app \"Name|package|version\"]... [--media FILE-OR-FOLDER]... [--playlist \"Name|file|...\"]... [--playing NAME] [--upload FOLDER] [--mirror-frames N] [--files-port PORT [--files-dir DIR]] [--host ADDR]");
        }
        return config;
    }

    public static void main(String[] args) throws Exception {
        // jUPnP tells Android from a JVM by loading android.os.Build through the context class
        // loader; here the Android API jar is on the class path only to compile against.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("android.")) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        });
        Class.forName("org.jupnp.model.ModelUtil", true, loader);
        Thread.currentThread().setContextClassLoader(loader);
        ReceiverBox box = new ReceiverBox(parse(args), System.out::println);
        box.start();
        Runtime.getRuntime().addShutdownHook(new Thread(box::close));
        Thread.currentThread().join();
    }
}
