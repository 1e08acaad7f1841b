/*
 * Part of the receiver-box stand-in (see ReceiverBox): the annotation channel (TCP
 * SocketClient.PORT). Each packet is a big-endian length and a DataPacket (the app's tables). A pen
 * down is answered with a status (0: the pen is this phone's, 1: another phone holds it); stroke
 * points and eraser points are printed and sent back, as the box sends strokes to the phone's
 * drawing; a pen up frees the pen and ends the drawing (type 6).
 */
package standin.box;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import com.google.flatbuffers.FlatBufferBuilder;

import unnamed.DataPacket;
import unnamed.PacketReceiver;
import unnamed.PointData;
import unnamed.PointEncoder;
import unnamed.ShapeEncoder;

class Annotation implements Runnable {
    private static final String[] PEN_TYPES = {"?", "start", "move", "end"};

    private final ReceiverBox box;
    private final Socket socket;
    private DataOutputStream out;

    Annotation(ReceiverBox box, Socket socket) {
        this.box = box;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                onPacket(DataPacket.getRootAsDataPacket(ByteBuffer.wrap(bytes)), bytes);
            }
        } catch (IOException e) {
            synchronized (box) {
                if (box.pen == this) box.pen = null;
            }
            box.print("annotation: session ended");
        }
    }

    private void onPacket(DataPacket packet, byte[] bytes) throws IOException {
        switch (packet.dataType()) {
            case 3: {
                boolean given;
                synchronized (box) {
                    given = box.pen == null || box.pen == this;
                    if (given) box.pen = this;
                }
                FlatBufferBuilder builder = new FlatBufferBuilder(0);
                int status = PacketReceiver.createPacketReceiver(builder, (byte) (given ? 0 : 1));
                send(builder, (byte) 4, status);
                box.print("annotation: pen down, pen " + (given ? "given" : "busy"));
                break;
            }
            case 1: {
                PointEncoder stroke = new PointEncoder();
                packet.data(stroke);
                box.print("annotation: stroke " + point(stroke.l(0)) + " colour #" + Integer.toHexString(stroke.f()) + " width " + Math.round(stroke.q()));
                echo(bytes);
                break;
            }
            case 2: {
                ShapeEncoder eraser = new ShapeEncoder();
                packet.data(eraser);
                box.print("annotation: eraser " + point(eraser.j(0)) + " width " + Math.round(eraser.o()));
                echo(bytes);
                break;
            }
            case 5: {
                synchronized (box) {
                    if (box.pen == this) box.pen = null;
                }
                send(new FlatBufferBuilder(0), (byte) 6, 0);
                box.print("annotation: pen up");
                break;
            }
            default:
                box.print("annotation: packet type " + packet.dataType());
        }
    }

    private static String point(PointData p) {
        return PEN_TYPES[p.m() >= 1 && p.m() <= 3 ? p.m() : 0] + " at " + Math.round(p.n()) + "," + Math.round(p.o());
    }

    private void send(FlatBufferBuilder builder, byte type, int data) throws IOException {
        DataPacket.j(builder);
        DataPacket.c(builder, (byte) 0);
        DataPacket.addDataType(builder, type);
        if (data != 0) DataPacket.addData(builder, data);
        builder.finish(DataPacket.f(builder));
        echo(builder.sizedByteArray());
    }

    private synchronized void echo(byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
