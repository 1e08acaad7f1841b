/*
 * Part of the receiver-box stand-in (see ReceiverBox): the control link on TCP 11102. Every frame
 * is 16 bytes, XOR-scrambled both ways with the app's EncodeDecoder; requests are answered with
 * the app's ResponsePacket. The box asks for authentication when it has a password, checks the
 * code or PIN the phone sends, accepts a share request once the phone is authenticated, and
 * prints the remote keys the phone sends. It starts and stops the mirror of its screen (telling
 * the phone to show it, command 0x88, and, when the box ends it itself, to close it, 0x86), sends
 * its snapshot to the phone's snapshot receiver (request 0x96) and accepts annotation.
 */
package standin.box;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.rennovex.andisplay.android.snapshot.ScreenSnapper;
import com.rennovex.andisplay.android.utils.AnDisplayConstants;
import com.rennovex.andisplay.android.utils.EncodeDecoder;
import com.rennovex.andisplay.utils.ByteUtil;

import unnamed.BasePacket;
import unnamed.ConnectionError;
import unnamed.ResponsePacket;

import javax.imageio.ImageIO;

class ControlLink implements Runnable {
    /** The box's own id on the link. */
    private static final byte BOX_ID = AnDisplayConstants.MAST_DISPLAY;

    private final ReceiverBox box;
    private final Socket socket;
    private OutputStream out;
    private boolean authenticated;
    private boolean sharing;
    private byte sharingPhone;
    private boolean pingPrinted;
    private final StringBuilder text = new StringBuilder();

    ControlLink(ReceiverBox box, Socket socket) {
        this.box = box;
        this.socket = socket;
        this.authenticated = box.config.password == null;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            out = socket.getOutputStream();
            byte[] frame = new byte[BasePacket.LENGTH];
            while (true) {
                in.readFully(frame);
                EncodeDecoder.encode(frame, 0, frame.length);
                switch (frame[2]) {
                    case AnDisplayConstants.CMD_TYPE_REQUEST: {
                        ConnectionError request = new ConnectionError();
                        request.parse(frame);
                        onRequest(request);
                        break;
                    }
                    case AnDisplayConstants.CMD_TYPE_RESPONSE: {
                        ResponsePacket response = new ResponsePacket();
                        response.parse(frame);
                        box.print("control: received " + response);
                        break;
                    }
                    default: {
                        ConnectionError command = new ConnectionError();
                        command.parse(frame);
                        box.print("control: received command " + (command.command & 0xFF));
                    }
                }
            }
        } catch (IOException e) {
            box.mirror.stop();
            box.print("control: phone disconnected");
        }
    }

    private void onRequest(ConnectionError request) throws IOException {
        byte[] payload = new byte[9];
        byte result = AnDisplayConstants.RESPONSE_OK;
        String what;
        switch (request.command) {
            case AnDisplayConstants.REQUEST_PING:
                System.arraycopy(request.payload, 0, payload, 0, 8);
                if (pingPrinted) {
                    send(request, result, payload);
                    return;
                }
                pingPrinted = true;
                what = "keep-alive (answered every time, printed once)";
                break;
            case AnDisplayConstants.REQUEST_GET_AUTHENTICATION_TYPE:
                payload[0] = (byte) (box.config.password == null ? 0 : 1);
                what = "authentication type: " + (payload[0] == 0 ? "none" : "code");
                break;
            case AnDisplayConstants.REQUEST_AUTHENTICATE:
            case AnDisplayConstants.REQUEST_AUTHORIZE_PIN_CODE: {
                String code = lengthPrefixed(request.payload);
                authenticated = box.config.password == null || box.config.password.equals(code);
                result = authenticated ? AnDisplayConstants.RESPONSE_OK : AnDisplayConstants.RESPONSE_FAIL;
                what = "authentication with \"" + code + "\": " + (authenticated ? "accepted" : "refused");
                break;
            }
            case AnDisplayConstants.REQUEST_SEND:
                if (authenticated) {
                    sharing = true;
                    sharingPhone = request.target;
                    payload[0] = 30;   // frame rate
                    payload[1] = 1;    // key frame interval
                    payload[2] = 0;    // profile: the phone's own
                    payload[3] = 50;   // bitrate in units of 80 KiB
                    what = "share request: accepted";
                } else {
                    result = AnDisplayConstants.RESPONSE_FAIL;
                    payload[0] = AnDisplayConstants.REC_NOT_AUTHORIZED_ACCESS;
                    what = "share request: refused, not authenticated";
                }
                break;
            case AnDisplayConstants.REQUEST_STOP:
                sharing = false;
                what = "stop sharing";
                break;
            case AnDisplayConstants.REQUEST_GET_DEV_STATUS:
                payload[1] = AnDisplayConstants.MAST_DISPLAY;
                payload[2] = (byte) (sharing ? 1 : 0);
                payload[3] = sharingPhone;
                what = "device status: " + (sharing ? "sharing" : "idle");
                break;
            case AnDisplayConstants.REQUEST_CHECK_FUNCTIONS:
                payload[0] = 0x03; // mirror back and snapshot
                what = "check functions";
                break;
            case AnDisplayConstants.REQUEST_SERVER_MIRROR_SHARE:
                box.mirror.start(this);
                what = "mirror request: sending the box's screen";
                break;
            case AnDisplayConstants.REQUEST_SEND_HOME_KEYEVENT:
                what = "home key";
                break;
            case AnDisplayConstants.REQUEST_SEND_BACK_KEYEVENT:
                what = "back key";
                break;
            case AnDisplayConstants.REQUEST_SNAPSHOT:
                what = "snapshot request: " + sendSnapshot();
                break;
            case AnDisplayConstants.REQUEST_STOP_CURRENT_MIRROR:
                box.mirror.stop();
                what = "stop mirror";
                break;
            case AnDisplayConstants.REQUEST_ANNOTATION_START:
                what = "annotation start: accepted";
                break;
            case AnDisplayConstants.REQUEST_ANNOTATION_STOP:
                what = "annotation stop: answered";
                break;
            case AnDisplayConstants.REQUEST_GET_RECEIVER_INFO:
                payload[0] = AnDisplayConstants.RECEIVER_TYPE_NORMAL;
                what = "receiver info";
                break;
            case AnDisplayConstants.REQUEST_SET_DEV_NAME:
                text.setLength(0);
                text.append(new String(trimmed(request.payload), StandardCharsets.UTF_8));
                what = "phone name: \"" + text + "\"";
                break;
            case AnDisplayConstants.REQUEST_ADD_DEV_NAME_TAIL:
                text.append(new String(trimmed(request.payload), StandardCharsets.UTF_8));
                what = "phone name: \"" + text + "\"";
                break;
            case AnDisplayConstants.REQUEST_SEND_KEY_CONTROL_EVENT_CMD:
                what = "key " + ByteUtil.bytes2Int32(request.payload, 0);
                break;
            default:
                what = "request " + (request.command & 0xFF);
        }
        box.print("control: received " + what);
        send(request, result, payload);
        if (request.command == AnDisplayConstants.REQUEST_SERVER_MIRROR_SHARE) {
            sendCommand(AnDisplayConstants.REQUEST_MIRROT_STAR_DISPLAY);
        }
    }

    /** A command to the phone: show the box's screen (0x88), or close it (0x86). */
    void sendCommand(byte command) {
        ConnectionError frame = new ConnectionError();
        frame.source = BOX_ID;
        frame.target = BOX_ID;
        frame.flags = AnDisplayConstants.CMD_TYPE_COMMAND;
        frame.command = command;
        byte[] bytes = frame.toBytes();
        EncodeDecoder.encode(bytes, 0, bytes.length);
        try {
            synchronized (this) {
                out.write(bytes);
                out.flush();
            }
            box.print("control: sent command " + (command & 0xFF));
        } catch (IOException e) {
            box.print("control: command " + (command & 0xFF) + " not sent, the phone is gone");
        }
    }

    /** Draws the box's screen and sends it as a PNG to the phone's snapshot receiver. */
    private String sendSnapshot() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (Socket phone = new Socket()) {
            ImageIO.write(MirrorStream.draw(box.config.name, 0), "png", png);
            phone.connect(new InetSocketAddress(socket.getInetAddress(), ScreenSnapper.PORT), 5000);
            DataOutputStream to = new DataOutputStream(phone.getOutputStream());
            to.writeInt(png.size());
            png.writeTo(to);
            to.flush();
            return "picture sent (" + png.size() + " bytes of PNG)";
        } catch (IOException e) {
            return "the phone took no picture (" + e.getMessage() + ")";
        }
    }

    private void send(ConnectionError request, byte result, byte[] payload) throws IOException {
        ResponsePacket response = new ResponsePacket();
        response.source = BOX_ID;
        response.sourceId = BOX_ID;
        response.command = request.command;
        response.requestSource = request.source;
        response.requestTarget = request.target;
        response.result = result;
        System.arraycopy(payload, 0, response.payload, 0, payload.length);
        byte[] bytes = response.toBytes();
        EncodeDecoder.encode(bytes, 0, bytes.length);
        synchronized (this) {
            out.write(bytes);
            out.flush();
        }
        if (request.command != AnDisplayConstants.REQUEST_PING) {
            box.print("control: sent " + response);
        }
    }

    /** [length][UTF-8 bytes], as the app sends codes and PINs. */
    private static String lengthPrefixed(byte[] payload) {
        int n = 0;
        while (1 + n < payload.length && payload[1 + n] != 0) n++;
        return new String(payload, 1, n, StandardCharsets.UTF_8);
    }

    private static byte[] trimmed(byte[] payload) {
        int n = payload.length;
        while (n > 0 && payload[n - 1] == 0) n--;
        byte[] b = new byte[n];
        System.arraycopy(payload, 0, b, 0, n);
        return b;
    }
}
