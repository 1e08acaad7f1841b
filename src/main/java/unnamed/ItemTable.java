/*
 * Reads and writes one FlatBuffers table with three fields: a byte in slot 0 read by getFlag, a
 * vector of EntryTable offsets in slot 1 read by getItem, getItemsLength and getLocation, and an
 * int in slot 2 read by getValue. Readers start from getRootAsItemTable, which places an instance
 * on a buffer. Writers call startObject or createItemTable, then the add methods, then endObject,
 * and must finish any vector before the table is started.
 */
package unnamed;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemTable extends Table {
  /**
   * Only calls Constants.FLATBUFFERS_2_0_8, so register fails when the FlatBuffers runtime on the
   * classpath lacks that method.
   */
  public static void register() {
    Constants.FLATBUFFERS_2_0_8();
  }
  public static ItemTable getRootAsItemTable(ByteBuffer _bb) { return getRootAsItemTable(_bb, new ItemTable()); }
  /**
   * The buffer is switched to little-endian because FlatBuffers data is always stored that way;
   * the int at the current position is the root offset relative to that position, so position 0
   * holding 12 puts the table at byte 12.
   */
  public static ItemTable getRootAsItemTable(ByteBuffer _bb, ItemTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public static int indirect(int offset, ByteBuffer _bb) { return Table.__indirect(offset, _bb); }
  public void initAt(int o, ByteBuffer _bb) { __reset(o, _bb); }
  public ItemTable init(int _i, ByteBuffer _bb) { initAt(_i, _bb); return this; }

  /**
   * Vtable entry 8 is slot 2, which addPriority writes; an absent field and a stored 0 both read
   * as 0.
   */
  public int getValue() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * 获取对应的词条
   */
  public EntryTable getItem(int j) { return getItem(new EntryTable(), j); }
  /**
   * Entry j sits at the vector start plus 4 times j and holds a relative offset that __indirect
   * turns into the table position; j must be below getItemsLength, since nothing checks it.
   */
  public EntryTable getItem(EntryTable obj, int j) { int o = __offset(6); return o != 0 ? obj.init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int getItemsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * 获取位置
   */
  public EntryTable.EntryVector getLocation() { return getLocation(new EntryTable.EntryVector()); }
  /**
   * Reads the same slot-1 vector as getItem, wrapped as a vector of 4-byte elements.
   */
  public EntryTable.EntryVector getLocation(EntryTable.EntryVector obj) { int o = __offset(6); return o != 0 ? obj.initVector(__vector(o), 4, bb) : null; }
  /**
   * 获取对应的属性
   */
  public byte getFlag() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

  /**
   * location goes into slot 1 through addCount, where getItem reads it as the entry vector, and
   * itemsCount goes into slot 2 through addPriority, where getValue reads it; location must be an
   * offset already finished in this builder.
   */
  public static int createItemTable(FlatBufferBuilder builder,
      byte flag,
      int location,
      int itemsCount) {
    builder.startTable(3);
    ItemTable.addPriority(builder, itemsCount);
    ItemTable.addCount(builder, location);
    ItemTable.addFlag(builder, flag);
    return ItemTable.endObject(builder);
  }

  public static void startObject(FlatBufferBuilder builder) { builder.startTable(3); }
  public static void addFlag(FlatBufferBuilder builder, byte flag) { builder.addByte(0, flag, 0); }
  public static void addPriority(FlatBufferBuilder builder, int priority) { builder.addInt(2, priority, 0); }
  public static void addCount(FlatBufferBuilder builder, int count) { builder.addOffset(1, count, 0); }
  /**
   * Starts a vector of 4-byte elements with room for items entries; the caller adds the elements
   * and then calls endVector.
   */
  public static void addOffset(FlatBufferBuilder builder, int items) { builder.startVector(4, items, 4); }
  /**
   * The builder writes back to front, so elements are added from last to first to leave data[0]
   * first in the finished vector.
   */
  public static int createIdsVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endObject(FlatBufferBuilder builder) {
    return builder.endTable();
  }
  public static final class ItemVector extends BaseVector {
    public ItemVector initVector(int _vector, int _element_size, ByteBuffer _bb) { __reset(_vector, _element_size, _bb); return this; }

    public ItemTable getItem(int j) { return getItemInto(new ItemTable(), j); }
    /**
     * Element j of a vector of ItemTable offsets is resolved to its table and loaded into obj,
     * which is reused rather than allocated.
     */
    public ItemTable getItemInto(ItemTable obj, int j) { return obj.init(ItemTable.indirect(__element(j), bb), bb); }
  }
}
