package com.rennovex.andisplay.model;

/**
 * What the older mirror view notes of a frame as it shows it; times in ms since local midnight.
 */
public class FrameInfo {
    public long displayTime;
    public int sequence;
    public int packetCount;
    public int lostPackets;
    public long captureTime;
    public int track;
    public int flags;
}
