package unnamed;

import java.io.Serializable;

/**
 * A custom playlist on the box: the record of FileInfoTable (events 329 and 340), plus the last
 * play time the play-status dialog shows. Serializable, as it travels in Intent extras.
 */
public class CustomPlayListInfo implements Serializable {
    private int id;
    private String name;
    private long size;
    private int itemCount;
    private byte type;
    private long createTime;
    private long modifyTime;
    private String path;
    private String currentFilePath;
    private byte playMode;
    private int playInterval;
    private int playState;
    private Long lastPlayTime = 0L;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Total bytes of the playlist's files. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file the box is playing or played last (FileInfoTable's lastPlayedPath). */
    public String getCurrentFilePath() {
        return currentFilePath;
    }

    public void setCurrentFilePath(String currentFilePath) {
        this.currentFilePath = currentFilePath;
    }

    /** 0 to 4: single sequence, single loop, list sequence, list loop, shuffle. */
    public byte getPlayMode() {
        return playMode;
    }

    public void setPlayMode(byte playMode) {
        this.playMode = playMode;
    }

    /** Seconds between files. */
    public int getPlayInterval() {
        return playInterval;
    }

    public void setPlayInterval(int playInterval) {
        this.playInterval = playInterval;
    }

    /** 0 playing, 1 not playing. */
    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public Long getLastPlayTime() {
        return lastPlayTime;
    }

    // The names the play-control screens read these fields under.
    public int getTotalCount() { return itemCount; }

    public int getCount() { return itemCount; }

    public byte getMediaType() { return type; }

    public byte getKind() { return type; }

    public int getCurrentIndex() { return playInterval; }

    public int getParentId() { return playInterval; }

    public long getTimestamp() { return createTime; }

    public long getModified() { return createTime; }

    public long getMediaId() { return modifyTime; }

    public long getAccessed() { return modifyTime; }

    public String getPageKey() { return path; }

    public byte getSubIndex() { return (byte) playState; }

    public byte getFlag() { return (byte) playState; }

    public String getFolderTag() { return currentFilePath; }

    public String getMime() { return currentFilePath; }

    public byte getSyncMode() { return playMode; }

    public byte getState() { return playMode; }

    // The names the playlist screens (CreatePlayListActivity, PlayListAdapter4 and the current
    // playlist's copy in PlayControlCurrentBoxPlayListStatusService) use for these fields.
    public int getPlayIndex() { return id; }

    public int getPlayListId() { return id; }

    public void setPlayListId(int id) { this.id = id; }

    public String getPlayListName() { return name; }

    public void setPlayListName(String name) { this.name = name; }

    public long getTotalSize() { return size; }

    public long getTotalDuration() { return size; }

    public void setTotalDuration(long size) { this.size = size; }

    public byte getImage() { return type; }

    public byte getPlayOrder() { return type; }

    public void setPlayOrder(byte type) { this.type = type; }

    public int getPlayPath() { return playInterval; }

    public int getLoopCount() { return playInterval; }

    public void setLoopCount(int playInterval) { this.playInterval = playInterval; }

    public long getUpdateTime() { return modifyTime; }

    public void setUpdateTime(long modifyTime) { this.modifyTime = modifyTime; }

    public String getInfo() { return path; }

    public String getCoverPath() { return path; }

    public void setCoverPath(String path) { this.path = path; }

    public String getUrl() { return currentFilePath; }

    public String getDescription() { return currentFilePath; }

    public void setDescription(String currentFilePath) { this.currentFilePath = currentFilePath; }

    public int getStatus() { return playState; }

    public int getItemList() { return playState; }

    public void setItemList(int playState) { this.playState = playState; }

    public byte getCategory() { return playMode; }
}
