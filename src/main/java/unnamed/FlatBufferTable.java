/*
 * Accessor and builder helpers for a FlatBuffers table with no fields. getRootAs switches the
 * buffer to little-endian, reads the root offset stored at the current position, and binds this
 * object to the table it points at. startTable and endTable bracket building an empty table and
 * return its offset.
 */
package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;


public final class FlatBufferTable extends Table {
  public static FlatBufferTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new FlatBufferTable()); }
  public static FlatBufferTable getRootAs(ByteBuffer _bb, FlatBufferTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; }
  public FlatBufferTable __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public static void startTable(FlatBufferBuilder builder) { builder.startTable(0); }
  public static int endTable(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }

}
