package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One item of a playlist, in the box's playlist item lists (commands 53 and 65) and in the
 * phone's create (54) and update (58) playlist requests.
 * Slots: 0 path (string), 1 type (byte: 0 video, 1 audio, 2 photo), 2 id (long), 3 flag (int),
 * 4 name (string), 5 size (long), 6 duration (long), 7 thumbPath (string), 8 data (long: a
 * timestamp), 9 extra (string).
 */
public final class PlayItemTable extends Table {

    public PlayItemTable init(int i, ByteBuffer bb) {
        __reset(i, bb);
        return this;
    }

    public String getPath() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

    public byte getType() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public long getId() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public int getFlag() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public String getName() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

    public long getSize() { int o = __offset(14); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getDuration() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public String getThumbPath() { int o = __offset(18); return o != 0 ? __string(o + bb_pos) : null; }

    public long getData() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public String getExtra() { int o = __offset(22); return o != 0 ? __string(o + bb_pos) : null; }

    public static void startPlayItem(FlatBufferBuilder builder) { builder.startTable(10); }

    public static void addPath(FlatBufferBuilder builder, int pathOffset) { builder.addOffset(0, pathOffset, 0); }

    public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(1, type, 0); }

    public static void addId(FlatBufferBuilder builder, long id) { builder.addLong(2, id, 0L); }

    public static void addFlag(FlatBufferBuilder builder, int flag) { builder.addInt(3, flag, 0); }

    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(4, nameOffset, 0); }

    public static void addSize(FlatBufferBuilder builder, long size) { builder.addLong(5, size, 0L); }

    public static void addDuration(FlatBufferBuilder builder, long duration) { builder.addLong(6, duration, 0L); }

    public static void addThumbPath(FlatBufferBuilder builder, int thumbPathOffset) { builder.addOffset(7, thumbPathOffset, 0); }

    public static void addData(FlatBufferBuilder builder, long data) { builder.addLong(8, data, 0L); }

    public static void addExtra(FlatBufferBuilder builder, int extraOffset) { builder.addOffset(9, extraOffset, 0); }

    public static int endPlayItem(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void start(FlatBufferBuilder builder) { startPlayItem(builder); }

    public static int end(FlatBufferBuilder builder) { return endPlayItem(builder); }

    public static void addTitle(FlatBufferBuilder builder, int nameOffset) { addName(builder, nameOffset); }

    public static void addMediaType(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addKind(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addMediaId(FlatBufferBuilder builder, long id) { addId(builder, id); }

    public static void addOffset(FlatBufferBuilder builder, long id) { addId(builder, id); }

    public static void addSubIndex(FlatBufferBuilder builder, int flag) { addFlag(builder, flag); }

    public static void addIndex(FlatBufferBuilder builder, int flag) { addFlag(builder, flag); }

    public static void addPageKey(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addArtist(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addTimestamp(FlatBufferBuilder builder, long data) { addData(builder, data); }

    public static void addModified(FlatBufferBuilder builder, long data) { addData(builder, data); }

    public static void addPlaylist(FlatBufferBuilder builder, int extraOffset) { addExtra(builder, extraOffset); }

    public static void addAlbum(FlatBufferBuilder builder, int extraOffset) { addExtra(builder, extraOffset); }

    // The names the playlist screens (CreatePlayListActivity) use for the same slots.
    public static void addCategory(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addHostDevice(FlatBufferBuilder builder, int flag) { addFlag(builder, flag); }

    public static void addLastModify(FlatBufferBuilder builder, long data) { addData(builder, data); }

    public static void addVideoDuration(FlatBufferBuilder builder, long duration) { addDuration(builder, duration); }

    public static void addVideoCodec(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addHash(FlatBufferBuilder builder, long id) { addId(builder, id); }

    public static void addMd5(FlatBufferBuilder builder, int extraOffset) { addExtra(builder, extraOffset); }
}
