/*
 * Writes framed audio data to the CastSettings sink. The first sendFrame call sends an 11-byte
 * type header once, and every call then sends the payload behind an 8-byte header made of a
 * big-endian length and a zero id. The two header arrays and the headerSent flag persist across
 * calls, and frameHeader is rewritten each time before it is copied.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.util.Arrays;

public class AudioPacketWriter {
    public CastSettings sink = CastSettings.getInstance();
    public byte[] typeHeader;
    public byte[] frameHeader;
    /**
     * Stays false until the first sendFrame, so the type header goes out exactly once per writer.
     */
    public boolean headerSent;

    /**
     * 将int按大端序写入header中从index开始的四个字节
     */
    public static void writeInt(int value, byte[] header,int index) {
        header[index] = (byte) ((value >> 24) & 0xFF);
        header[index + 1] = (byte) ((value >> 16) & 0xFF);
        header[index + 2] = (byte) ((value >> 8) & 0xFF);
        header[index + 3] = (byte) (value & 0xFF);
    }

    public AudioPacketWriter() {
          this.typeHeader = new byte[11];
          this.frameHeader = new byte[8];
          this.headerSent = false;
    }

    public void sendFrame(byte[] data) throws FileNotFoundException {
        if (!headerSent) {
            //4字节自定义数据长度
            writeInt(7,typeHeader,0);
            //4字节自定义数据id，保留
            writeInt(0,typeHeader,4);

            //数据包类型
            typeHeader[8] = 3;
            //type
            typeHeader[9] = 1;

            typeHeader[10] = 2;

            //send typeheader
            sink.send(typeHeader,typeHeader.length);
            new StringBuilder().append("发送数据包类型（1位）+麦克风数据类型（3位）:").append(Arrays.toString(typeHeader));
            headerSent = true;
        }
        // send audio data
        int finalFrameLength = data.length+8;
        byte[] finalFrame = new byte[finalFrameLength];
        //4字节数据长度
        writeInt(data.length+4, frameHeader,0);
        //4字节数据包id，保留
        writeInt(0,frameHeader,4);
        System.arraycopy(frameHeader, 0, finalFrame, 0, frameHeader.length);
        // finalframeheader+frame
        System.arraycopy(data, 0, finalFrame, frameHeader.length, data.length);
        // send final frame
        sink.send(finalFrame,finalFrameLength);
        new StringBuilder().append("发送aac帧（帧头+帧内容）:").append(Arrays.toString(data));
    }
}
