package unnamed;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Table with two byte fields. Slot 0 is read at field offset 4 and slot 1 at 6, that is 4 + 2 *
 * slot. Writers and readers must keep this mapping in step.
 */
public final class SettingsTable extends Table {
    public static void validateVersion() {
        Constants.FLATBUFFERS_2_0_8();
    }

    public static SettingsTable getRootAsSettings(ByteBuffer _bb) {
        return getRootAsSettings(_bb, new SettingsTable());
    }

    public static SettingsTable getRootAsSettings(ByteBuffer _bb, SettingsTable obj) {
        // This switches the caller's buffer to little-endian. The root is a 32-bit offset stored
        // at the current position and relative to it: position 8 holding 16 puts the table at 24.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public static int indirectOffset(final int index, ByteBuffer buffer) {
        return Table.__indirect(index, buffer);
    }

    public static void startSettings(FlatBufferBuilder builder) {
        builder.startTable(2);
    }

    public static void addFirstByte(FlatBufferBuilder builder, byte firstByte) {
        builder.addByte(0, firstByte, 0);
    }

    public static void addSecondByte(FlatBufferBuilder builder, byte secondByte) {
        builder.addByte(1, secondByte, 0);
    }

    public static int endSettings(FlatBufferBuilder builder) {
        int o = builder.endTable();
        return o;
    }

    /**
     * Fields are added in reverse slot order. Readers find each field by its slot, so this order
     * does not change what is read.
     */
    public static int createSettings(FlatBufferBuilder builder, byte firstByte, byte secondByte) {
        builder.startTable(2);
        addSecondByte(builder, secondByte);
        addFirstByte(builder, firstByte);
        return endSettings(builder);
    }

    public void initTable(int _i, ByteBuffer _bb) {
        __reset(_i, _bb);
    }

    public SettingsTable init(int _i, ByteBuffer _bb) {
        initTable(_i, _bb);
        return this;
    }

    public byte getFirstByte() {
        int o = __offset(4);
        // A field offset of 0 means the field is absent, so the default 0 is returned.
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public byte getSecondByte() {
        int o = __offset(6);
        return o != 0 ? bb.get(o + bb_pos) : 0;
    }

    public static final class Builder extends BaseVector {
        public Builder reset(int _vector, int _element_size, ByteBuffer _bb) {
            __reset(_vector, _element_size, _bb);
            return this;
        }

        public SettingsTable assign(int _i) {
            return assignInto(new SettingsTable(), _i);
        }

        public SettingsTable assignInto(SettingsTable obj, int _i) {
            // Element _i of the vector holds an offset that is resolved to the table position.
            return obj.init(SettingsTable.indirectOffset(__element(_i), bb), bb);
        }

    }

}
