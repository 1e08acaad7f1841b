package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One point of an annotation stroke: pointer id, pen type (1 start, 2 move, 3 end) and x, y on a
 * 0..8192 scale of the drawing's width and height.
 */
public final class PointData extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PointData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** id */
  public byte k() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /** type */
  public byte m() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /** x */
  public float n() { int o = __offset(8); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /** y */
  public float o() { int o = __offset(10); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }

  /** createPointData */
  public static int g(FlatBufferBuilder builder, byte id, byte type, float x, float y) {
    builder.startTable(4);
    builder.addFloat(3, y, 0.0);
    builder.addFloat(2, x, 0.0);
    builder.addByte(1, type, 0);
    builder.addByte(0, id, 0);
    return builder.endTable();
  }
}
