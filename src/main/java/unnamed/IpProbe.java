package unnamed;

import com.rennovex.andisplay.utils.ByteUtil;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Asks one address whether a box is there: sends it the discovery query (UDP 11105), as
 * net.DeviceFinder does for the whole network, and waits for the box's reply. On a reply the box's
 * name and id are put in DisplayApplication.probedDeviceName / probedDeviceId and isReachable
 * turns true. Callers poll isReachable and call stop when they give up.
 */
public class IpProbe {

    private static final int DISCOVERY_PORT = 11105;

    private static final int CODE_QUERY = 1;

    private static final int CODE_QUERY_RESPONSE = 2;

    /** A query is sent every 100 ms; a probe nobody stops ends after this many. */
    private static final int MAX_QUERIES = 50;

    private InetAddress target;

    private DatagramSocket socket;

    private volatile boolean reachable;

    public void setTarget(InetAddress target) {
        this.target = target;
    }

    /**
     * Clears the last probe's name and id, then queries the target on a thread of its own.
     * Without a target nothing is sent and isReachable stays false.
     */
    public synchronized void start() {
        reachable = false;
        DisplayApplication.probedDeviceName = null;
        DisplayApplication.probedDeviceId = null;
        if (target == null || (socket != null && !socket.isClosed())) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(100);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        final DatagramSocket probeSocket = socket;
        final InetAddress address = target;
        new Thread("IpProbe") {
            @Override
            public void run() {
                probe(probeSocket, address);
            }
        }.start();
    }

    /** Closing the socket ends the probe thread. */
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public boolean isReachable() {
        return reachable;
    }

    private void probe(DatagramSocket probeSocket, InetAddress address) {
        byte[] query = new byte[512];
        query[0] = CODE_QUERY;
        byte[] buffer = new byte[512];
        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
        try {
            for (int i = 0; i < MAX_QUERIES && !probeSocket.isClosed(); i++) {
                probeSocket.send(new DatagramPacket(query, query.length, address, DISCOVERY_PORT));
                try {
                    reply.setLength(buffer.length);
                    probeSocket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Only the probed address counts; the name and id are stored before the flag.
                if (address.equals(reply.getAddress()) && readReply(buffer, reply.getLength())) {
                    reachable = true;
                    return;
                }
            }
        } catch (IOException e) {
            // stop() closed the socket, or the address cannot be sent to.
        } finally {
            probeSocket.close();
        }
    }

    /**
     * Reply layout: [2][n][n address bytes][name length, little-endian int][UTF-8 name]
     * [id length, little-endian int][UTF-8 id]. Malformed replies are ignored.
     */
    private static boolean readReply(byte[] data, int length) {
        if (length < 2 || (data[0] & 0xFF) != CODE_QUERY_RESPONSE) {
            return false;
        }
        int pos = 2 + (data[1] & 0xFF);
        if (pos + 4 > length) {
            return false;
        }
        int nameSize = ByteUtil.bytes2Int32(data, pos);
        pos += 4;
        if (nameSize < 0 || nameSize > length - pos) {
            return false;
        }
        String name = new String(data, pos, nameSize, StandardCharsets.UTF_8);
        pos += nameSize;
        if (pos + 4 > length) {
            return false;
        }
        int idSize = ByteUtil.bytes2Int32(data, pos);
        pos += 4;
        if (idSize < 0 || idSize > length - pos) {
            return false;
        }
        DisplayApplication.probedDeviceName = name;
        DisplayApplication.probedDeviceId = new String(data, pos, idSize, StandardCharsets.UTF_8);
        return true;
    }
}
