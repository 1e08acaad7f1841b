package unnamed;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * A media file entry of the play-control protocol: an element of the box's video list (command
 * 17) and the file of a video upload chunk (command 10). AudioItemWriter and PhotoItemWriter are
 * the same table for audio and photos.
 * Slots: 0 name (string), 1 type (byte: 0 video, 1 audio, 2 photo), 2 path (string), 3 size
 * (long), 4 thumbPath (string), 5 albumArtPath (string), 6 createTime (long), 7 modifyTime (long),
 * 8 id (int), 9 duration (long), 10 data ([ubyte]; in an upload chunk, the chunk as DigestUtil
 * returns it).
 */
public class EntryTable extends Table {

    public EntryTable init(int i, ByteBuffer bb) {
        __reset(i, bb);
        return this;
    }

    public String getName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

    public byte getType() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public String getPath() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }

    public long getSize() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public String getThumbPath() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

    public String getAlbumArtPath() { int o = __offset(14); return o != 0 ? __string(o + bb_pos) : null; }

    public long getCreateTime() { int o = __offset(16); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getModifyTime() { int o = __offset(18); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public int getId() { int o = __offset(20); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public long getDuration() { int o = __offset(22); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public byte getDataByte(int j) { int o = __offset(24); return o != 0 ? bb.get(__vector(o) + j) : 0; }

    public int getDataLength() { int o = __offset(24); return o != 0 ? __vector_len(o) : 0; }

    public static void startEntry(FlatBufferBuilder builder) { builder.startTable(11); }

    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }

    public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(1, type, 0); }

    /** Writes slot 2, which getPath reads. */
    public static void addFullPath(FlatBufferBuilder builder, int pathOffset) { builder.addOffset(2, pathOffset, 0); }

    public static void addSize(FlatBufferBuilder builder, long size) { builder.addLong(3, size, 0L); }

    public static void addThumbPath(FlatBufferBuilder builder, int thumbPathOffset) { builder.addOffset(4, thumbPathOffset, 0); }

    public static void addAlbumArtPath(FlatBufferBuilder builder, int albumArtPathOffset) { builder.addOffset(5, albumArtPathOffset, 0); }

    public static void addCreateTime(FlatBufferBuilder builder, long createTime) { builder.addLong(6, createTime, 0L); }

    public static void addModifyTime(FlatBufferBuilder builder, long modifyTime) { builder.addLong(7, modifyTime, 0L); }

    public static void addId(FlatBufferBuilder builder, int id) { builder.addInt(8, id, 0); }

    public static void addDuration(FlatBufferBuilder builder, long duration) { builder.addLong(9, duration, 0L); }

    public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(10, dataOffset, 0); }

    public static int createDataVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }

    public static int endEntry(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void start(FlatBufferBuilder builder) { startEntry(builder); }

    public static void startAudioItem(FlatBufferBuilder builder) { startEntry(builder); }

    public static int end(FlatBufferBuilder builder) { return endEntry(builder); }

    public static int endAudioItem(FlatBufferBuilder builder) { return endEntry(builder); }

    public static void addTitle(FlatBufferBuilder builder, int nameOffset) { addName(builder, nameOffset); }

    public static void addMediaType(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addKind(FlatBufferBuilder builder, byte type) { addType(builder, type); }

    public static void addPath(FlatBufferBuilder builder, int pathOffset) { addFullPath(builder, pathOffset); }

    public static void addArtist(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addPlaylist(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addAlbum(FlatBufferBuilder builder, int albumArtPathOffset) { addAlbumArtPath(builder, albumArtPathOffset); }

    public static void addPageKey(FlatBufferBuilder builder, int albumArtPathOffset) { addAlbumArtPath(builder, albumArtPathOffset); }

    public static void addMediaId(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addOffset(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addCreated(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addTimestamp(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    public static void addModified(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    public static void addSubIndex(FlatBufferBuilder builder, int id) { addId(builder, id); }

    public static void addIndex(FlatBufferBuilder builder, int id) { addId(builder, id); }

    public static void addFlags(FlatBufferBuilder builder, int id) { addId(builder, id); }

    public static void addImage(FlatBufferBuilder builder, int dataOffset) { addData(builder, dataOffset); }

    public static void addCover(FlatBufferBuilder builder, int dataOffset) { addData(builder, dataOffset); }

    public static void addBlob(FlatBufferBuilder builder, int dataOffset) { addData(builder, dataOffset); }

    public static int createImageVector(FlatBufferBuilder builder, byte[] data) { return createDataVector(builder, data); }

    public static int createCover(FlatBufferBuilder builder, byte[] data) { return createDataVector(builder, data); }

    public static int createBlob(FlatBufferBuilder builder, byte[] data) { return createDataVector(builder, data); }

    // The names the playlist screens (AddVideoToPlaylistFragment) use for the same slots.
    public static int createString(FlatBufferBuilder builder, String s) { return builder.createString(s); }

    public static void addMimeType(FlatBufferBuilder builder, int pathOffset) { addFullPath(builder, pathOffset); }

    public static void addFolder(FlatBufferBuilder builder, int thumbPathOffset) { addThumbPath(builder, thumbPathOffset); }

    public static void addDateAdded(FlatBufferBuilder builder, long createTime) { addCreateTime(builder, createTime); }

    public static void addDateModified(FlatBufferBuilder builder, long modifyTime) { addModifyTime(builder, modifyTime); }

    /**
     * A vector of entry offsets, as list tables hold them.
     */
    public static final class EntryVector extends BaseVector {
        public EntryVector initVector(int vector, int elementSize, ByteBuffer bb) {
            __reset(vector, elementSize, bb);
            return this;
        }
    }
}
