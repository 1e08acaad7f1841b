package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of annotation type 5, a pen up: gives the pen back after a stroke. An empty table.
 */
public final class PenUpEncoder extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PenUpEncoder __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** start */
  public static void f(FlatBufferBuilder builder) { builder.startTable(0); }
  /** end */
  public static int c(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
