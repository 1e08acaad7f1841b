/*
 * Holds one shared seven-byte mouse report. Byte 0 carries button bits, with bit 0 for left and
 * bit 1 for right. Bytes 1 to 6 are raw signed values, read and written one at a time. getInstance
 * creates the instance lazily on first call. getBuffer hands out the live array, so writes through
 * it change the state every accessor sees.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;

public class TrackpadState {
    public static final String TAG = "ScrollableTrackpad";

    public static final int PACKET_LENGTH = 4;

    public static TrackpadState instance;
    public byte[] buffer = new byte[7];

    public static TrackpadState getInstance() {
        if (instance == null) {
            instance = new TrackpadState();
        }
        return instance;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public byte getDeltaX() {
        return buffer[1];
    }

    public byte getDeltaY() {
        return buffer[2];
    }

    public byte getWheel() {
        return buffer[3];
    }

    public byte getExtra4() {
        return buffer[4];
    }

    public byte getExtra6() {
        return buffer[6];
    }

    public boolean isLeftPressed() {
        return ( buffer[0] & 1 ) != 0;
    }

    public boolean isRightPressed() {
        return ( buffer[0] & 0x02 ) != 0;
    }

    public byte getExtra5() {
        return buffer[5];
    }

    public void clear() {
        Arrays.fill(buffer, (byte) 0);
    }

    public void setDeltaX(byte x) {
        buffer[1] = x;
    }

    public void setDeltaY(byte y) {
        buffer[2] = y;
    }

    public void setWheel(byte wheel) {
        buffer[3] = wheel;
    }

    public void setExtra4(byte extra4) {
        buffer[4] = extra4;
    }
    public void setExtra6(byte extra6) {
        buffer[6] = extra6;
    }

    public void setLeftPressed(boolean leftPressed) {
        if( leftPressed ) {
            buffer[0] |= 1;
        } else {
            // Clearing left keeps only the right bit, so 0x03 becomes 0x02.
            buffer[0] &= 0x02;
        }

        // Logs the new flag and the resulting byte 0 under TAG.
        Log.d(TAG, "鼠标左键点击状态：" + leftPressed + ", 当前byte值为：" + buffer[0]);
    }

    public void setRightPressed(boolean rightPressed) {
        if( rightPressed ) {
            buffer[0] |= 0x02;
        } else {
            // Clearing right keeps bits 0 and 2, so 0x03 becomes 0x01.
            buffer[0] &= 0x05;
        }

        Log.d(TAG, "鼠标右键点击状态：" + rightPressed + ", 当前byte值为：" + buffer[0]);
    }

    public void setExtra5(byte extra5) {
        buffer[5] = extra5;
    }
}
