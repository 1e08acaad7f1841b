package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The annotation session with the box (SynchronizeDesktopFragment opens it, DrawView draws through
 * it): one TCP connection to the box's annotation port, each packet a 4-byte big-endian length and
 * a DataPacket. The members are static, as DrawView reaches the session without a reference; a new
 * session replaces the one before.
 */
public class SocketClient {
    /** The box's annotation port: the code names none, so it is the next free one beside the box's others. */
    public static final int PORT = 11108;

    private static Socket socket;
    private static DataInputStream input;
    private static DataOutputStream output;

    public SocketClient(String host) throws IOException {
        Socket session = new Socket();
        session.connect(new InetSocketAddress(host, PORT), 5000);
        session.setTcpNoDelay(true);
        synchronized (SocketClient.class) {
            disconnect();
            socket = session;
            input = new DataInputStream(session.getInputStream());
            output = new DataOutputStream(session.getOutputStream());
        }
    }

    /**
     * Receive: waits for the box's next packet. Without a session it waits a moment and returns
     * null; a closed session throws.
     */
    public static DataPacket d() throws IOException {
        DataInputStream in;
        synchronized (SocketClient.class) {
            in = input;
        }
        if (in == null) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
        byte[] packet = new byte[in.readInt()];
        in.readFully(packet);
        return DataPacket.getRootAsDataPacket(ByteBuffer.wrap(packet));
    }

    /** Sends a stroke (points or eraser); throws when no session takes it. */
    public static void j(byte[] packet) throws FileNotFoundException {
        if (!send(packet)) {
            throw new FileNotFoundException("no annotation session with the box");
        }
    }

    /** Sends a pen down. */
    public static void k(byte[] packet) {
        send(packet);
    }

    /** Sends a pen up. */
    public static void l(byte[] packet) {
        send(packet);
    }

    private static synchronized boolean send(byte[] packet) {
        if (output == null) {
            return false;
        }
        try {
            output.writeInt(packet.length);
            output.write(packet);
            output.flush();
            return true;
        } catch (IOException e) {
            disconnect();
            return false;
        }
    }

    /** Ends the session; a receive waiting on it throws. */
    public static synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        input = null;
        output = null;
    }
}
