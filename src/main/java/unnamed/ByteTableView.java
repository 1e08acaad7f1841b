/*
 * Reads a little-endian table from a ByteBuffer. parseRoot and parseRootInto find the root table
 * from an offset stored at the buffer's current position, then initAt hands that absolute offset
 * and the buffer to the inherited g. TableBuilder turns an element index into a view through the
 * inherited a, readOffset and its buffer d.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final public class ByteTableView extends eob {
    public static ByteTableView parseRootInto(ByteBuffer buffer, ByteTableView table) {
        // This also changes the byte order of the caller's buffer, so the caller's later reads are
        // little-endian too.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // 根表位置 = 当前位置 + 存储在该处的偏移量
        int offset = buffer.getInt(buffer.position()) + buffer.position();
        // With position 8 holding the value 16, the root table starts at byte 24.
        return table.initAt(offset, buffer);
    }

    public ByteTableView initAt(int offset, ByteBuffer buffer) {
        initFromBuffer(offset, buffer);
        return this;
    }

    public void initFromBuffer(int offset, ByteBuffer buffer) {
        g(offset, buffer);
    }

    public static void resetTable(tp3 builder) {
        builder.g0(0);
    }

    public static void initTables() {
        xv1.a();
    }

    public static int readOffset(int offset, ByteBuffer buffer) {
        return eob.c(offset, buffer);
    }

    public static ByteTableView parseRoot(ByteBuffer buffer) {
        return parseRootInto(buffer, new ByteTableView());
    }

    public static int lengthOf(tp3 builder) {
        return builder.D();
    }

    final public static class TableBuilder extends fb0 {
        public TableBuilder initBuffer(int index, int elementSize, ByteBuffer buffer) {
            b(index, elementSize, buffer);
            return this;
        }

        public ByteTableView createTable(int index) {
            return createTableInto(new ByteTableView(), index);
        }

        public ByteTableView createTableInto(ByteTableView table, int index) {
            int offset = a(index);
            int tableOffset = ByteTableView.readOffset(offset, d);
            return table.initAt(tableOffset, d);
        }
    }
}
