package unnamed;

/**
 * What an UltraSonicPlayer reports: playback under way (with the track's minimum buffer size) and
 * playback done.
 */
public interface PlayerListener {
    void onPlayStopped(int minBufferSize);

    void onPlayFinished();
}
