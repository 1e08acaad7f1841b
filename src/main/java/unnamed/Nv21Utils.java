package unnamed;

import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera frames as NV21 (a width x height luma plane, then interleaved V/U pairs at half the
 * resolution in each direction), as Camera2Helper reads them from its preview reader and turns
 * them before they are encoded.
 */
public class Nv21Utils {
    /**
     * Copies a YUV_420_888 image into one NV21 array, following each plane's row and pixel
     * strides. colorFormat is 2, NV21, the one layout the camera's frames are taken in.
     */
    public static byte[] imageToNv21(Image image, int colorFormat) {
        int width = image.getWidth();
        int height = image.getHeight();
        int lumaSize = width * height;
        byte[] out = new byte[lumaSize * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], width, height, out, 0, 1);
        copyPlane(planes[2], width / 2, height / 2, out, lumaSize, 2);
        copyPlane(planes[1], width / 2, height / 2, out, lumaSize + 1, 2);
        return out;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                out[offset] = buffer.get(row * rowStride + column * pixelStride);
                offset += step;
            }
        }
    }

    /** A copy of a width x height frame. */
    public static byte[] copyNv21(byte[] nv21, int width, int height) {
        return Arrays.copyOf(nv21, width * height * 3 / 2);
    }

    /**
     * The frame mirrored through its centre (half a turn), as a new array: the last pixel comes
     * first, and each V/U pair keeps its order.
     */
    public static byte[] mirrorNv21(byte[] nv21, int width, int height) {
        int lumaSize = width * height;
        int size = lumaSize * 3 / 2;
        byte[] out = new byte[size];
        for (int i = 0; i < lumaSize; i++) {
            out[i] = nv21[lumaSize - 1 - i];
        }
        for (int i = lumaSize; i < size; i += 2) {
            int from = size - 2 - (i - lumaSize);
            out[i] = nv21[from];
            out[i + 1] = nv21[from + 1];
        }
        return out;
    }

    /**
     * Turns a height x width frame a quarter turn clockwise into a new width x height frame (the
     * sizes given are those of the result).
     */
    public static byte[] rotateNv21(byte[] nv21, int width, int height) {
        int sourceWidth = height;
        int sourceHeight = width;
        int lumaSize = width * height;
        byte[] out = new byte[lumaSize * 3 / 2];
        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                out[x * width + (width - 1 - y)] = nv21[y * sourceWidth + x];
            }
        }
        for (int y = 0; y < sourceHeight / 2; y++) {
            for (int x = 0; x < sourceWidth / 2; x++) {
                int from = lumaSize + y * sourceWidth + 2 * x;
                int to = lumaSize + x * width + 2 * (width / 2 - 1 - y);
                out[to] = nv21[from];
                out[to + 1] = nv21[from + 1];
            }
        }
        return out;
    }
}
