/*
 * FlatBuffers accessor and builder for a record table. Readers locate the root table in a buffer
 * and read each field through the vtable, returning 0 or null when a field is absent. Writers add
 * fields between a startTable(4) call and endRecord.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Record table accessor.
 */
public final class RecordTable2 extends Table {
  /** get root record table */
  public static RecordTable2 getRootAsRecord(ByteBuffer _bb) { return getRootAsRecord(_bb, new RecordTable2()); }
  public static RecordTable2 getRootAsRecord(ByteBuffer _bb, RecordTable2 obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    // The int at the buffer's position is the root table's offset from that position: position 0
    // holding 12 puts the table at 12. Little-endian order is set first because FlatBuffers data
    // is little-endian.
    return (obj.assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
  }
  public RecordTable2 assign(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * __offset takes the vtable slot, 4 for the first field and 2 more for each one after it; 0
   * means the field was never written.
   */
  public long timestamp() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public String name() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer nameAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  public String path() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer pathAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public int count() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createRecord(FlatBufferBuilder builder,
      long timestamp,
      int type,
      int status,
      int count) {
    builder.startTable(4);
    RecordTable2.addTimestamp(builder, timestamp);
    RecordTable2.addCount(builder, count);
    RecordTable2.addStatus(builder, status);
    RecordTable2.addType(builder, type);
    return RecordTable2.endRecord(builder);
  }

  public static void startRecord(FlatBufferBuilder builder) { builder.startTable(4); }
  /**
   * With a default of 0L the builder skips a value equal to the default, and timestamp() then
   * reads it back as 0.
   */
  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(0, timestamp, 0L); }
  public static void addType(FlatBufferBuilder builder, int type) { builder.addOffset(1, type, 0); }
  public static void addStatus(FlatBufferBuilder builder, int status) { builder.addOffset(2, status, 0); }
  public static void addCount(FlatBufferBuilder builder, int count) { builder.addInt(3, count, 0); }
  public static int endRecord(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
