/*
 * Reads and writes a FlatBuffers table with two fields. Field 0 is a vector of EntryTable offsets,
 * and field 1 is a byte flag. Reading starts at getRootAsRecord. Absent fields then read as null,
 * 0 or the default. Writers create the entry vector first, then call createRecord, or startRecord,
 * addKey, addFlag and endRecord in that order.
 */
package unnamed;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RecordTable extends Table {
    public static void initialize() {
        Constants.FLATBUFFERS_2_0_8();
    }

    public static RecordTable getRootAsRecord(ByteBuffer _bb) {
        return getRootAsRecord(_bb, new RecordTable());
    }

    public static RecordTable getRootAsRecord(ByteBuffer _bb, RecordTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the buffer's position is the root table's offset from that position. The byte
        // order is set to little-endian first.
        return (obj.initAt(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public static int indirect(int future, ByteBuffer bb) { return Table.__indirect(future, bb); }

    public RecordTable initAt(int future, ByteBuffer bb) { initInternal(future, bb);
        return this; }

    public void initInternal(int future, ByteBuffer bb) {
        __reset(future, bb);
    }

    public EntryTable getEntry(int ent) {
        return getEntryInto(new EntryTable(), ent);
    }

    public EntryTable getEntryInto(EntryTable ent, int future) {
        int value = __offset(4);
        // Each slot is a 4-byte offset, so the element at index future starts future*4 bytes into
        // the vector. Index 2, for example, reads at byte 8 and is followed to its table.
        return value != 0 ? ent.init(__indirect(__vector(value) + future * 4), bb) : null;
    }

    public int getCount() {
        int value = __offset(4);
        return value != 0 ? __vector_len(value) : 0;
    }

    public EntryTable.EntryVector getEntries() {
        return getEntriesInto(new EntryTable.EntryVector());
    }

    public EntryTable.EntryVector getEntriesInto(EntryTable.EntryVector obj) {
        int value = __offset(4);
        return value != 0 ? obj.initVector(__vector(value), 4, bb) : null;
    }

    public byte getFlag() {
        int value = __offset(6);
        // An absent field reads as 0, the same default that addFlag uses.
        return value != 0 ? bb.get(value + bb_pos) : 0;
    }

    public static int createRecord(FlatBufferBuilder builder, int count, byte flag) {
        builder.startTable(2);
        RecordTable.addKey(builder, count);
        RecordTable.addFlag(builder, flag);
        return RecordTable.endRecord(builder);
    }

    public static void startRecord(FlatBufferBuilder builder) { builder.startTable(2); }

    public static void addKey(FlatBufferBuilder builder, int count) { builder.addOffset(0, count, 0); }

    /**
     * The builder skips a flag equal to the default 0 unless forced defaults are on, and getFlag
     * then reads it back as 0.
     */
    public static void addFlag(FlatBufferBuilder builder, byte flag) { builder.addByte(1, flag, 0); }

    public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4);
        // Elements are added last to first because the builder writes from the back of the buffer.
        // The data {1,2,3} therefore reads back as 1, 2, 3.
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector(); }

    public static void startIntVector(FlatBufferBuilder builder, int numElems) { builder.startVector(4, numElems, 4); }

    public static int endRecord(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }

    public static final class TableVector extends BaseVector {
        public TableVector initVector(int va, int future, ByteBuffer bb) {
            __reset(va, future, bb);
            return this; }

        public RecordTable getElementAt(int key) {
            return getElementInto(new RecordTable(), key);
        }

        public RecordTable getElementInto(RecordTable ent, int key) {
            return ent.initAt(RecordTable.indirect(__element(key), bb), bb);
        }
    }
}
