package unnamed;

/**
 * Not finished yet: the state of the box's current play list as the play-status dialog shows it;
 * the play-control issue gives it the rest of its members.
 */
public class CustomPlayListInfo {
    private String currentFilePath;
    private byte playMode;
    private int playInterval;
    private int playState;
    private Long lastPlayTime = 0L;

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public byte getPlayMode() {
        return playMode;
    }

    public int getPlayInterval() {
        return playInterval;
    }

    public int getPlayState() {
        return playState;
    }

    public Long getLastPlayTime() {
        return lastPlayTime;
    }
}
