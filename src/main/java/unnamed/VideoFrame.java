package unnamed;

/**
 * A pooled buffer holding one frame of bytes and the address it is for. release(false) hands it
 * back to its BufferManager.
 */
public class VideoFrame {
    public byte[] data;
    public int length;
    public String address;
    /**
     * Mirror frames from the box: the payload type, the packet's flags word and the box's
     * timestamps (ping, before capture, capture, encode, send), plus when the phone received it.
     */
    public int mediaType;
    public int flags;
    public int timestampPing;
    public int timestampBeforeCapture;
    public int timestampCapture;
    public int timestampEncode;
    public int timestampSend;
    public long receiveTime;
    /**
     * What the older mirror reader and view note besides: the payload type word of the packet,
     * and the frame's sequence, packets, lost packets, capture time and track.
     */
    public int payloadType;
    public int sequence;
    public int packetCount;
    public int lostPackets;
    public long captureTime;
    public int track;
    private boolean inUse;

    public VideoFrame(int capacity) {
        data = new byte[capacity];
    }

    public synchronized boolean isInUse() {
        return inUse;
    }

    public synchronized void release(boolean inUse) {
        this.inUse = inUse;
    }
}
