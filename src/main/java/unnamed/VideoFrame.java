package unnamed;

/**
 * A pooled buffer holding one frame of bytes and the address it is for. release(false) hands it
 * back to its BufferManager.
 */
public class VideoFrame {
    public byte[] data;
    public int length;
    public String address;
    private boolean inUse;

    public VideoFrame(int capacity) {
        data = new byte[capacity];
    }

    public synchronized boolean isInUse() {
        return inUse;
    }

    public synchronized void release(boolean inUse) {
        this.inUse = inUse;
    }
}
