package unnamed;

/**
 * The box's media player state as posted under event 328 (from MediaPlayerStateResponse).
 */
public class PlaybackStatus {
    private final byte playState;
    private final byte playMode;
    private final String fileName;

    /**
     * playState: 0 playing, 1 or 2 not playing; playMode: 0 to 4 (single sequence, single loop,
     * list sequence, list loop, shuffle); fileName: the file being played.
     */
    public PlaybackStatus(byte playState, byte playMode, String fileName) {
        this.playState = playState;
        this.playMode = playMode;
        this.fileName = fileName;
    }

    public byte getPlayState() {
        return playState;
    }

    public byte getPlayMode() {
        return playMode;
    }

    public String getFileName() {
        return fileName;
    }

    /** The play state, under the name the play-list status overlay reads it. */
    public byte getStatus() {
        return playState;
    }
}
