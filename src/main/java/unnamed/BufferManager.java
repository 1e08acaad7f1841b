package unnamed;

/**
 * A fixed pool of frame buffers. obtain returns null while every buffer is in use.
 */
public class BufferManager {
    private final VideoFrame[] frames;

    public BufferManager(int count) {
        frames = new VideoFrame[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new VideoFrame(0);
        }
    }

    public synchronized VideoFrame obtain(int size) {
        for (VideoFrame frame : frames) {
            if (!frame.isInUse()) {
                if (frame.data.length < size) {
                    frame.data = new byte[size];
                }
                frame.length = 0;
                frame.address = null;
                frame.release(true);
                return frame;
            }
        }
        return null;
    }

    /**
     * Takes every buffer back, also those still queued somewhere.
     */
    public synchronized void clear() {
        for (VideoFrame frame : frames) {
            frame.release(false);
        }
    }
}
