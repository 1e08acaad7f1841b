package unnamed;

/**
 * Outcome of a cast-code (PIN) connect through ScreenShareController2, delivered on the main
 * thread.
 */
public interface PinConnectCallback {
    /**
     * The PIN server named the box for the code. An ip of "0.0.0.0" means it knows the code but
     * the box is not reachable.
     */
    void onConnected(String ip, String deviceName, String version);

    /** The request failed or timed out (8 s without an answer). */
    void onPinRequestFailed();

    /** The PIN server rejected the code; the user should check it. */
    void onPinTipsRequired();
}
