package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of annotation type 3, a pen down: asks the box for the pen before a stroke; the box
 * answers with a status (PacketReceiver). An empty table.
 */
public final class PenDownEncoder extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PenDownEncoder __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** start */
  public static void f(FlatBufferBuilder builder) { builder.startTable(0); }
  /** end */
  public static int c(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
