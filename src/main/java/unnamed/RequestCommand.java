package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The cmd table of a request: the id of the phone that sends it.
 */
public final class RequestCommand extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public RequestCommand __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String source() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public static void startRequestCmd(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addSource(FlatBufferBuilder builder, int sourceOffset) { builder.addOffset(0, sourceOffset, 0); }
  public static int endRequestCmd(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
