package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of annotation type 1, a pen stroke's points: colour (ARGB), width on the 0..8192 scale of
 * the drawing's width, and the points (PointData).
 */
public final class PointEncoder extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PointEncoder __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** color */
  public int f() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /** width */
  public float q() { int o = __offset(6); return o != 0 ? bb.getFloat(o + bb_pos) : 0.0f; }
  /** points(j) */
  public PointData l(int j) { int o = __offset(8); return o != 0 ? new PointData().__assign(__indirect(__vector(o) + j * 4), bb) : null; }

  /** start */
  public static void o(FlatBufferBuilder builder) { builder.startTable(3); }
  /** addColor */
  public static void c(FlatBufferBuilder builder, int color) { builder.addInt(0, color, 0); }
  /** addWidth */
  public static void e(FlatBufferBuilder builder, float width) { builder.addFloat(1, width, 0.0); }
  /** addPoints */
  public static void d(FlatBufferBuilder builder, int pointsOffset) { builder.addOffset(2, pointsOffset, 0); }
  /** createPointsVector, also used by ShapeEncoder */
  public static int h(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }
  /** end */
  public static int i(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
