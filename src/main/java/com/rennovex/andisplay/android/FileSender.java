package com.rennovex.andisplay.android;

import com.rennovex.andisplay.android.model.DeviceSession;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one file to a file receiver (the one a receiver's code names, at its address and port)
 * over TCP. The code names no protocol; this one is plain: the file's name (DataOutputStream's
 * writeUTF), its length (8 bytes, big-endian) and its bytes; the receiver answers one byte, 1 once
 * it has saved the file.
 */
public class FileSender implements Runnable {

    public interface FileSendListener {
        void onProgress(long count, long max);

        void onStart();

        void onSuccess(DeviceSession session);

        void onError(Throwable e, DeviceSession session);
    }

    private final String ip;
    private final int port;
    private final DeviceSession session;
    private FileSendListener listener;
    /** From its creation until the file is sent, fails or stop() ends it. */
    private volatile boolean sending = true;
    private final Socket socket = new Socket();

    public FileSender(String ip, int port, DeviceSession session) {
        this.ip = ip;
        this.port = port;
        this.session = session;
    }

    public void setFileSendListener(FileSendListener listener) {
        this.listener = listener;
    }

    public boolean isSending() {
        return sending;
    }

    /** Ends the sending; the file counts as not sent. */
    public void stop() {
        sending = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        listener.onStart();
        File file = new File(session.getPath());
        try (Socket s = socket; InputStream in = new FileInputStream(file)) {
            s.connect(new InetSocketAddress(ip, port));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.writeUTF(file.getName());
            out.writeLong(file.length());
            byte[] buffer = new byte[8192];
            long count = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                count += n;
                listener.onProgress(count, file.length());
            }
            out.flush();
            if (s.getInputStream().read() != 1) {
                throw new IOException("the receiver did not save " + file.getName());
            }
            sending = false;
            listener.onSuccess(session);
        } catch (IOException e) {
            sending = false;
            listener.onError(e, session);
        }
    }
}
