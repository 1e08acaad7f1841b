/*
 * Joins the standard SSDP multicast group on port 1900 to send and receive datagrams. If resolving
 * or joining fails, the constructor closes the socket before rethrowing. receive reads one packet
 * into a 1024-byte buffer, so longer datagrams are truncated.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class SsdpSocket {
    public MulticastSocket socket;
    public InetAddress group;

    public SsdpSocket() throws IOException {
        socket = new MulticastSocket(1900);
        try {
            group = InetAddress.getByName("239.255.255.250");
            socket.joinGroup(group);
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    public DatagramPacket receive() throws IOException {
        byte[] responseData = new byte[1024];
        DatagramPacket response = new DatagramPacket(responseData, responseData.length);
        socket.receive(response);
        return response;
    }

    public void send(String ssdpMessage) throws IOException {
        // getBytes uses the platform default charset.
        byte[] requestData = ssdpMessage.getBytes();
        DatagramPacket request = new DatagramPacket(requestData, requestData.length, group, 1900);
        socket.send(request);
    }
}
