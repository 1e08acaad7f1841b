package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Body of a video upload chunk (command 10); AudioUploadTable (12) and PhotoUploadTable (14) have
 * the same slots. Slots: 0 file (EntryTable, its data holding the chunk), 1 status (byte: 0 first
 * chunk, 8 continue, 6 paused, 4 cancel), 2 length (int: bytes of the file in this chunk).
 */
public class VideoUploadTable extends Table {

    public EntryTable getFile(EntryTable obj) { int o = __offset(4); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }

    public byte getStatus() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public int getLength() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

    public static void startVideoUploadTable(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addFile(FlatBufferBuilder builder, int fileOffset) { builder.addOffset(0, fileOffset, 0); }

    public static void addStatus(FlatBufferBuilder builder, byte status) { builder.addByte(1, status, 0); }

    public static void addLength(FlatBufferBuilder builder, int length) { builder.addInt(2, length, 0); }

    public static int endVideoUploadTable(FlatBufferBuilder builder) { return builder.endTable(); }
}
