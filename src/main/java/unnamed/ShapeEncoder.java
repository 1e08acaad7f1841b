package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of annotation type 2, an eraser stroke: width on the 0..8192 scale of the drawing's width
 * and the points (PointData, the vector made with PointEncoder.h).
 */
public final class ShapeEncoder extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public ShapeEncoder __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** width */
  public float o() { int o = __offset(4); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /** points(j) */
  public PointData j(int j) { int o = __offset(6); return o != 0 ? new PointData().__assign(__indirect(__vector(o) + j * 4), bb) : null; }

  /** start */
  public static void m(FlatBufferBuilder builder) { builder.startTable(2); }
  /** addWidth */
  public static void d(FlatBufferBuilder builder, float width) { builder.addFloat(0, width, 0.0); }
  /** addPoints */
  public static void c(FlatBufferBuilder builder, int pointsOffset) { builder.addOffset(1, pointsOffset, 0); }
  /** end */
  public static int g(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
