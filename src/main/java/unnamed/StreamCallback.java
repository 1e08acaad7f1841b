package unnamed;

/**
 * Receives the frames the box sends back while its screen is mirrored to the phone. Called on
 * the streamer's receive thread; the frame is a pooled buffer, valid until it is released.
 */
public interface StreamCallback {
    void onFrame(VideoFrame frame);
}
