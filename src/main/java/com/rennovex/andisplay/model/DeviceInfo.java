package com.rennovex.andisplay.model;

/**
 * A box whose screen the phone shows: its address and, where the caller knows them, the size of
 * its picture and of its panel. Two are the same device when their addresses are.
 */
public class DeviceInfo {
    public String ip;
    public int width;
    public int height;
    public int phyWidth;
    public int phyHeight;

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceInfo && ip != null && ip.equals(((DeviceInfo) o).ip);
    }

    @Override
    public int hashCode() {
        return ip == null ? 0 : ip.hashCode();
    }
}
