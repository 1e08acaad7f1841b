package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Table view over a little-endian buffer: field slot 0 holds a vector of EntryTable offsets, and
 * slot 1 holds a byte flag.
 */
public final class RecordTable extends FlatTableBase {
    public static void initialize() {
        NativeLoader.ensureLoaded();
    }

    public static RecordTable getRootAsRecord(ByteBuffer _bb) {
        return getRootAsRecord(_bb, new RecordTable());
    }

    public static RecordTable getRootAsRecord(ByteBuffer _bb, RecordTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset stored at the current position is relative to that position. Example:
        // position 8 holding 12 puts the table at 20.
        return (obj.initAt(_bb.getInt(_bb.position()) + _bb.position(), _bb));
    }

    public static int indirect(int future, ByteBuffer bb) { return FlatTableBase.resolveIndirect(future, bb); }

    public RecordTable initAt(int future, ByteBuffer bb) { initInternal(future, bb);
        return this; }

    public void initInternal(int future, ByteBuffer bb) {
        super.reset(future, bb);
    }

    public EntryTable getEntry(int ent) {
        return getEntryInto(new EntryTable(), ent);
    }

    public EntryTable getEntryInto(EntryTable ent, int future) {
        int value = fieldOffset(4);
        // Each vector element is a 4-byte offset, so element i is at vectorStart + i * 4 and is
        // followed indirectly. Returns null when the field is absent.
        return value != 0 ? ent.initAt(indirect(vectorStart(value) + future * 4), buffer) : null;
    }

    public int getCount() {
        int value = fieldOffset(4);
        return value != 0 ? vectorLength(value) : 0;
    }

    public EntryTable.TableVector getEntries() {
        return getEntriesInto(new EntryTable.TableVector());
    }

    public EntryTable.TableVector getEntriesInto(EntryTable.TableVector obj) {
        int value = fieldOffset(4);
        return value != 0 ? obj.initVector(vectorStart(value), 4, buffer) : null;
    }

    public byte getFlag() {
        int value = fieldOffset(6);
        // An absent flag reads as 0.
        return value != 0 ? buffer.get(value + position) : 0;
    }

    public static int createRecord(ProtoWriter builder, int count, byte flag) {
        builder.startTable(2);
        RecordTable.addKey(builder, count);
        RecordTable.addFlag(builder, flag);
        return RecordTable.endRecord(builder);
    }

    public static void startRecord(ProtoWriter builder) { builder.startTable(2); }

    public static void addKey(ProtoWriter builder, int count) { builder.addIntField(0, count, 0); }

    public static void addFlag(ProtoWriter builder, byte flag) { builder.addByteField(1, flag, 0); }

    public static int createIntVector(ProtoWriter builder, int[] data) { builder.startVector(4, data.length, 4);
        // Added from last to first, so that with a back-to-front builder data[0] ends up first.
        for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]);
        return builder.endVector(); }

    public static void startIntVector(ProtoWriter builder, int numElems) { builder.startVector(4, numElems, 4); }

    public static int endRecord(ProtoWriter builder) {
        int o = builder.endTable();
        return o;
    }

    public static final class TableVector extends TableBuilderBase {
        public TableVector initVector(int va, int future, ByteBuffer bb) {
            reset(va, future, bb);
            return this; }

        public RecordTable getElementAt(int key) {
            return getElementInto(new RecordTable(), key);
        }

        public RecordTable getElementInto(RecordTable ent, int key) {
            return ent.initAt(RecordTable.indirect(elementOffset(key), buffer), buffer);
        }
    }
}
