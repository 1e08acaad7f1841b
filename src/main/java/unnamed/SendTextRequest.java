package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of request type 26: text for the focused field on the box.
 */
public final class SendTextRequest extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public SendTextRequest __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String text() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public static void startSendTextRequest(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addText(FlatBufferBuilder builder, int textOffset) { builder.addOffset(0, textOffset, 0); }
  public static int endSendTextRequest(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
