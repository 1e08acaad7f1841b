package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * A playlist's record: in the box's playlist list (command 51), its current playlist (63), and
 * the phone's update (58) and play-list transfer (64) requests.
 * Slots: 0 id (int), 1 name (string), 2 size (long: total bytes), 3 itemCount (int), 4 type
 * (byte), 5 playInterval (int: seconds between files), 6 createTime (long), 7 modifyTime (long),
 * 8 path (string), 9 playState (byte: 0 playing, 1 not playing), 10 lastPlayedPath (string: the
 * file being or last played), 11 playMode (byte: 0 to 4 as in MediaPlayerStateResponse).
 * A single file in the on-demand video requests (commands 30 and 36) uses the same table with
 * 12 thumbPath (string), 13 albumArtPath (string), 14 duration (long) and 15 data ([ubyte]).
 */
public final class FileInfoTable extends Table {

    public FileInfoTable init(int i, ByteBuffer bb) {
        __reset(i, bb);
        return this;
    }

    public int getId() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public String getName() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

    public long getSize() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public int getItemCount() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public byte getType() { int o = __offset(12); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public int getPlayInterval() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public long getCreateTime() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getModifyTime() { int o = __offset(18); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public String getPath() { int o = __offset(20); return o != 0 ? __string(o + bb_pos) : null; }

    public byte getPlayState() { int o = __offset(22); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public String getLastPlayedPath() { int o = __offset(24); return o != 0 ? __string(o + bb_pos) : null; }

    public byte getPlayMode() { int o = __offset(26); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public String getThumbPath() { int o = __offset(28); return o != 0 ? __string(o + bb_pos) : null; }

    public String getAlbumArtPath() { int o = __offset(30); return o != 0 ? __string(o + bb_pos) : null; }

    public long getDuration() { int o = __offset(32); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public static void startFileInfo(FlatBufferBuilder builder) { builder.startTable(16); }

    public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(0, id, 0); }

    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(1, nameOffset, 0); }

    public static void addSize(FlatBufferBuilder builder, long size) { builder.addLong(2, size, 0L); }

    public static void addItemCount(FlatBufferBuilder builder, int itemCount) { builder.addInt(3, itemCount, 0); }

    public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(4, type, 0); }

    public static void addPlayInterval(FlatBufferBuilder builder, int playInterval) { builder.addInt(5, playInterval, 0); }

    public static void addCreateTime(FlatBufferBuilder builder, long createTime) { builder.addLong(6, createTime, 0L); }

    public static void addModifyTime(FlatBufferBuilder builder, long modifyTime) { builder.addLong(7, modifyTime, 0L); }

    public static void addPath(FlatBufferBuilder builder, int pathOffset) { builder.addOffset(8, pathOffset, 0); }

    public static void addPlayState(FlatBufferBuilder builder, byte playState) { builder.addByte(9, playState, 0); }

    public static void addLastPlayedPath(FlatBufferBuilder builder, int lastPlayedPathOffset) { builder.addOffset(10, lastPlayedPathOffset, 0); }

    public static void addPlayMode(FlatBufferBuilder builder, byte playMode) { builder.addByte(11, playMode, 0); }

    public static void addThumbPath(FlatBufferBuilder builder, int thumbPathOffset) { builder.addOffset(12, thumbPathOffset, 0); }

    public static void addAlbumArtPath(FlatBufferBuilder builder, int albumArtPathOffset) { builder.addOffset(13, albumArtPathOffset, 0); }

    public static void addDuration(FlatBufferBuilder builder, long duration) { builder.addLong(14, duration, 0L); }

    public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(15, dataOffset, 0); }

    public static int createDataVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }

    public static int endFileInfo(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void start(FlatBufferBuilder builder) { startFileInfo(builder); }

    public static int end(FlatBufferBuilder builder) { return endFileInfo(builder); }

    public static void addTitle(FlatBufferBuilder builder, int nameOffset) { addName(builder, nameOffset); }

    public static void addFileId(FlatBufferBuilder builder, int id) { addId(builder, id); }

    public static void addTotalCount(FlatBufferBuilder builder, int itemCount) { addItemCount(builder, itemCount); }

    public static void addCount(FlatBufferBuilder builder, int itemCount) { addItemCount(builder, itemCount); }

    public static void addMediaType(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addKind(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addCurrentIndex(FlatBufferBuilder builder, int playInterval) { addPlayInterval(builder, playInterval); }

    public static void addParentId(FlatBufferBuilder builder, int playInterval) { addPlayInterval(builder, playInterval); }

    public static void addTimestamp(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addModified(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addBitrate(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addMediaId(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    public static void addAccessed(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    public static void addModifiedTime(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    public static void addPageKey(FlatBufferBuilder builder, int pathOffset) { addPath(builder, pathOffset); }

    public static void addSubIndex(FlatBufferBuilder builder, byte playState) { addPlayState(builder, playState); }

    public static void addFlag(FlatBufferBuilder builder, byte playState) { addPlayState(builder, playState); }

    public static void addFolderTag(FlatBufferBuilder builder, int lastPlayedPathOffset) { addLastPlayedPath(builder, lastPlayedPathOffset); }

    public static void addMime(FlatBufferBuilder builder, int lastPlayedPathOffset) { addLastPlayedPath(builder, lastPlayedPathOffset); }

    public static void addSyncMode(FlatBufferBuilder builder, byte playMode) { addPlayMode(builder, playMode); }

    public static void addState(FlatBufferBuilder builder, byte playMode) { addPlayMode(builder, playMode); }

    public static void addArtist(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addAlbum(FlatBufferBuilder builder, int albumArtPathOffset) { addAlbumArtPath(builder, albumArtPathOffset); }

    public static void addUrl(FlatBufferBuilder builder, int dataOffset) { addData(builder, dataOffset); }

    public static int createUrl(FlatBufferBuilder builder, byte[] data) { return createDataVector(builder, data); }

    // The names the playlist screens (CreatePlayListActivity) use for the same slots.
    public static void addPlayIndex(FlatBufferBuilder builder, int id) { addId(builder, id); }

    public static void addTotalSize(FlatBufferBuilder builder, long size) { addSize(builder, size); }

    public static void addImage(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addPlayPath(FlatBufferBuilder builder, int playInterval) { addPlayInterval(builder, playInterval); }

    public static void addInfo(FlatBufferBuilder builder, int pathOffset) { addPath(builder, pathOffset); }

    public static void addCategory(FlatBufferBuilder builder, byte playMode) { addPlayMode(builder, playMode); }
}
