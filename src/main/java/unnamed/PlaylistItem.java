package unnamed;

import java.util.Objects;

/**
 * One item of a playlist on the box (events 333 and 341); the fields of PlayItemTable.
 */
public class PlaylistItem {
    private long id;
    private String name;
    private String path;
    private long size;
    private long duration;
    private byte type;
    private int flag;
    private String thumbPath;
    private long data;
    /** "" until set: the playlist requests write it as a string, and the video tab sets none. */
    private String extra = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The same file: the on-demand screens check the phone's play list for repeats by name, path
     * and type.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaylistItem)) {
            return false;
        }
        PlaylistItem other = (PlaylistItem) o;
        return type == other.type && Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path, type);
    }

    // The names the play-control screens use for these fields.
    public String getFileName() { return name; }

    public String getTitle() { return name; }

    public void setTitle(String name) { this.name = name; }

    public String getAudioPath() { return path; }

    public byte getMediaType() { return type; }

    public void setMediaType(byte type) { this.type = type; }

    public byte getKind() { return type; }

    public void setKind(byte type) { this.type = type; }

    public long getMediaId() { return id; }

    public void setMediaId(long id) { this.id = id; }

    public long getOffset() { return id; }

    public void setOffset(long id) { this.id = id; }

    public void setBitrate(long id) { this.id = id; }

    public void setCreated(long id) { this.id = id; }

    public int getSubIndex() { return flag; }

    public void setSubIndex(int flag) { this.flag = flag; }

    public int getIndex() { return flag; }

    public void setIndex(int flag) { this.flag = flag; }

    public void setFileId(int flag) { this.flag = flag; }

    public void setFlags(int flag) { this.flag = flag; }

    public String getPageKey() { return thumbPath; }

    public void setPageKey(String thumbPath) { this.thumbPath = thumbPath; }

    public String getArtist() { return thumbPath; }

    public void setArtist(String thumbPath) { this.thumbPath = thumbPath; }

    public String getThumbnail() { return thumbPath; }

    public long getTimestamp() { return data; }

    public void setTimestamp(long data) { this.data = data; }

    public long getModified() { return data; }

    public void setModified(long data) { this.data = data; }

    public void setModifiedTime(long data) { this.data = data; }

    public long getDate() { return data; }

    public String getPlaylist() { return extra; }

    public void setPlaylist(String extra) { this.extra = extra; }

    public String getAlbum() { return extra; }

    public void setAlbum(String extra) { this.extra = extra; }

    // The names the playlist screens (CreatePlayListActivity, AddVideoToPlaylistFragment) use.
    public byte getCategory() { return type; }

    public int getHostDevice() { return flag; }

    public long getLastModify() { return data; }

    public void setDateAdded(long data) { this.data = data; }

    public void setDateModified(long data) { this.data = data; }

    public long getVideoDuration() { return duration; }

    public String getVideoCodec() { return thumbPath; }

    public void setFolder(String thumbPath) { this.thumbPath = thumbPath; }

    public long getHash() { return id; }

    public String getMd5() { return extra; }

    public void setMimeType(String path) { this.path = path; }
}
