package unnamed;

/**
 * Told by ShareManager each time the session state is set, even when it did not change.
 */
public interface CastStateListener {
    void onStateChanged(CastState state);
}
