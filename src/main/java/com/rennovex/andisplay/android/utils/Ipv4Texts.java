/*
 * Turns IPv4 addresses into dotted-decimal text. The input can be 4 raw bytes, a 16-byte
 * IPv4-mapped IPv6 address, an InetAddress or a little-endian int. Null input, or any other byte
 * length, gives null.
 */
package com.rennovex.andisplay.android.utils;

import java.net.InetAddress;

public final class Ipv4Texts {
  private Ipv4Texts() {
  }

  /**
   * ip字节转点分文本，支持IPv4映射的IPv6地址
   */
  public static String fromBytes(byte[] raw) {
    if (raw == null) {
      return null;
    }
    // Mapped form ::ffff:a.b.c.d has ten zero bytes, then 0xFF 0xFF, then the four IPv4 bytes at
    // indexes 12–15.
    if (raw.length == 16 && isV4Mapped(raw)) {
      return dotted(raw[12], raw[13], raw[14], raw[15]);
    }
    if (raw.length != 4) {
      return null;
    }
    return dotted(raw[0], raw[1], raw[2], raw[3]);
  }

  public static String fromInetAddress(InetAddress inetAddress) {
    if (inetAddress == null) {
      return null;
    }
    return fromBytes(inetAddress.getAddress());
  }

  public static String fromLittleEndian(int rawLe) {
    // The lowest byte comes first: 0x0100A8C0 gives 192.168.0.1.
    return dotted((byte) (rawLe & 0xFF), (byte) (rawLe >> 8), (byte) (rawLe >> 16), (byte) (rawLe >> 24));
  }

  private static String dotted(byte b0, byte b1, byte b2, byte b3) {
    // & 0xFF restores the range 0–255: (byte) 0xC0 is -64 but prints as 192.
    return (b0 & 0xFF) + "." + (b1 & 0xFF) + "." + (b2 & 0xFF) + "." + (b3 & 0xFF);
  }

  private static boolean isV4Mapped(byte[] raw) {
    for (int i = 0; i < 10; i++) {
      if (raw[i] != 0) {
        return false;
      }
    }
    return raw[10] == (byte) 0xFF && raw[11] == (byte) 0xFF;
  }

}
