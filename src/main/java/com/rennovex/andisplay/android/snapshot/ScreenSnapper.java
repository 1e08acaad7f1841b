package com.rennovex.andisplay.android.snapshot;

import android.os.Environment;

import com.rennovex.andisplay.android.events.CommandEvent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;

/**
 * Receives the box's snapshot. Asked for one on the control link (request 0x96), the box connects
 * to the phone on PORT and sends its picture: a 4-byte big-endian length, then the image file.
 * While started, the snapper waits for it, saves it as Snapshot/snapshot_TIME.png in the phone's
 * shared storage and posts CommandEvent 15 with its path.
 */
public class ScreenSnapper {
    /** The code names no port for the picture; it is the next free one beside the box's others. */
    public static final int PORT = 11109;
    private static final int MAX_PICTURE = 64 << 20;

    private ServerSocket server;

    public synchronized void start() {
        stop();
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            Debug.e(e);
            return;
        }
        final ServerSocket listening = server;
        new Thread(() -> receive(listening), "snapshot").start();
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                Debug.e(e);
            }
            server = null;
        }
    }

    private void receive(ServerSocket listening) {
        try (Socket box = listening.accept(); DataInputStream in = new DataInputStream(box.getInputStream())) {
            int length = in.readInt();
            if (length <= 0 || length > MAX_PICTURE) {
                Debug.e("snapshot of %d bytes refused", length);
                return;
            }
            byte[] picture = new byte[length];
            in.readFully(picture);
            File folder = new File(Environment.getExternalStorageDirectory(), "Snapshot");
            folder.mkdirs();
            File file = new File(folder, "snapshot_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            }
            CommandEvent event = new CommandEvent();
            event.type = CommandEvent.COMMAND_SNAP_PICTURE_DONE;
            event.arg1 = file.getAbsolutePath();
            EventBus.getDefault().post(event);
        } catch (IOException e) {
            if (!listening.isClosed()) {
                Debug.e(e);
            }
        }
    }
}
