/*
 * Part of the receiver-box stand-in (see ReceiverBox): the box's own screen, mirrored to the phone
 * from the control link's mirror request (0x82) to its stop (0x83). The box draws a desktop of its
 * own (its name, two windows, the time and a picture count), encodes each picture as an H.264 key
 * frame with jcodec (SPS, PPS, IDR slice) and writes it on the phone's screen connection (TCP
 * 11104) in the layout the app's mirror reader takes: a big-endian length (24 + payload), five
 * big-endian timestamps (ping, before capture, capture, encode, send), flags (1: key frame), the
 * payload. Two pictures a second. Given --mirror-frames N, the box ends the mirror itself after N
 * pictures and tells the phone (command 0x86).
 */
package standin.box;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import com.rennovex.andisplay.android.utils.AnDisplayConstants;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

class MirrorStream {
    static final int WIDTH = 1024;
    static final int HEIGHT = 576;

    private final ReceiverBox box;
    private Thread thread;
    private int frames;
    /** The control link that asked for the mirror. */
    private ControlLink link;

    MirrorStream(ReceiverBox box) {
        this.box = box;
    }

    synchronized void start(ControlLink requester) {
        link = requester;
        if (thread == null) {
            frames = 0;
            thread = new Thread(this::run, "box-mirror");
            thread.setDaemon(true);
            thread.start();
            box.print("mirror: started, " + WIDTH + "x" + HEIGHT + " H.264");
        }
    }

    synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
            box.print("mirror: stopped after " + frames + " frame(s)");
        }
    }

    private void run() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        BufferedImage desktop = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Picture rgb = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
        Picture yuv = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                draw(desktop, box.config.name, frames + 1);
                byte[] pixels = rgb.getData()[0];
                for (int i = 0, p = 0; i < WIDTH * HEIGHT; i++) {
                    int c = desktop.getRGB(i % WIDTH, i / WIDTH);
                    pixels[p++] = (byte) (((c >> 16) & 0xFF) - 128);
                    pixels[p++] = (byte) (((c >> 8) & 0xFF) - 128);
                    pixels[p++] = (byte) ((c & 0xFF) - 128);
                }
                ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
                ByteBuffer h264 = encoder.encodeIDRFrame(yuv, ByteBuffer.allocate(encoder.estimateBufferSize(yuv)));
                byte[] frame = frame(h264);
                if (send(frame)) {
                    box.print("mirror: frame " + ++frames + " sent (" + h264.remaining() + " bytes of H.264)");
                }
                if (box.config.mirrorFrames > 0 && frames == box.config.mirrorFrames) {
                    endByBox();
                    return;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private synchronized void endByBox() {
        if (thread == Thread.currentThread()) {
            thread = null;
            box.print("mirror: the box ends it after " + frames + " frame(s)");
            link.sendCommand(AnDisplayConstants.REQUEST_FORCE_OLDEST_MIRROR_STOP);
        }
    }

    /** The box's screen: a new picture of it. */
    static BufferedImage draw(String name, int count) {
        BufferedImage desktop = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        draw(desktop, name, count);
        return desktop;
    }

    private static void draw(BufferedImage desktop, String name, int count) {
        Graphics2D g = desktop.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(0x263238));
        g.fillRect(0, HEIGHT - 40, WIDTH, 40);
        g.setColor(Color.WHITE);
        g.fillRect(80, 80, 380, 240);
        g.setColor(new Color(0xFFF176));
        g.fillRect(540, 160, 400, 280);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.setColor(Color.BLACK);
        g.drawString(name, 100, 120);
        g.setColor(Color.WHITE);
        g.drawString(LocalTime.now().truncatedTo(ChronoUnit.SECONDS) + "   picture " + count, 20, HEIGHT - 12);
        g.dispose();
    }

    private static byte[] frame(ByteBuffer h264) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            int now = (int) System.currentTimeMillis();
            out.writeInt(24 + h264.remaining());
            out.writeInt(0);
            for (int i = 0; i < 4; i++) out.writeInt(now);
            out.writeInt(1);
            out.write(h264.array(), h264.arrayOffset() + h264.position(), h264.remaining());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Writes the frame on every open screen connection; true if one took it. */
    private boolean send(byte[] frame) {
        boolean sent = false;
        for (Socket screen : box.screens) {
            try {
                synchronized (screen) {
                    OutputStream out = screen.getOutputStream();
                    out.write(frame);
                    out.flush();
                }
                sent = true;
            } catch (IOException e) {
                box.screens.remove(screen);
            }
        }
        return sent;
    }
}
