/*
 * Part of the receiver-box stand-in (see ReceiverBox): reads the app's touch frames on TCP 11111
 * (little-endian): 0xFF55AA00, length, time, pointer count, then per pointer action, id, x, y;
 * or a command frame 0xFF55AA11, length, command.
 */
package standin.box;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import com.rennovex.andisplay.utils.ByteUtil;

class TouchSink implements Runnable {
    private static final int TOUCH = 0xFF55AA00;
    private static final int COMMAND = 0xFF55AA11;

    private final ReceiverBox box;
    private final Socket socket;

    TouchSink(ReceiverBox box, Socket socket) {
        this.box = box;
        this.socket = socket;
    }

    private static int readLe(DataInputStream in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return ByteUtil.bytes2Int32(b, 0);
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int magic = readLe(in);
                int length = readLe(in);
                if (magic == COMMAND) {
                    box.touchFrames.incrementAndGet();
                    box.print("touch: command " + readLe(in));
                } else if (magic == TOUCH) {
                    readLe(in);
                    int count = in.readUnsignedByte();
                    StringBuilder sb = new StringBuilder("touch: " + count + " pointer(s)");
                    for (int i = 0; i < count; i++) {
                        int action = in.readUnsignedByte();
                        int id = in.readUnsignedByte();
                        int x = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                        int y = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                        sb.append(" [id ").append(id).append(" action ").append(action).append(" at ").append(x).append(',').append(y).append(']');
                    }
                    box.touchFrames.incrementAndGet();
                    box.print(sb.toString());
                } else {
                    box.print("touch: unknown frame 0x" + Integer.toHexString(magic) + " (" + length + " bytes), closing");
                    break;
                }
            }
        } catch (IOException e) {
            box.print("touch: connection ended");
        }
    }
}
