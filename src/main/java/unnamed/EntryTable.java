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
 * 8 id (long), 9 duration (int), 10 data ([ubyte]; in an upload chunk, the chunk as DigestUtil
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

    public long getId() { int o = __offset(20); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public int getDuration() { int o = __offset(22); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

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

    public static void addId(FlatBufferBuilder builder, long id) { builder.addLong(8, id, 0L); }

    public static void addDuration(FlatBufferBuilder builder, int duration) { builder.addInt(9, duration, 0); }

    public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(10, dataOffset, 0); }

    public static int createDataVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }

    public static int endEntry(FlatBufferBuilder builder) { return builder.endTable(); }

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
