package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of request type 5: an Android key code to press on the box.
 */
public final class ControlEventRequest extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ControlEventRequest __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public int event() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static void startControlEventRequest(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addEvent(FlatBufferBuilder builder, int event) { builder.addInt(0, event, 0); }
  public static int endControlEventRequest(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
