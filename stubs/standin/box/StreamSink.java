/*
 * Part of the receiver-box stand-in (see ReceiverBox): reads a length-prefixed stream (screen on
 * TCP 11104, sound on 11103: each frame a big-endian length, then that many bytes) and counts its
 * frames.
 */
package standin.box;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

class StreamSink implements Runnable {
    private final ReceiverBox box;
    private final Socket socket;
    private final String what;
    private final AtomicInteger frames;

    StreamSink(ReceiverBox box, Socket socket, String what, AtomicInteger frames) {
        this.box = box;
        this.socket = socket;
        this.what = what;
        this.frames = frames;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > 8 * 1024 * 1024) {
                    box.print(what + ": bad frame length " + length + ", closing");
                    break;
                }
                in.readFully(new byte[length]);
                int n = frames.incrementAndGet();
                box.print(what + ": frame " + n + " (" + length + " bytes)");
            }
        } catch (IOException e) {
            box.print(what + ": stream ended after " + frames.get() + " frames");
        }
    }
}
