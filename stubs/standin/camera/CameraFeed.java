/*
 * Stand-in for the phone's camera (a device): the scanner views of the scan-kit and ZBar
 * stand-ins see each picture handed to show() as a camera frame. Under Robolectric a test hands
 * in the frames; on a phone nothing does, so the scanners see nothing. QR codes in a frame are
 * read with ZXing core.
 */
package standin.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraFeed {

    /** A view that shows the camera while it is open. Frames arrive on the main thread. */
    public interface Viewer {
        void onFrame(Bitmap frame);
    }

    /** Mean luminance (0-255) under which a frame counts as taken in the dark. */
    private static final int DARK_LUMINANCE = 60;

    private static final List<Viewer> viewers = new CopyOnWriteArrayList<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraFeed() {
    }

    public static void open(Viewer viewer) {
        if (!viewers.contains(viewer)) {
            viewers.add(viewer);
        }
    }

    public static void close(Viewer viewer) {
        viewers.remove(viewer);
    }

    /** The camera sees this picture: every open viewer gets it on the main thread. */
    public static void show(final Bitmap frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Viewer viewer : viewers) {
                    viewer.onFrame(frame);
                }
            }
        });
    }

    /** The text of the QR code in the frame, or null when it holds none that reads. */
    public static String decodeQrCode(Bitmap frame) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(frame)))).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }

    public static boolean isDark(Bitmap frame) {
        byte[] levels = luminance(frame).getMatrix();
        long sum = 0;
        for (byte level : levels) {
            sum += level & 0xFF;
        }
        return sum < (long) DARK_LUMINANCE * levels.length;
    }

    private static RGBLuminanceSource luminance(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }
}
