/*
 * Part of the receiver-box stand-in (see ReceiverBox): the file receiver a phone sends photos to
 * (the andisplay client's FileSender), on the port the box's code names (--files-port). Each
 * connection brings one file: its name (DataOutputStream's writeUTF), its length (8 bytes,
 * big-endian) and its bytes. The box saves it in its folder (--files-dir) and answers 1.
 */
package standin.box;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.CRC32;

class FileReceiver implements Runnable {
    private final ReceiverBox box;
    private final Socket socket;

    FileReceiver(ReceiverBox box, Socket socket) {
        this.box = box;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            String name = new File(in.readUTF()).getName();
            long length = in.readLong();
            File file = new File(box.config.filesDir, name);
            CRC32 crc = new CRC32();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (long left = length; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (n < 0) {
                        throw new IOException("the phone stopped after " + (length - left) + " of " + length + " bytes");
                    }
                    out.write(buffer, 0, n);
                    crc.update(buffer, 0, n);
                    left -= n;
                }
            }
            s.getOutputStream().write(1);
            box.print("files: saved " + file + ": " + length + " bytes, crc32 " + Long.toHexString(crc.getValue()));
        } catch (IOException e) {
            box.print("files: nothing saved: " + e);
        }
    }
}
