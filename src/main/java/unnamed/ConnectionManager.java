package unnamed;

import com.rennovex.andisplay.android.net.IConnectListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the PIN (cast-code) server, whose address is a setting (PrefUtils.getCastIp /
 * getCastPort). It keeps one TCP connection to the server, asks it which box a cast code belongs
 * to, and reports the answer through the current ListenerHub.
 * <p>
 * Wire format, both directions: a 4-byte big-endian body length, then the body as UTF-8 text
 * whose fields are separated by tabs. The phone sends {@code PIN<tab>code}. The server answers
 * {@code OK<tab>ip<tab>name<tab>version} (ip 0.0.0.0 when the box is known but offline),
 * {@code WAIT} (answer still to come), {@code DENY} (no box has this code) or {@code FAIL}.
 */
public class ConnectionManager {
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /** Bodies above this are not a PIN answer; the connection is dropped. */
    public static final int MAX_BODY_LENGTH = 64 * 1024;

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile DataOutputStream output;
    private volatile ListenerHub listenerHub;
    /** True from requestConnect until a final answer, a failure or cancelRequest. */
    private volatile boolean requestPending;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void setListenerHub(ListenerHub hub) {
        this.listenerHub = hub;
    }

    /**
     * Connects to the PIN server at host:port on a new thread, replacing any earlier connection.
     * The outcome reaches the listener from that thread.
     */
    public void connect(final String host, final int port, final IConnectListener listener) {
        new Thread("PinServerConnect") {
            @Override
            public void run() {
                closeConnection();
                if (listener != null) {
                    listener.onConnectStarted();
                }
                Socket newSocket = new Socket();
                try {
                    newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    DataOutputStream newOutput = new DataOutputStream(newSocket.getOutputStream());
                    synchronized (ConnectionManager.this) {
                        closeConnection();
                        output = newOutput;
                        socket = newSocket;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    try {
                        newSocket.close();
                    } catch (IOException ignored) {
                    }
                    if (listener != null) {
                        listener.onConnectFailed(-1);
                    }
                    return;
                }
                new ReceiveThread(newSocket).start();
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        }.start();
    }

    /**
     * Asks the server for the box behind pinCode. Returns false, and reports nothing, when there
     * is no connection to the server; otherwise the answer arrives through the ListenerHub.
     */
    public boolean requestConnect(String pinCode) {
        final Socket current = socket;
        final DataOutputStream out = output;
        if (current == null || current.isClosed() || out == null || pinCode == null) {
            return false;
        }
        requestPending = true;
        final byte[] body = ("PIN\t" + pinCode).getBytes(StandardCharsets.UTF_8);
        writer.execute(() -> {
            try {
                synchronized (out) {
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                onConnectionLost(current);
            }
        });
        return true;
    }

    /**
     * Forgets the outstanding request; a late answer to it is dropped.
     */
    public void cancelRequest() {
        requestPending = false;
    }

    private synchronized void closeConnection() {
        Socket old = socket;
        socket = null;
        output = null;
        if (old != null) {
            try {
                old.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void onConnectionLost(Socket lost) {
        synchronized (this) {
            if (socket != lost) {
                return;
            }
        }
        closeConnection();
        if (requestPending) {
            requestPending = false;
            ListenerHub hub = listenerHub;
            if (hub != null) {
                hub.notifyConnectFailed();
            }
        }
    }

    private void handleAnswer(String body) {
        if (!requestPending) {
            return;
        }
        ListenerHub hub = listenerHub;
        String[] fields = body.split("\t", -1);
        switch (fields[0]) {
            case "OK":
                if (fields.length < 4) {
                    return;
                }
                requestPending = false;
                if (hub != null) {
                    hub.notifyConnected(fields[1], fields[2], fields[3]);
                }
                break;
            case "WAIT":
                if (hub != null) {
                    hub.notifyConnectPending();
                }
                break;
            case "DENY":
                requestPending = false;
                if (hub != null) {
                    hub.notifyConnectRejected();
                }
                break;
            case "FAIL":
                requestPending = false;
                if (hub != null) {
                    hub.notifyConnectFailed();
                }
                break;
            default:
                // Unknown answers are ignored.
                break;
        }
    }

    /**
     * Reads the server's answers until the connection closes.
     */
    private class ReceiveThread extends Thread {
        private final Socket connection;

        ReceiveThread(Socket connection) {
            super("PinServerReceive");
            this.connection = connection;
        }

        @Override
        public void run() {
            try {
                DataInputStream input = new DataInputStream(connection.getInputStream());
                while (true) {
                    int length = input.readInt();
                    if (length < 0 || length > MAX_BODY_LENGTH) {
                        break;
                    }
                    byte[] body = new byte[length];
                    input.readFully(body);
                    handleAnswer(new String(body, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // Closed by the server or by closeConnection.
            }
            onConnectionLost(connection);
        }
    }
}
