package unnamed;

/**
 * Where a screen-share session with the box stands. ShareManager moves between these and tells
 * its CastStateListeners.
 */
public enum CastState {
    /** No session, or the session was disconnected. */
    NONE,
    /** The control link stopped working and is being set up again. */
    CONNECTING,
    /** The control link to the box is up; nothing is being shared. */
    CONNECTED,
    /** The screen (or camera) is being sent to the box. */
    SHARING,
    /** The control link started but the box did not answer in time. */
    TIME_OUT,
    /** The box's screen is being mirrored back to the phone. */
    MIRRORBACK
}
