package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of request type 30: delete this many characters before and after the box's cursor.
 */
public final class DeleteTextRequest extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public DeleteTextRequest __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int before() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int after() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static void startDeleteTextRequest(FlatBufferBuilder builder) { builder.startTable(2); }
  public static void addBefore(FlatBufferBuilder builder, int before) { builder.addInt(0, before, 0); }
  public static void addAfter(FlatBufferBuilder builder, int after) { builder.addInt(1, after, 0); }
  public static int endDeleteTextRequest(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
