/*
 * Extracts the picture size from an H.264 sequence parameter set. parseSPS finds a four-byte start
 * code and checks the NAL type. It then walks the SPS fields in order through one BufferWrapper,
 * reading most of them only to get past them. The Exp-Golomb and flag helpers all take bits from
 * that same wrapper, so the calls must follow the SPS field order. Their string arguments are
 * ignored labels.
 */
package com.rennovex.andisplay.utils;

import java.nio.ByteBuffer;

public class SpsParser {
    public static final int FLAG_ONE = 1;

    public static int readUe(BufferWrapper bufferWrapper) {
        int i = 0;
        // Counts leading zeros, capped at 31, and consumes the terminating 1; it then reads that
        // many bits. Example: 00101 has 2 zeros, and the bits 01 give 1 + 4 - 1 = 4.
        while (bufferWrapper.readBit() == 0 && i < 31) {
            i++;
        }
        return i > 0 ? (((int) bufferWrapper.readBits(i)) + (1 << i)) - 1 : 0;
    }

    public static int readTe(BufferWrapper bufferWrapper, int i) {
        // With a range of at most one value, the element is a single inverted bit, so a 0 bit
        // gives 1.
        return i > 1 ? readUe(bufferWrapper) : (~bufferWrapper.readBit()) & 1;
    }

    public static int readUeNamed(BufferWrapper bufferWrapper, String str) {
        return readUe(bufferWrapper);
    }

    public static int findStartCode(byte[] bArr, int i) {
        // Returns the index of the first 00 00 00 01 at or after i, which must have at least one
        // byte after it, or -1 if none is found.
        while (i + 4 < bArr.length) {
            if (bArr[i] == (byte) 0 && bArr[i + 1] == (byte) 0 && bArr[i + 2] == (byte) 0 && bArr[i + 3] == (byte) 1) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static boolean hasStartCode(ByteBuffer byteBuffer) {
        // Starting at all ones stops a match until four real bytes are shifted in; i equals 1 only
        // right after 00 00 00 01. The buffer is then left on the NAL header byte for readNalType.
        int i = -1;
        while (byteBuffer.hasRemaining()) {
            i = (i << 8) | (byteBuffer.get() & 255);
            if (i == 1) {
                return true;
            }
        }
        return false;
    }

    public static int readBitsNamed(BufferWrapper bufferWrapper, int i, String str) {
        int readBits = readBytes(bufferWrapper, i, str);
        return readBits;
    }

    public static int readSe(BufferWrapper bufferWrapper, String str) {
        return codeNumToSigned(readUe(bufferWrapper));
    }

    public static int readNalType(ByteBuffer byteBuffer) {
        // The low 5 bits of the NAL header are the unit type, and 7 means an SPS.
        return byteBuffer.get() & 31;
    }

    public static void skipScalingList(BufferWrapper bufferWrapper, int i) {
        // Reads up to i se(v) values, stopping once the next scale reaches zero.
        int lastScale = 8;
        int nextScale = 8;
        for (int i2 = 0; i2 < i; i2++) {
            if (nextScale != 0) {
                // Adding 256 keeps the value non-negative before the modulo, so lastScale 8 and
                // delta -10 give 254; once nextScale is 0, the remaining entries read nothing.
                nextScale = (lastScale + readSe(bufferWrapper, "deltaScale") + 256) % 256;
                lastScale = nextScale;
            }
        }
    }

    public static boolean isInvalidHeader(BufferWrapper bufferWrapper) {
        // The header counts as valid only with under 32 bits left, a 1 as the next bit and zeros
        // in the 23 bits after it; shifting left by 9 drops the top bit of the 24-bit peek.
        return bufferWrapper.bitsLeft() >= 32 || bufferWrapper.showBits(1) != 1 || bufferWrapper.showBits(24) << 9 != 0;
    }

    public static boolean readByte(BufferWrapper bufferWrapper, String str) {
        return bufferWrapper.readBit() != 0;
    }

    public static int readUeLabeled(BufferWrapper bufferWrapper, String str) {
        return readUeNamed(bufferWrapper, str);
    }

    public static int readBytes(BufferWrapper bufferWrapper, int i, String str) {
       return bufferWrapper.readBits(i);
    }

    public static int countLeadingZeros(BufferWrapper bufferWrapper, String str) {
        int i = 0;
        while (bufferWrapper.readBit() == 0 && i < 32) {
            i++;
        }
       return i ;
    }

    public static int codeNumToSigned(int i) {
        // Odd k maps to (k+1)/2 and even k to -k/2, so 0,1,2,3,4 become 0,1,-1,2,-2.
        return ((i & 1) + (i >> 1)) * (((i & 1) << 1) - 1);
    }

    /**
     * arrayOfInt needs at least two elements: index 0 gets the width and index 1 the height.
     */
    public static void parseSPS(byte[] sps, int[] arrayOfInt) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(sps);
        // Any other input leaves arrayOfInt untouched. The wrapper starts after the header byte,
        // at profile_idc.
        if (hasStartCode(byteBuffer) && 7 == readNalType(byteBuffer)) {
            BufferWrapper bufferWrapper = new BufferWrapper(byteBuffer);
            int profile_idc = readBytes(bufferWrapper, 8, "SPS: profile_idc");
            readByte(bufferWrapper, "SPS: constraint_set_0_flag");
            readByte(bufferWrapper, "SPS: constraint_set_1_flag");
            readByte(bufferWrapper, "SPS: constraint_set_2_flag");
            readByte(bufferWrapper, "SPS: constraint_set_3_flag");
            readBytes(bufferWrapper, 4, "SPS: reserved_zero_4bits");
            readBytes(bufferWrapper, 8, "SPS: level_idc");
            readUeNamed(bufferWrapper, "SPS: seq_parameter_set_id");
            // Only these profiles carry the chroma, bit depth and scaling fields, which must be
            // read to reach the fields after them.
            if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 144) {
                if (readUeNamed(bufferWrapper, "SPS: chroma_format_idc") == 3) {
                    readByte(bufferWrapper, "SPS: residual_color_transform_flag");
                }
                readUeNamed(bufferWrapper, "SPS: bit_depth_luma_minus8");
                readUeNamed(bufferWrapper, "SPS: bit_depth_chroma_minus8");
                readByte(bufferWrapper, "SPS: qpprime_y_zero_transform_bypass_flag");
                if (readByte(bufferWrapper, "SPS: seq_scaling_matrix_present_lag")) {
                    // There are eight lists: the first six hold 16 entries and the last two hold
                    // 64.
                    for (int i11 = 0; i11 < 8; i11++) {
                        if (readByte(bufferWrapper, "SPS: seqScalingListPresentFlag")) {
                            if (i11 < 6) {
                                skipScalingList(bufferWrapper, 16);
                            } else {
                                skipScalingList(bufferWrapper, 64);
                            }
                        }
                    }
                }
            }
            readUeNamed(bufferWrapper, "SPS: log2_max_frame_num_minus4");
            int pic_order_cnt_type = readUeNamed(bufferWrapper, "SPS: pic_order_cnt_type");
            if (0 == pic_order_cnt_type) {
                readUeNamed(bufferWrapper, "SPS: log2_max_pic_order_cnt_lsb_minus4");
            } else if (1 == pic_order_cnt_type) {
                readByte(bufferWrapper, "SPS: delta_pic_order_always_zero_flag");
                readSe(bufferWrapper, "SPS: offset_for_non_ref_pic");
                readSe(bufferWrapper, "SPS: offset_for_top_to_bottom_field");
                int num_ref_frames_in_pic_order_cnt_cycle = readUeNamed(bufferWrapper, "SPS: num_ref_frames_in_pic_order_cnt_cycle");
                // H.264 limits num_ref_frames_in_pic_order_cnt_cycle to the range 0..255
                if (num_ref_frames_in_pic_order_cnt_cycle < 0 || num_ref_frames_in_pic_order_cnt_cycle > 255) {
                    // Returning here leaves arrayOfInt as the caller passed it.
                    return;
                }
                int[] offsetForRefFrame = new int[num_ref_frames_in_pic_order_cnt_cycle];
                for (int i11 = 0; i11 < num_ref_frames_in_pic_order_cnt_cycle; i11++) {
                    offsetForRefFrame[i11] = readSe(bufferWrapper, "SPS: offsetForRefFrame [" + i11 + "]");
                }
            }
            readUeNamed(bufferWrapper, "SPS: num_ref_frames");
            readByte(bufferWrapper, "SPS: gaps_in_frame_num_value_allowed_flag");
            int pic_width_in_mbs_minus1 = readUeNamed(bufferWrapper, "SPS: pic_width_in_mbs_minus1");
            int pic_height_in_map_units_minus1 = readUeNamed(bufferWrapper, "SPS: pic_height_in_map_units_minus1");
            boolean frame_mbs_only_flag = readByte(bufferWrapper, "SPS: frame_mbs_only_flag");
            if (!frame_mbs_only_flag) {
                readByte(bufferWrapper, "SPS: mb_adaptive_frame_field_flag");
            }
            readByte(bufferWrapper, "SPS: direct_8x8_inference_flag");
            int frame_crop_left_offset;
            int frame_crop_right_offset;
            int frame_crop_top_offset;
            int frame_crop_bottom_offset;
            if (readByte(bufferWrapper, "SPS: frame_cropping_flag")) {
                frame_crop_left_offset = readUeNamed(bufferWrapper, "SPS: frame_crop_left_offset");
                frame_crop_right_offset = readUeNamed(bufferWrapper, "SPS: frame_crop_right_offset");
                frame_crop_top_offset = readUeNamed(bufferWrapper, "SPS: frame_crop_top_offset");
                frame_crop_bottom_offset = readUeNamed(bufferWrapper, "SPS: frame_crop_bottom_offset");
            } else {
                frame_crop_bottom_offset = 0;
                frame_crop_left_offset = 0;
                frame_crop_right_offset = 0;
                frame_crop_top_offset = 0;
            }
            // The width is macroblocks times 16, minus crop offsets counted as two samples each;
            // pic_width_in_mbs_minus1 119 gives 1920.
            arrayOfInt[0] = (pic_width_in_mbs_minus1 + 1) * 16 - frame_crop_left_offset * 2 - frame_crop_right_offset * 2;
            if (frame_mbs_only_flag) {
                // Example: 67 map units give 1088, and a bottom crop of 4 brings it to 1080.
                arrayOfInt[1] = (pic_height_in_map_units_minus1 + 1) * 16 - frame_crop_top_offset * 2 - frame_crop_bottom_offset * 2;
            } else {
                // Without frame_mbs_only_flag, each map unit covers two fields, so it gives 32
                // lines, and each crop offset counts 4 lines.
                arrayOfInt[1] = (pic_height_in_map_units_minus1 + 1) * 32 - frame_crop_top_offset * 4 - frame_crop_bottom_offset * 4;
            }
        }
    }
}
