/*
 * Streams length-prefixed packets of captured media over one of two transports chosen by
 * DisplayApplication.timeoutMillis. A value of 10000 selects a TCP socket to host on port 11103;
 * any other value selects a local socket named wired_audio. The constructor opens the connection
 * and wraps it in the one DataOutputStream that send and close share. The first send writes the
 * stream header, and every send then writes a packet header, the data and a flush. Since send and
 * close read timeoutMillis again, it has to hold the same value from construction to close.
 */
package unnamed;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class MediaCaptureSender {

    /**
     * Only one of socket and localSocket is opened, depending on the mode at construction, and
     * output wraps whichever was opened.
     */
    public Socket socket;
    public DataOutputStream output;

    // Stream header, sent once before the first packet.
    public byte[] headerBuffer = new byte[11];

    // Per-packet header: length (data + 4) followed by four zero bytes.
    public byte[] packetHeader = new byte[8];
    public String host;
    public static final int PORT = 11103;

    public boolean headerSent = false;

    public static final String LOCAL_SOCKET_NAME="wired_audio";
    public LocalSocket localSocket;

    public MediaCaptureSender(String host) throws IOException {
        // The single-argument LocalSocketAddress uses the abstract socket namespace.
        if (DisplayApplication.timeoutMillis ==10000) {
            this.host = host;
            socket = new Socket(host, PORT);
            output = new DataOutputStream(socket.getOutputStream());
        } else {
            this.host = host;
            localSocket = new LocalSocket();
            localSocket.connect(new LocalSocketAddress(LOCAL_SOCKET_NAME));
            output=new DataOutputStream(localSocket.getOutputStream());
        }

    }

    /**
     * Writes i big-endian into four bytes starting at offset; for example, 260 becomes 00 00 01
     * 04. The array needs at least offset + 4 bytes, or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static void writeInt(int i, byte[] b, int offset) {
        b[offset] = (byte) ((i >> 24) & 0xFF);
        b[offset + 1] = (byte) ((i >> 16) & 0xFF);
        b[offset + 2] = (byte) ((i >> 8) & 0xFF);
        b[offset + 3] = (byte) (i & 0xFF);
    }

    /**
     * Same big-endian order over eight bytes; each cast to byte keeps only the low eight bits of
     * the shifted value, so no mask is needed.
     */
    public static void writeLong(long i, byte[] b, int offset) {
        b[offset] = (byte) (i >> 56);
        b[offset + 1] = (byte) (i >> 48);
        b[offset + 2] = (byte) (i >> 40);
        b[offset + 3] = (byte) (i >> 32);
        b[offset + 4] = (byte) (i >> 24);
        b[offset + 5] = (byte) (i >> 16);
        b[offset + 6] = (byte) (i >> 8);
        b[offset + 7] = (byte) (i);
    }


    /**
     * The mode is read again here. If it differs from the one used at construction, the matching
     * socket is null and nothing is sent. A failed write is thrown to the caller.
     */
    public void send(byte[] data, long timestamp) throws IOException {
        if (DisplayApplication.timeoutMillis ==10000) {
            try {
                if (socket != null) {

                    if (headerSent == false) {
                        // Header layout: bytes 0-3 hold 7 and bytes 4-7 hold 0, both big-endian.
                        // Byte 8 is a code chosen below, byte 9 is 1 and byte 10 is 2.
                        writeInt(7, headerBuffer, 0);

                        writeInt(0, headerBuffer, 4);
                        // Byte 8 is 1 unless mediaType is 9, 16, 13, 17 or 1, or timeoutMillis is
                        // 10002. In those cases it is 1 when audioType is "1" and 3 otherwise; for
                        // example, mediaType 16 with audioType "2" gives 3.
                        if (DisplayApplication.mediaType != 9 &&
                                DisplayApplication.mediaType != 16 &&
                                DisplayApplication.mediaType != 13 &&
                                DisplayApplication.mediaType != 17 &&
                                DisplayApplication.mediaType != 1 &&
                                DisplayApplication.timeoutMillis != 10002) {
                            headerBuffer[8] = 1;
                        } else {
                            if (DisplayApplication.audioType.equals("1")) {
                                headerBuffer[8] = 1;
                            } else {
                                headerBuffer[8] = 3;
                            }
                        }
                        headerBuffer[9] = 1;
                        headerBuffer[10] = 2;
                        output.write(headerBuffer);
                        headerSent = true;
                    }

                    // Example: a 1000-byte payload writes 00 00 03 EC 00 00 00 00, then the 1000
                    // data bytes.
                    writeInt(data.length + 4, packetHeader, 0);
                    System.currentTimeMillis();
                    writeInt(0, packetHeader, 4);

                    output.write(packetHeader);
                    output.write(data);
                    output.flush();
                }
            } catch (IOException se) {
                Log.e("MediaCaptureByTCP", "IOException e = " + se);
                se.printStackTrace();
                throw se;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Local-socket branch: the same framing and the same rethrow of IOException, without
            // the Log.e call.
            try {
                if (localSocket!=null) {
                    if (headerSent == false) {
                        writeInt(7, headerBuffer, 0);
                        writeInt(0, headerBuffer, 4);
                        if (DisplayApplication.mediaType != 9 &&
                                DisplayApplication.mediaType != 16 &&
                                DisplayApplication.mediaType != 13 &&
                                DisplayApplication.mediaType != 17 &&
                                DisplayApplication.mediaType != 1 &&
                                DisplayApplication.timeoutMillis != 10002) {
                            headerBuffer[8] = 1;
                        } else {
                            if (DisplayApplication.audioType.equals("1")) {
                                headerBuffer[8] = 1;
                            } else {
                                headerBuffer[8] = 3;
                            }
                        }

                        headerBuffer[9] = 1;
                        headerBuffer[10] = 2;
                        output.write(headerBuffer);
                        headerSent = true;
                    }

                    writeInt(data.length + 4, packetHeader, 0);
                    System.currentTimeMillis();
                    writeInt(0, packetHeader, 4);

                    output.write(packetHeader);
                    output.write(data);
                    output.flush();
                }
            } catch (IOException se) {
                se.printStackTrace();
                throw se;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes output before the socket chosen by the current mode. An IOException is printed and
     * not rethrown, and if output.close throws, the socket close is skipped.
     */
    public void close() {
        if (DisplayApplication.timeoutMillis ==10000) {
            try {
                output.close();
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            try {
                output.close();
                localSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
