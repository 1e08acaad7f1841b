/*
 * Reads a ByteBuffer as a big-endian bit stream for the SPS parser. A 32-bit cache holds the next
 * unread bits left-aligned, and bitOffset counts how many of them are used. Reads shift the cache
 * left and raise bitOffset. Refills load a whole word through read32 once bitOffset reaches 32, or
 * 8 or 16 bits into the zeroed low end. Bytes past the end of the buffer read as zero.
 */
package com.rennovex.andisplay.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferWrapper {
    private ByteBuffer buffer;
    protected int bitCache;
    /**
     * Bits of bitCache already consumed; read32 subtracts the 32 bits it loads, so callers set it
     * to 32 first and it ends at 0.
     */
    protected int bitOffset;
    private int startPos;

    private BufferWrapper(BufferWrapper bufferWrapper) {
        // ByteBuffer.duplicate shares the bytes but has its own position, so reading the copy does
        // not move this reader.
        this.buffer = bufferWrapper.buffer.duplicate();
        this.bitCache = bufferWrapper.bitCache;
        this.bitOffset = bufferWrapper.bitOffset;
        this.startPos = bufferWrapper.startPos;
    }

    private int readSlowWord() {
        // Lowers bitOffset only by the bytes that really exist, so bitsLeft stays right: with 2
        // bytes left it ends at 32-16=16, and the low 16 cache bits are zero padding.
        this.bitOffset -= this.buffer.remaining() << 3;
        int i = 0;
        int i2 = (this.buffer.hasRemaining() ? this.buffer.get() & 255 : 0) << 8;
        if (this.buffer.hasRemaining()) {
            i2 |= this.buffer.get() & 255;
        }
        i2 <<= 8;
        if (this.buffer.hasRemaining()) {
            i2 |= this.buffer.get() & 255;
        }
        i2 <<= 8;
        if (this.buffer.hasRemaining()) {
            i = this.buffer.get() & 255;
        }
        return i2 | i;
    }

    private int readShort16() {
        if (this.buffer.remaining() > 1) {
            return this.buffer.getShort() & 65535;
        }
        return this.buffer.hasRemaining() ? (this.buffer.get() & 255) << 8 : 0;
    }

    private int readByte8() {
        return this.buffer.hasRemaining() ? this.buffer.get() & 255 : 0;
    }

    public final int read32() {
        if (this.buffer.remaining() < 4) {
            return readSlowWord();
        }
        this.bitOffset -= 32;
        return (((((this.buffer.get() & 255) << 24) | ((this.buffer.get() & 255) << 16)) | ((this.buffer.get() & 255) << 8)) | (this.buffer.get() & 255));
    }

    public int readBits(int i) {
        if (i > 32) {
            throw new IllegalArgumentException("Can not read more then 32 bit");
        }
        int i2;
        int i3 = this.bitOffset;
        // The request reaches the end of the cache, so the unread tail goes high in the result and
        // i2 bits come from a fresh word. Example: bitOffset 28 and i 8 give i2 4, with the old 4
        // bits in result bits 7..4.
        if (i3 + i > 31) {
            i2 = (i - (32 - i3)) << 0;
            i = (this.bitCache >>> i3) << i2;
            this.bitOffset = 32;
            this.bitCache = read32();
        } else {
            i2 = i;
            i = 0;
        }
        // i2 is 0 when the request ends exactly on the word boundary; returning here avoids a
        // shift by 32, which Java would treat as a shift by 0.
        if (i2 == 0) {
            return i;
        }
        int i4 = this.bitCache;
        this.bitCache = i4 << i2;
        this.bitOffset += i2;
        return i | (i4 >>> (32 - i2));
    }

    public int readBit() {
        int i = this.bitCache;
        int i2 = i >>> 31;
        this.bitCache = i << 1;
        this.bitOffset++;
        if (this.bitOffset == 32) {
            this.bitCache = read32();
        }
        return i2;
    }

    public int skipBitsRefill(int i) {
        int i2 = this.bitOffset;
        i2 += i;
        int i3 = i;
        // First drops the rest of the cache, then moves whole bytes straight in the buffer, then
        // refills and shifts out the leftover. Example: bitOffset 10 and skip 100 drop 22 bits,
        // move 9 bytes (72 bits), reload and shift out 6.
        if (i2 > 31) {
            i2 = 32 - this.bitOffset;
            i3 = i - i2;
            this.bitOffset = 32;
            if (i3 > 31) {
                i2 = Math.min(i3 >> 3, this.buffer.remaining());
                Buffer byteBuffer = this.buffer;
                byteBuffer.position(byteBuffer.position() + i2);
                i3 -= i2 << 3;
            }
            this.bitCache = read32();
        }
        this.bitOffset += i3;
        this.bitCache <<= i3;
        return i;
    }

    public int skipBits(int i) {
        this.bitOffset += i;
        this.bitCache <<= i;
        return i;
    }

    public boolean hasMoreData() {
        // Unread bytes, counting the 4 cached ones, with partly used bytes counted as consumed;
        // data remains if more than one is left, or exactly one and the cache is non-zero.
        int remaining = ((this.buffer.remaining() + 4) - ((this.bitOffset + 7) >> 3));
        boolean i = true;
        if (remaining <= 1 && (remaining != 1 || this.bitCache == 0)) {
            i = false;
        }
        return i;
    }

    public int bitsLeft() {
        return (this.buffer.remaining() << 3) + 32 - this.bitOffset;
    }

    public int readBitsFast(int i) {
        if (i == 0) {
            return 0;
        }
        // Topping up whenever more than 16 bits are used leaves at least 16 unread, so reads of up
        // to 16 bits come from the cache.
        if (this.bitOffset > 16) {
            this.bitOffset -= 16;
            this.bitCache |= readShort16() << this.bitOffset;
        }
        int cache = this.bitCache;
        this.bitOffset += i;
        this.bitCache = cache << i;
        return cache >>> (32 - i);
    }

    public int showBits(int i) {
        if (i > 24) {
            throw new IllegalArgumentException("Can not check more then 24 bit");
        }
        while (i + this.bitOffset > 32) {
            this.bitOffset -= 8;
            this.bitCache |= readByte8() << this.bitOffset;
        }
        return this.bitCache >>> (32 - i);
    }

    public final boolean isByteAligned() {
        return (this.bitOffset & 7) == 0;
    }

    public int alignToByte() {
        int i = this.bitOffset & 7;
        return i > 0 ? skipBitsRefill(8 - i) : 0;
    }

    public int peek24() {
        if (this.bitOffset > 16) {
            this.bitOffset -= 16;
            this.bitCache |= readShort16() << this.bitOffset;
        }
        if (this.bitOffset > 8) {
            this.bitOffset -= 8;
            this.bitCache |= readByte8() << this.bitOffset;
        }
        return this.bitCache >>> 8;
    }

    public int peek16() {
        if (this.bitOffset > 16) {
            this.bitOffset -= 16;
            this.bitCache |= readShort16() << this.bitOffset;
        }
        return this.bitCache >>> 16;
    }

    public int getBitAlignment() {
        return this.bitOffset & 7;
    }

    public boolean isAtEnd() {
        return this.buffer.remaining() + 4 - (this.bitOffset >> 3) <= 1;
    }

    public BufferWrapper duplicate() {
        return new BufferWrapper(this);
    }

    public void rewind() {
        Buffer byteBuffer = this.buffer;
        // Moves back over the whole unread bytes still in the cache, e.g. bitOffset 12 gives 20>>3
        // = 2 bytes; the cache is left as it is.
        byteBuffer.position(byteBuffer.position() - ((32 - this.bitOffset) >> 3));
    }

    public int getBitPosition() {
        // The position runs one cached word ahead, hence the 4; right after construction this
        // gives 0.
        return (((this.buffer.position() - this.startPos) - 4) << 3) + this.bitOffset;
    }

    public void rewindBuffer() {
        Buffer byteBuffer = this.buffer;
        byteBuffer.position(byteBuffer.position() - ((32 - this.bitOffset) >> 3));
    }

    public int getCache() {
        return this.bitCache;
    }

    public BufferWrapper(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
        this.startPos = this.buffer.position();
        // Overrides the offset that read32 leaves, marking the first word as wholly unread.
        this.bitCache = read32();
        this.bitOffset = 0;
    }
}
