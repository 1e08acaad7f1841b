/*
 * Part of the receiver-box stand-in (see ReceiverBox): the command channel on TCP 11022. Each
 * message is a big-endian length and a FlatBuffers CommandMessage (the app's own table classes).
 * The box answers the apps-list request with its apps and prints key, mouse, text and open-app
 * requests. Pings are not answered: the app treats ping replies as a sign of a dead link.
 */
package standin.box;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import com.google.flatbuffers.FlatBufferBuilder;

import unnamed.AppItem;
import unnamed.AppsInfoData;
import unnamed.CommandMessage;
import unnamed.ControlEventRequest;
import unnamed.DeleteTextRequest;
import unnamed.MouseEventRequest;
import unnamed.OpenAppRequest;
import unnamed.RequestCommand;
import unnamed.ResponseStatus;
import unnamed.SendTextRequest;

class CommandChannel implements Runnable {
    private final ReceiverBox box;
    private final Socket socket;
    private boolean pingPrinted;

    CommandChannel(ReceiverBox box, Socket socket) {
        this.box = box;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                CommandMessage message = CommandMessage.parse(ByteBuffer.wrap(body));
                if (message.cmdType() != 1) {
                    box.print("command: received message type " + message.cmdType());
                    continue;
                }
                RequestCommand cmd = new RequestCommand();
                message.cmd(cmd);
                onRequest(message, cmd.source(), out);
            }
        } catch (IOException e) {
            box.print("command: phone disconnected");
        }
    }

    private void onRequest(CommandMessage message, String source, DataOutputStream out) throws IOException {
        switch (message.dataType()) {
            case 11: {
                box.print("command: received apps list request from " + source);
                byte[] reply = appsResponse();
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
                box.print("command: sent " + box.config.apps.size() + " app(s)");
                break;
            }
            case 3: {
                OpenAppRequest request = new OpenAppRequest();
                message.data(request);
                box.print("command: open app " + request.packageName());
                break;
            }
            case 5: {
                ControlEventRequest request = new ControlEventRequest();
                message.data(request);
                box.print("command: key " + request.event());
                break;
            }
            case 7: {
                MouseEventRequest request = new MouseEventRequest();
                message.data(request);
                box.print("command: mouse " + request.action() + " at " + request.x() + "," + request.y());
                break;
            }
            case 26: {
                SendTextRequest request = new SendTextRequest();
                message.data(request);
                box.print("command: text \"" + request.text() + "\"");
                break;
            }
            case 30: {
                DeleteTextRequest request = new DeleteTextRequest();
                message.data(request);
                box.print("command: delete " + request.before() + " before, " + request.after() + " after");
                break;
            }
            case 19:
                if (!pingPrinted) {
                    box.print("command: ping (not answered; printed once)");
                    pingPrinted = true;
                }
                break;
            default:
                box.print("command: request type " + message.dataType());
        }
    }

    private byte[] appsResponse() throws IOException {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        int[] items = new int[box.config.apps.size()];
        for (int i = 0; i < items.length; i++) {
            String[] app = box.config.apps.get(i);
            int name = builder.createString(app[0]);
            int pkg = builder.createString(app.length > 1 ? app[1] : "");
            int version = builder.createString(app.length > 2 ? app[2] : "");
            int icon = builder.createByteVector(icon(i));
            items[i] = AppItem.createAppItem(builder, name, pkg, version, icon);
        }
        int apps = builder.createVectorOfTables(items);
        int data = AppsInfoData.createAppsInfoData(builder, apps);
        ResponseStatus.startResponseStatus(builder);
        ResponseStatus.addStatusCode(builder, (byte) 1);
        int status = ResponseStatus.endResponseStatus(builder);
        CommandMessage.start(builder);
        CommandMessage.addCmd(builder, status);
        CommandMessage.addCmdType(builder, (byte) 2);
        CommandMessage.addDataType(builder, (byte) 12);
        CommandMessage.addData(builder, data);
        builder.finish(CommandMessage.end(builder));
        return builder.sizedByteArray();
    }

    /** A small PNG in its own colour for each app. */
    private static byte[] icon(int index) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((index * 0.17f) % 1f, 0.7f, 0.9f);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
