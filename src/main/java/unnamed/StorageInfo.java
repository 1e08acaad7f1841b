package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The box's storage figures in bytes, inside a StorageStateResponse. Slots: 0 totalSpace (long),
 * 1 usedSpace (long), 2 freeSpace (long), 3 remainSpace (long).
 */
public final class StorageInfo extends Table {

    public StorageInfo init(int i, ByteBuffer bb) {
        __reset(i, bb);
        return this;
    }

    public long getTotalSpace() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getUsedSpace() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getFreeSpace() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public long getRemainSpace() { int o = __offset(10); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public static void startStorageInfo(FlatBufferBuilder builder) { builder.startTable(4); }

    public static void addTotalSpace(FlatBufferBuilder builder, long totalSpace) { builder.addLong(0, totalSpace, 0L); }

    public static void addUsedSpace(FlatBufferBuilder builder, long usedSpace) { builder.addLong(1, usedSpace, 0L); }

    public static void addFreeSpace(FlatBufferBuilder builder, long freeSpace) { builder.addLong(2, freeSpace, 0L); }

    public static void addRemainSpace(FlatBufferBuilder builder, long remainSpace) { builder.addLong(3, remainSpace, 0L); }

    public static int endStorageInfo(FlatBufferBuilder builder) { return builder.endTable(); }
}
