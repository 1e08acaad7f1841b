package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The cmd table of a response: status 1 means success.
 */
public final class ResponseStatus extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ResponseStatus __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte statusCode() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

  public static void startResponseStatus(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addStatusCode(FlatBufferBuilder builder, byte statusCode) { builder.addByte(0, statusCode, 0); }
  public static int endResponseStatus(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
