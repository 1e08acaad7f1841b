package unnamed;

/**
 * The two bytes of the box's answer to a playlist update (UpdatePlaylistResponse), posted
 * together under event 337.
 */
public class PlaylistUpdateResult {
    private final byte first;
    private final byte second;

    public PlaylistUpdateResult(byte first, byte second) {
        this.first = first;
        this.second = second;
    }

    /** The update type the request carried. */
    public byte getFirst() {
        return first;
    }

    /** The box's result for it. */
    public byte getSecond() {
        return second;
    }
}
