/*
 * Reads and builds a FlatBuffers table that has no fields. getRoot and readRoot locate the root
 * table from the offset stored at the buffer's position, and the nested vector type resolves each
 * element's stored offset into a table. The builder helpers open an empty table and then close it.
 */
package unnamed;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FlatBufferTable2 extends Table {

    public static void initialize() {
        Constants.FLATBUFFERS_2_0_8();
    }

    public static int readOffset(int i, ByteBuffer d) {
        return Table.__indirect(i, d);
    }

    static public FlatBufferTable2 getRoot(ByteBuffer d) {
        return readRoot(d, new FlatBufferTable2());
    }

    static public FlatBufferTable2 readRoot(ByteBuffer d, FlatBufferTable2 fd) {
        // Changes the byte order of the caller's buffer itself, which FlatBuffers data requires.
        d.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is an offset relative to that position; for example,
        // position 8 holding 12 puts the table at 20.
        return fd.initAt(d.getInt(d.position()) + d.position(), d);
    }

    public FlatBufferTable2 initAt(int i, ByteBuffer d) {
        initWith(i, d);
        return this;
    }

    public void initWith(int i, ByteBuffer d) {
        __reset(i, d);
    }

    public static void clearFirstField(FlatBufferBuilder tp) {
        // Zero is the field count, so the table gets an empty layout.
        tp.startTable(0);
    }

    public static int sizeOf(FlatBufferBuilder tp) {
        // Returns what endTable gives, which is the offset of the finished table in the builder.
        return tp.endTable();
    }

    public static final class FlatBufferTableBuilder extends BaseVector {

        /**
         * Sets this view over the vector with the given element size and vector start.
         */
        public FlatBufferTableBuilder setBuffer(int buffSize, int capacity, ByteBuffer d) {
            __reset(buffSize, capacity, d);
            return this;
        }

        public FlatBufferTable2 readAt(int i) {
            return readInto(new FlatBufferTable2(), i);
        }

        public FlatBufferTable2 readInto(FlatBufferTable2 fd, int i) {
            // __element(i) is the slot position; readOffset follows the offset stored there to the
            // table.
            return fd.initAt(readOffset(__element(i), bb), bb);
        }
    }

}
