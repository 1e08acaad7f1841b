/*
 * Part of the receiver-box stand-in (see ReceiverBox): answers the app's discovery query on UDP
 * 11105 with the box's address, name and id.
 */
package standin.box;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import com.rennovex.andisplay.utils.ByteUtil;

class Discovery extends Thread {
    private static final int CODE_QUERY = 1;
    private static final int CODE_QUERY_RESPONSE = 2;

    private final ReceiverBox box;
    private final DatagramSocket socket;
    private final InetAddress host;

    Discovery(ReceiverBox box, DatagramSocket socket, InetAddress host) {
        super("box-discovery");
        setDaemon(true);
        this.box = box;
        this.socket = socket;
        this.host = host;
    }

    /**
     * [2][4][address][name length, little-endian][name][id length, little-endian][id]
     */
    byte[] reply() {
        byte[] name = box.config.name.getBytes(StandardCharsets.UTF_8);
        byte[] id = box.config.id.getBytes(StandardCharsets.UTF_8);
        byte[] length = new byte[4];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CODE_QUERY_RESPONSE);
        byte[] address = host.getAddress();
        out.write(address.length);
        out.write(address, 0, address.length);
        ByteUtil.int2Bytes(name.length, length, 0);
        out.write(length, 0, 4);
        out.write(name, 0, name.length);
        ByteUtil.int2Bytes(id.length, length, 0);
        out.write(length, 0, 4);
        out.write(id, 0, id.length);
        return out.toByteArray();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[512];
        DatagramPacket query = new DatagramPacket(buffer, buffer.length);
        boolean printed = false;
        while (!socket.isClosed()) {
            try {
                query.setLength(buffer.length);
                socket.receive(query);
                if (!query.getAddress().isLoopbackAddress() || query.getLength() < 1 || buffer[0] != CODE_QUERY) {
                    continue;
                }
                byte[] reply = reply();
                socket.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                // The app asks 50 times a second: only the first query is printed.
                if (!printed) {
                    box.print("discovery: query from " + query.getSocketAddress() + "; sent \"" + box.config.name + "\"");
                    printed = true;
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
