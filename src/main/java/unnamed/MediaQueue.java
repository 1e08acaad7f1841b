package unnamed;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Frames waiting to be sent, oldest first.
 */
public class MediaQueue {
    private final LinkedBlockingDeque<VideoFrame> frames = new LinkedBlockingDeque<>();

    public void push(VideoFrame frame) {
        frames.offerLast(frame);
    }

    /**
     * Waits up to timeoutMs for a frame; null if none came.
     */
    public VideoFrame poll(long timeoutMs) {
        try {
            return frames.pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public VideoFrame peekFirst() {
        return frames.peekFirst();
    }

    public VideoFrame takeOldest() {
        return frames.pollFirst();
    }

    public void clear() {
        frames.clear();
    }
}
