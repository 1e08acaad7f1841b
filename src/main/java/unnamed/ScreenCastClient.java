/*
 * Connects to a peer over a TCP socket, an Android local socket or a CastSettings transport,
 * chosen by the configured connection mode, and exchanges small binary packets with it.
 * ConnectThread opens the link, starts send, receive, keep-alive, command-processing and heartbeat
 * threads that share a readiness latch, and reports through Callback once the latch opens.
 * Outgoing packets go through enqueuePacket into SendThread's queue, pass through
 * EncodeDecoder.encode and are written out. Incoming data passes through the same call, becomes a
 * RawPacket and is queued to CommandProcessor, which dispatches on byte 2 and mostly republishes
 * results as EventBus messages. Blocking queries place a PendingRequest in the shared
 * pendingRequests queue and poll it until CommandProcessor stores the reply with the same command
 * byte. startSession must come first, because packets queued while no SendThread exists are
 * dropped.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.rennovex.andisplay.android.utils.AbortableCountDownLatch;
import com.rennovex.andisplay.android.utils.BaseThread;
import com.rennovex.andisplay.utils.ByteUtil;
import com.rennovex.andisplay.android.utils.EncodeDecoder;
import com.rennovex.andisplay.android.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.ThreadMode;

public class ScreenCastClient extends BaseConnection {
    /**
     * Created by startSession and cleared by stopSession or disconnect; while it is non-null,
     * startSession does not start a second connection attempt.
     */
    public ConnectThread connectThread;
    /**
     * Created by ConnectThread for each connection and set back to null by its stopThread;
     * enqueuePacket silently drops packets while this is null.
     */
    public SendThread sendThread;
    public ReceiveThread receiveThread;
    public HeartbeatThread heartbeatThread;
    public KeepAliveThread keepAliveThread;
    /**
     * Parses and dispatches incoming packets; forwardRawPacket drops data while this is null,
     * which is the case before ConnectThread creates it and after a stop.
     */
    public CommandProcessor commandThread;
    public Callback callback;
    /**
     * Holds PendingRequest entries for blocking calls in progress. waitForResponse adds and
     * removes them on the caller's thread while CommandProcessor scans them on its own thread, and
     * a reply goes to the oldest entry with the same command byte.
     */
    public LinkedBlockingQueue pendingRequests;
    public String ipAddress;
    /**
     * Written into the target byte of each outgoing request and the sourceId of each response, and
     * compared with the target byte of device status replies; defaults to 1.
     */
    public byte localId;
    /**
     * Assigned only when ConnectThread takes the transport path; SendThread uses it in mode 3.
     */
    public CastSettings transport;
    /**
     * ConnectThread opens a TCP socket for 1, an Android local socket for 2 and the CastSettings
     * transport for other values; the worker threads compare against 3 for their
     * transport-specific timing.
     */
    public int connectionMode;
    public String bluetoothAddress;
    /**
     * Set whenever a control request is sent and cleared only by requestSend when the device
     * status query gets no reply.
     */
    public boolean requestPending;
    /**
     * Read from the second connect parameter in the constructor, and only when the mode is 2.
     */
    public String localSocketName;

    /**
     * The notify and forward methods below call it on whatever thread they run on, which is
     * ConnectThread for the connection state calls and CommandProcessor for incoming requests.
     */
    public interface Callback {
        void onConnected();

        void onWorkStopped();

        void onWorkStarted();

        /**
         * isDeamon is true for requests with command 8 and false for command 1; the
         * acknowledgement to the peer is queued only after this returns.
         */
        void onRequestReceived(ConnectionError request, boolean isDeamon);
    }

    /**
     * The mode starts at 1 but is replaced at once by the configured connection type, so a change
     * to that configuration takes effect only for clients built afterwards.
     */
    public ScreenCastClient() {
        this.localId = 1;
        this.pendingRequests = new LinkedBlockingQueue();
        this.connectionMode = 1;
        this.bluetoothAddress = null;
        this.requestPending = false;
        this.connectionMode = AppConfig.getInstance().getConnectionType();
        if (this.connectionMode == 2) {
            this.localSocketName = AppConfig.getInstance().getConnectParams()[1];
        }

    }

    /**
     * Reads the adapter's private mService field through reflection and calls getAddress on the
     * object found there, returning its string form. Reflection failures are printed and yield
     * null, as does a null service object; initBluetoothAddress strips the colons before sending.
     */
    public static String readBluetoothAddress() {
        String ret = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        try {
            Field service = BluetoothAdapter.class.getDeclaredField("mService");
            service.setAccessible(true);
            Object bluetoothManagerService = service.get(adapter);
            if (bluetoothManagerService == null) {
                return null;
            }

            // getMethod searches the public methods of the runtime class, so this depends on that
            // class exposing a public getAddress.
            Method address = bluetoothManagerService.getClass().getMethod("getAddress");
            if (address != null) {
                Object result = address.invoke(bluetoothManagerService);
                if (result != null) {
                    ret = result.toString();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Called by ConnectThread after the readiness latch opens.
     */
    public final void notifyConnected() {
        if (this.callback != null) {
            this.callback.onConnected();
        }

    }

    /**
     * Called at the start of each ConnectThread run, before any socket is opened.
     */
    public final void notifyWorkStopped() {
        if (this.callback != null) {
            this.callback.onWorkStopped();
        }

    }

    /**
     * Called by ConnectThread when the attempt throws or the latch reports that it was aborted.
     */
    public final void notifyWorkStarted() {
        if (this.callback != null) {
            this.callback.onWorkStarted();
        }

    }

    /**
     * Runs the callback synchronously on the CommandProcessor thread, so no further incoming
     * packet is handled until it returns.
     */
    public final void forwardRequest(ConnectionError connectionError, boolean isDeamon) {
        if (this.callback != null) {
            this.callback.onRequestReceived(connectionError, isDeamon);
        }

    }

    /**
     * Called from ReceiveThread in the socket modes and from ConnectThread.onDataReceived for the
     * transport; packets arriving while no CommandProcessor exists are dropped.
     */
    public final void forwardRawPacket(RawPacket rawPacket) {
        if (this.commandThread != null) {
            this.commandThread.enqueueRaw(rawPacket);
        }

    }

    /**
     * Starts a connection attempt unless one exists, and registers with EventBus so ControlEvent
     * posts reach onEventBackgroundThread. Calling it twice does not open a second connection.
     */
    @Override
    public void startSession() {
        if (this.connectThread == null) {
            this.connectThread = new ConnectThread();
            this.connectThread.start();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops the connection thread, which closes the socket and stops the worker threads it
     * started, then stops receiving ControlEvents.
     */
    @Override
    public void stopSession() {
        if (this.connectThread != null) {
            this.connectThread.stopThread();
            this.connectThread = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Performs the same steps as stopSession; ConnectThread calls it when connecting throws, which
     * also lets startSession begin a fresh attempt because connectThread is cleared.
     */
    public final void disconnect() {
        if (this.connectThread != null) {
            this.connectThread.stopThread();
            this.connectThread = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Does not block, since SendThread's queue is unbounded. Packets are dropped without notice
     * while no SendThread exists, so a caller of sendRequestAndWait in that state just waits out
     * its timeout.
     */
    public void enqueuePacket(BasePacket basePacket) {
        if (this.sendThread != null) {
            this.sendThread.enqueue(basePacket);
        }

    }

    /**
     * Only the TCP mode keeps a Socket, so local-socket and transport sessions return null, as
     * does a socket that is not connected yet.
     */
    public String getRemoteAddress() {
        String ret = null;
        if (this.connectThread != null && this.connectThread.socket != null) {
            InetAddress remote = this.connectThread.socket.getInetAddress();
            if (remote != null) {
                ret = remote.getHostAddress();
            }
        }

        return ret;
    }

    public boolean isReceiving() {
        return this.receiveThread != null && this.receiveThread.isRunning();
    }

    /**
     * Set this before startSession to receive onWorkStopped, which ConnectThread calls first.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Read only when ConnectThread starts in mode 1, so a change affects the next connection.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Used for packets built after the call; a KeepAliveThread that already exists keeps the old
     * target.
     */
    public void setLocalId(byte localId) {
        this.localId = localId;
    }

    /**
     * Builds a request with flags 1 and target localId and queues it without waiting for a reply.
     * The payload is copied to the start of the request's own payload array, so a longer one
     * throws ArrayIndexOutOfBoundsException. Returns true even when the packet is dropped for lack
     * of a SendThread.
     */
    public final boolean sendPacket(byte source, byte command, byte[] payload) {
        ConnectionError connectionError = new ConnectionError();
        connectionError.source = source;
        connectionError.target = this.localId;
        connectionError.command = command;
        connectionError.flags = 1;
        if (payload != null) {
            System.arraycopy(payload, 0, connectionError.payload, 0, payload.length);
        }

        this.enqueuePacket(connectionError);
        return true;
    }

    /**
     * Command 2 carries the target in payload byte 0; sendStopControl passes 0 and the device
     * status handling passes the target byte from the reply.
     */
    public final boolean sendCtrlRequest(byte source, byte target) {
        byte[] payload = new byte[12];
        payload[0] = target;
        this.requestPending = true;
        return this.sendPacket(source, (byte) 2, payload);
    }

    /**
     * The fixed-command senders below use source 4, no payload and no wait; a negative literal is
     * the byte value of a command above 127, for example (byte) -106 is 150.
     */
    public final void sendCommandType14() {
        this.sendPacket((byte) 4, (byte) 14, (byte[]) null);
    }

    public void sendCommandType39() {
        this.sendPacket((byte) 4, (byte) 39, (byte[]) null);
    }

    public void sendCommandType40() {
        this.sendPacket((byte) 4, (byte) 40, (byte[]) null);
    }

    public void sendCommandType41() {
        this.sendPacket((byte) 4, (byte) 41, (byte[]) null);
    }

    public void sendCommandType46() {
        this.sendPacket((byte) 4, (byte) 46, (byte[]) null);
    }

    public void sendCommandType48() {
        this.sendPacket((byte) 4, (byte) 48, (byte[]) null);
    }

    public void sendCommandType55() {
        this.sendPacket((byte) 4, (byte) 55, (byte[]) null);
    }

    public final void sendCommandType106() {
        this.sendPacket((byte) 4, (byte) -106, (byte[]) null);
    }

    public final void sendCommandType125() {
        this.sendPacket((byte) 4, (byte) -125, (byte[]) null);
    }

    public final void sendCommandType126() {
        this.sendPacket((byte) 4, (byte) -126, (byte[]) null);
    }

    public void sendCommandType121() {
        this.sendPacket((byte) 4, (byte) -121, (byte[]) null);
    }

    public final void sendCommandType123() {
        this.sendPacket((byte) 4, (byte) -123, (byte[]) null);
    }

    public final void sendCommandType124() {
        this.sendPacket((byte) 4, (byte) -124, (byte[]) null);
    }

    public void sendCommandType100() {
        this.sendPacket((byte) 4, (byte) 100, (byte[]) null);
    }

    /**
     * Waits up to 8000 ms for command 25; only a successful reply whose first payload byte is 1
     * has an effect, posting EventMessage type 4. A timeout or failed result changes nothing.
     */
    public void queryAuthType() {
        ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 25, null, 8000);
        if (responsePacket != null && responsePacket.result == 1) {
            byte authType = responsePacket.payload[0];
            new StringBuilder().append("Robin->authenType:").append(authType);
            if (authType == 1) {
                EventMessage eventMessage = new EventMessage();
                eventMessage.type = 4;
                EventBus.getDefault().post(eventMessage);
            }
        }

    }

    /**
     * Returns 0 when the reply times out or its result is not 1.
     */
    public int queryDegree() {
        ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 27, null, 8000);
        int degree = 0;
        if (responsePacket != null && responsePacket.result == 1) {
            // Little-endian 16-bit value: payload {0x5A, 0x01} gives 90 + 256 = 346. The high byte
            // is not masked, so it is sign-extended and {0x00, 0xFF} gives -256.
            degree = (responsePacket.payload[0] & 255) + (responsePacket.payload[1] << 8);
            new StringBuilder().append("Robin->degree:").append(degree);
        }

        return degree;
    }

    /**
     * The int2Bytes-based senders place the value at offset 0 of a 12-byte payload and differ only
     * in the command: 138 here, then 53, 17 and 67.
     */
    public final void sendIntCommand118(int tmp) {
        byte[] payload = new byte[12];
        ByteUtil.int2Bytes(tmp, payload, 0);
        this.sendPacket((byte) 4, (byte) -118, payload);
    }

    public void sendIntCommand53(int tmp) {
        byte[] payload = new byte[12];
        ByteUtil.int2Bytes(tmp, payload, 0);
        this.sendPacket((byte) 4, (byte) 53, payload);
    }

    public final void sendIntCommand(int tmp) {
        byte[] payload = new byte[12];
        ByteUtil.int2Bytes(tmp, payload, 0);
        this.sendPacket((byte) 4, (byte) 17, payload);
    }

    /**
     * Only the low 8 bits of tmp are sent; 300 arrives as 44.
     */
    public void sendByteCommand(int tmp) {
        byte[] payload = new byte[12];
        payload[0] = (byte) tmp;
        this.sendPacket((byte) 4, (byte) 54, payload);
    }

    /**
     * Each value keeps its low 8 bits, so 256 arrives as 0.
     */
    public final void sendTripleByteCommand(int value1, int value2, int value3) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (value1 & 255);
        payload[1] = (byte) (value2 & 255);
        payload[2] = (byte) (value3 & 255);
        this.sendPacket((byte) 4, (byte) 21, payload);
    }

    public final void sendBooleanCommand(boolean value) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (value ? 1 : 0);
        this.sendPacket((byte) 4, (byte) 12, payload);
    }

    /**
     * Event type 5 passes Byte values here; they widen with their sign and are then masked, so
     * (byte) -1 goes out as the byte 0xFF.
     */
    public final void sendBytePairCommand(int value1, int value2) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (value1 & 255);
        payload[1] = (byte) (value2 & 255);
        this.sendPacket((byte) 4, (byte) 20, payload);
    }

    /**
     * Each dimension goes out little-endian in two bytes: 1920 x 1080 becomes 0x80, 0x07, 0x38,
     * 0x04. Bits above the low 16 are dropped.
     */
    public final void sendSize(int width, int height) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (width & 255);
        payload[1] = (byte) (width >> 8 & 255);
        payload[2] = (byte) (height & 255);
        payload[3] = (byte) (height >> 8 & 255);
        this.sendPacket((byte) 4, (byte) 13, payload);
    }

    /**
     * Fire-and-forget form of the device status query in requestSend; processResponse case 9
     * handles the reply when no caller is waiting for it.
     */
    public void sendDeviceStatusRequest() {
        byte[] payload = new byte[12];
        payload[0] = 1;
        this.sendPacket((byte) 3, (byte) 9, payload);
    }

    /**
     * Blocking command-1 request that returns 1 when sending may go ahead, 2 when the status reply
     * reports connected state 2, and 0 otherwise, including on timeout. A successful reply also
     * updates encoder settings in AppConfig and posts type 43 with the reply payload.
     */
    public int requestSend() {
        byte[] payload = new byte[12];
        payload[0] = 0;
        ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 1, payload, 8000);
        int ret = 0;
        if (responsePacket != null) {
            if (responsePacket.result == 1) {
                int frameRate = PrefUtils.getFrameRate();
                payload = responsePacket.payload;
                byte tmp = payload[0];
                // Payload byte 0 can only lower the preferred frame rate: with a preference of 30,
                // 25 is used, while 60 or 0 keep 30. Bytes are signed, so 128 to 255 read as
                // negative and are ignored.
                if (tmp > 0 && tmp < frameRate) {
                    frameRate = tmp;
                }

                AppConfig.getInstance().setFrameRate(frameRate);
                // Unlike profile and bitrate, the I-frame interval is taken even when the byte is
                // zero or negative.
                AppConfig.getInstance().setIFrameInterval(payload[1]);
                if (payload[2] > 0) {
                    AppConfig.getInstance().setProfile(payload[2]);
                }

                if (payload[3] > 0) {
                    // Byte 3 counts in steps of 80 KiB: 10 gives 10 * 80 * 1024 = 819200.
                    AppConfig.getInstance().setBitrate(payload[3] * 80 * 1024);
                }

                EventMessage eventMessage = new EventMessage();
                eventMessage.type = 43;
                eventMessage.data = payload;
                EventBus.getDefault().post(eventMessage);
                ret = 1;
            } else {
                byte[] requestStatusPayload = new byte[12];
                requestStatusPayload[0] = 1;
                ResponsePacket devStatusResponse = this.sendRequestAndWait((byte) 3, (byte) 9, requestStatusPayload, 8000);
                if (devStatusResponse != null) {
                    new StringBuilder().append("devStatusResponse:").append(devStatusResponse.toString());
                    byte devType = devStatusResponse.payload[1];
                    byte connected = devStatusResponse.payload[2];
                    byte targetIp = devStatusResponse.payload[3];
                    byte forced = devStatusResponse.payload[4];
                    new StringBuilder().append("requestSend response devType:").append(devType).append(",connected:")
                            .append(connected).append(",targetIp:").append(targetIp).append(",forced:").append(forced);
                    // Connected state 1 with the local id as target means this client already
                    // holds the session; with another id it asks that holder to stop and returns
                    // 0. Other connected values also return 0.
                    if (connected == 1) {
                        if (this.localId == targetIp) {
                            ret = 1;
                        } else {
                            new StringBuilder().append("requestSend ctrlRequestStop:").append(targetIp);
                            this.sendCtrlRequest((byte) 4, targetIp);
                        }
                    } else if (connected == 2) {
                        ret = 2;
                    }
                } else {
                    this.requestPending = false;
                }
            }
        }

        return ret;
    }

    /**
     * Sends up to 11 UTF-8 bytes of the string as command 35 and waits for the reply. Byte 0 holds
     * the char count, not the byte count, so "héllo" sends 5 although it needs 6 bytes. Posts type
     * 41 on success and 42 on failure or timeout.
     */
    public boolean sendStringCommand35(String string) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (string.length() & 255);

        try {
            byte[] bytes = string.getBytes("UTF-8");
            // Text starts at index 1, so at most 11 UTF-8 bytes fit.
            System.arraycopy(bytes, 0, payload, 1, Math.min(bytes.length, 11));
            ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 35, payload, 8000);
            EventMessage eventMessage;
            if (responsePacket != null) {
                if (responsePacket.result == 1) {
                    eventMessage = new EventMessage();
                    eventMessage.type = 41;
                    EventBus.getDefault().post(eventMessage);
                    return true;
                } else {
                    eventMessage = new EventMessage();
                    eventMessage.type = 42;
                    EventBus.getDefault().post(eventMessage);
                    return false;
                }
            } else {
                eventMessage = new EventMessage();
                eventMessage.type = 42;
                EventBus.getDefault().post(eventMessage);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same layout and wait as sendStringCommand35 with command 26; posts type 26 on success and
     * type 5 on failure or timeout.
     */
    public boolean requestNameChange(String mac) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (mac.length() & 255);

        try {
            byte[] bytes = mac.getBytes("UTF-8");
            System.arraycopy(bytes, 0, payload, 1, Math.min(bytes.length, 11));
            ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 26, payload, 8000);
            EventMessage eventMessage;
            if (responsePacket != null) {
                if (responsePacket.result == 1) {
                    eventMessage = new EventMessage();
                    eventMessage.type = 26;
                    EventBus.getDefault().post(eventMessage);
                    return true;
                } else {
                    eventMessage = new EventMessage();
                    eventMessage.type = 5;
                    EventBus.getDefault().post(eventMessage);
                    return false;
                }
            } else {
                eventMessage = new EventMessage();
                eventMessage.type = 5;
                EventBus.getDefault().post(eventMessage);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the reply to 0 for result 1, 1 for any other result and -1 for a timeout.
     */
    public int queryStatus47() {
        ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 47, null, 8000);
        if (responsePacket != null) {
            if (responsePacket.result == 1) {
                responsePacket.toString();
                return 0;
            } else {
                ByteUtil.bytes2Int32(responsePacket.payload, 0);
                responsePacket.toString();
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 for result 1, the 32-bit value decoded from payload bytes 0 to 3 for other
     * results, and -1 on timeout; a decoded 0 or -1 reads the same as those outcomes.
     */
    public int queryIntCommand45() {
        ResponsePacket responsePacket = this.sendRequestAndWait((byte) 4, (byte) 45, null, 8000);
        if (responsePacket != null) {
            if (responsePacket.result == 1) {
                responsePacket.toString();
                return 0;
            } else {
                int value = ByteUtil.bytes2Int32(responsePacket.payload, 0);
                responsePacket.toString();
                return value;
            }
        } else {
            return -1;
        }
    }

    public boolean sendStopControl() {
        return this.sendCtrlRequest((byte) 4, (byte) 0);
    }

    /**
     * Sends the adapter address as command 30 with the colons removed. A cached address is sent at
     * once; otherwise a new thread turns Bluetooth on if needed, waits for it and reads the
     * address, and that thread blocks for as long as the adapter stays off.
     */
    public void initBluetoothAddress(Context context) {
        if (this.bluetoothAddress == null) {
            (new Thread() {
                @Override
                public void run() {
                    super.run();
                    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!btAdapter.isEnabled()) {
                        btAdapter.enable();
                    }

                    // Polls once a second with no upper limit; an interrupt is printed and the
                    // polling continues.
                    while (!btAdapter.isEnabled()) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ScreenCastClient.this.bluetoothAddress = ScreenCastClient.readBluetoothAddress();
                    new StringBuilder().append("Robin->bluetooth address from Reflection :")
                            .append(ScreenCastClient.this.bluetoothAddress);
                    if (ScreenCastClient.this.bluetoothAddress != null) {
                        // A colon-separated address such as AA:BB:CC:DD:EE:FF becomes 12
                        // characters, sent as 12 bytes.
                        ScreenCastClient.this.bluetoothAddress = ScreenCastClient.this.bluetoothAddress.replace(":", "");
                        new StringBuilder().append("Robin->bluetooth address:").append(ScreenCastClient.this.bluetoothAddress);
                        byte[] bytes = ScreenCastClient.this.bluetoothAddress.getBytes();
                        ScreenCastClient.this.sendPacket((byte) 4, (byte) 30, bytes);
                    } else {
                        // Without an address, twelve zero bytes are sent in its place.
                        byte[] bytes = new byte[12];

                        for (int i = 0; i < 12; ++i) {
                            bytes[i] = 0;
                        }

                        ScreenCastClient.this.sendPacket((byte) 4, (byte) 30, bytes);
                    }

                }
            }).start();
        } else {
            // An address cached by the thread above is already colon-free, so replace then changes
            // nothing.
            this.bluetoothAddress = this.bluetoothAddress.replace(":", "");
            new StringBuilder().append("Robin->bluetooth address:").append(this.bluetoothAddress);
            this.sendPacket((byte) 4, (byte) 30, this.bluetoothAddress.getBytes());
        }

    }

    /**
     * Sends the same command-1 packet as requestSend but without waiting, so its reply takes the
     * unsolicited path in processResponse case 1.
     */
    public void sendCommandType32() {
        byte[] payload = new byte[12];
        payload[0] = 0;
        this.sendPacket((byte) 4, (byte) 1, payload);
    }

    public void sendCommandType32Alt() {
        this.sendPacket((byte) 4, (byte) 32, (byte[]) null);
    }

    /**
     * Builds the request like sendPacket, then blocks the calling thread in waitForResponse. It
     * must not run on the CommandProcessor thread, for example from onRequestReceived, because
     * that thread delivers the reply and the call would just reach its timeout.
     */
    public final ResponsePacket sendRequestAndWait(byte source, byte command, byte[] payload, int timeout) {
        ConnectionError connectionError = new ConnectionError();
        connectionError.source = source;
        connectionError.target = this.localId;
        connectionError.command = command;
        connectionError.flags = 1;
        if (payload != null) {
            System.arraycopy(payload, 0, connectionError.payload, 0, payload.length);
        }

        new StringBuilder().append("sendRequestAndWaitResponse request:").append(connectionError.toString());
        return this.waitForResponse(connectionError, timeout);
    }

    /**
     * Registers the request, sends it, then polls every 50 ms until processResponse sets state to 2
     * or the timeout runs out. With 8000 that is at most 160 polls. Returns null on timeout.
     */
    public final ResponsePacket waitForResponse(ConnectionError connectionError, int timeout) {
        int wait = 0;
        // state 0 means waiting, 2 answered by CommandProcessor and 1 given up here.
        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.request = connectionError;

        try {
            this.pendingRequests.put(pendingRequest);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Sent only once registered, so a quick reply finds its waiter.
        this.enqueuePacket(connectionError);

        // Polls until the response handler marks the request as answered
        while (pendingRequest.state == 0 && wait < timeout) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            wait += 50;
        }

        // Any state but 2 here means the time ran out; the entry is removed so later replies for
        // this command no longer land on it.
        if (pendingRequest.state != 2) {
            pendingRequest.state = 1;
            this.pendingRequests.remove(pendingRequest);
            return null;
        } else {
            new StringBuilder().append("getResponseResult SUCCESS").append(pendingRequest.request.toString());
            this.pendingRequests.remove(pendingRequest);
            return pendingRequest.response;
        }
    }

    /**
     * Eight bytes, most significant first: 1 gives 00 00 00 00 00 00 00 01.
     */
    public final byte[] toBigEndianBytes(long value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putLong(value);
        return byteBuffer.array();
    }

    /**
     * Command 64 carries the current epoch milliseconds in the first 8 payload bytes.
     */
    public void sendTimestamp() {
        byte[] payload = null;
        payload = this.toBigEndianBytes(System.currentTimeMillis());
        this.sendPacket((byte) 4, (byte) 64, payload);
    }

    /**
     * Same string layout as sendStringCommand35, sent as command 22 without waiting for a reply.
     */
    public final void sendStringCommand(String string) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (string.length() & 255);

        try {
            byte[] bytes = string.getBytes("UTF-8");
            System.arraycopy(bytes, 0, payload, 1, Math.min(bytes.length, 11));
            this.sendPacket((byte) 4, (byte) 22, payload);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void sendIntCommand67(int tmp) {
        byte[] payload = new byte[12];
        ByteUtil.int2Bytes(tmp, payload, 0);
        this.sendPacket((byte) 4, (byte) 67, payload);
    }

    // Sends the text in chunks of at most 12 UTF-8 bytes: command 15 for the first chunk, 16 for the rest
    public final void sendTextChunked(String text) {
        // start indexes chars, not bytes; an empty string sends nothing.
        int start = 0;
        boolean isFirstMessageSent = true;

        while (text.length() > start) {
            // Begins with 12 chars, the most that can fit if each char takes one byte, and shrinks
            // from there.
            int end = start + 12;

            if (end > text.length()) {
                end = text.length();
            }

            while (end > start) {
                // Stepping back keeps a surrogate pair together; the end < length test keeps
                // charAt(end) in range.
                if (end < text.length() && Character.isSurrogatePair(text.charAt(end - 1), text.charAt(end))) {
                    --end;
                    continue;
                }

                try {
                    String chunk = text.substring(start, end);
                    byte[] bytes = chunk.getBytes("UTF-8");

                    // Twelve CJK chars of 3 bytes each first encode to 36 bytes; end then falls
                    // back one char at a time until four chars give 12 bytes, and the next chunk
                    // starts after them.
                    if (bytes.length <= 12) {
                        if (isFirstMessageSent) {
                            this.sendPacket((byte) 4, (byte) 15, bytes);
                            isFirstMessageSent = false;
                        } else {
                            this.sendPacket((byte) 4, (byte) 16, bytes);
                        }

                        start = end;
                        break;
                    }

                    --end;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * arg1, arg2 and arg3 are cast without checks. A wrong type throws ClassCastException, and
     * null throws on unboxing.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(ControlEvent controlEvent) {
        // Event types 16 and any value above 18 fall to default and are ignored.
        switch (controlEvent.type) {
            case 1:
                this.sendTextChunked((String) controlEvent.arg1);
                break;
            case 2:
                this.sendBooleanCommand((Boolean) controlEvent.arg1);
                break;
            case 3:
                this.sendIntCommand((Integer) controlEvent.arg1);
                break;
            case 4:
                this.sendCommandType14();
                break;
            case 5:
                this.sendBytePairCommand(((Byte) controlEvent.arg1).byteValue(), ((Byte) controlEvent.arg2).byteValue());
                break;
            case 6:
                this.sendStringCommand((String) controlEvent.arg1);
                break;
            case 7:
                this.sendTripleByteCommand((Integer) controlEvent.arg1, (Integer) controlEvent.arg2, (Integer) controlEvent.arg3);
                break;
            case 8:
                this.sendSize((Integer) controlEvent.arg1, (Integer) controlEvent.arg2);
                break;
            case 9:
                this.sendCommandType126();
                break;
            case 10:
                this.sendCommandType125();
                break;
            case 11:
                this.sendCommandType124();
                break;
            case 12:
                this.sendCommandType123();
                break;
            case 13:
                this.sendCommandType121();
                break;
            case 14:
                this.sendCommandType106();
                break;
            case 15:
                this.sendIntCommand118((Integer) controlEvent.arg1);
                break;
            case 17:
                this.sendCommandType40();
                break;
            case 18:
                this.sendCommandType41();
                break;
            default:
                break;
        }

    }

    /**
     * Runs one connection attempt: opens the link for the current mode, creates and starts the
     * worker threads, and reports success once the latch opens. Its stopThread tears down the link
     * and each worker it started.
     */
    public class ConnectThread extends BaseThread implements CastSettings.DataListener {
        public Socket socket;
        public LocalSocket localSocket;

        @Override
        public void onDataReceived(byte[] data) {
            // Transport path: the incoming array is encoded in place, so the caller's buffer is
            // changed, and then copied into a RawPacket for CommandProcessor. Empty arrays are
            // ignored.
            String receInfo = data.toString();
            if (data.length > 0) {
                EncodeDecoder.encode(data, 0, data.length);
                RawPacket dat = new RawPacket(data.length);
                System.arraycopy(data, 0, dat.data, 0, data.length);
                ScreenCastClient.this.forwardRawPacket(dat);
            }

        }

        public ConnectThread() {
        }

        @Override
        public void run() {
            super.run();
            // Count of five: this thread counts once, SendThread twice (in LatchThread.run and in
            // its own run), and ReceiveThread, KeepAliveThread and CommandProcessor once each, so
            // await can return after any five of those six count-downs. HeartbeatThread takes no
            // part.
            AbortableCountDownLatch cdl = new AbortableCountDownLatch(5);

            try {
                ScreenCastClient.this.notifyWorkStopped();
                if (ScreenCastClient.this.connectionMode == 1) {
                    this.socket = new Socket();
                    InetAddress address = InetAddress.getByName(ScreenCastClient.this.ipAddress);
                    // TCP mode uses port 11102 with a 10 s connect timeout; the 30 s read timeout
                    // makes a silent peer end ReceiveThread with a SocketTimeoutException.
                    InetSocketAddress sa = new InetSocketAddress(address, 11102);
                    this.socket.connect(sa, 10000);
                    this.socket.setSoTimeout(30000);
                    ScreenCastClient.this.sendThread = ScreenCastClient.this.new SendThread(this.socket, cdl);
                    ScreenCastClient.this.receiveThread = ScreenCastClient.this.new ReceiveThread(this.socket, cdl);
                } else if (ScreenCastClient.this.connectionMode == 2) {
                    this.localSocket = new LocalSocket();
                    LocalSocketAddress localSa = new LocalSocketAddress(ScreenCastClient.this.localSocketName);
                    this.localSocket.connect(localSa);
                    this.localSocket.setSoTimeout(30000);
                    ScreenCastClient.this.sendThread = ScreenCastClient.this.new SendThread(this.localSocket, cdl);
                    ScreenCastClient.this.receiveThread = ScreenCastClient.this.new ReceiveThread(this.localSocket, cdl);
                } else {
                    // Any other mode uses the shared CastSettings transport; data then arrives
                    // through onDataReceived rather than ReceiveThread.
                    ScreenCastClient.this.transport = CastSettings.getInstance();
                    ScreenCastClient.this.transport.addDataListener(this);
                    ScreenCastClient.this.sendThread = ScreenCastClient.this.new SendThread(cdl);
                    ScreenCastClient.this.receiveThread = ScreenCastClient.this.new ReceiveThread(cdl);
                }

                // Counted before the workers start, so from here the latch depends only on them.
                cdl.countDown();
                ScreenCastClient.this.sendThread.start();
                ScreenCastClient.this.receiveThread.start();
                ScreenCastClient.this.keepAliveThread = ScreenCastClient.this.new KeepAliveThread(cdl);
                ScreenCastClient.this.keepAliveThread.start();
                ScreenCastClient.this.commandThread = ScreenCastClient.this.new CommandProcessor(cdl);
                ScreenCastClient.this.commandThread.start();
                ScreenCastClient.this.heartbeatThread = ScreenCastClient.this.new HeartbeatThread();
                ScreenCastClient.this.heartbeatThread.start();
                cdl.await();
                ScreenCastClient.this.notifyConnected();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an unknown host, a refused connection or a timeout, tears
                // down the workers and unregisters from EventBus before notifyWorkStarted.
                ScreenCastClient.this.disconnect();
                ScreenCastClient.this.notifyWorkStarted();
            }

            if (cdl.isAborted()) {
                ScreenCastClient.this.notifyWorkStarted();
            }

        }

        @Override
        public void stopThread() {
            super.stopThread();
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (this.localSocket != null) {
                try {
                    this.localSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ScreenCastClient.this.sendThread != null) {
                ScreenCastClient.this.sendThread.stopThread();
                ScreenCastClient.this.sendThread = null;
            }

            if (ScreenCastClient.this.receiveThread != null) {
                ScreenCastClient.this.receiveThread.stopThread();
                ScreenCastClient.this.receiveThread = null;
            }

            if (ScreenCastClient.this.keepAliveThread != null) {
                ScreenCastClient.this.keepAliveThread.stopThread();
                ScreenCastClient.this.keepAliveThread = null;
            }

            if (ScreenCastClient.this.commandThread != null) {
                ScreenCastClient.this.commandThread.stopThread();
                ScreenCastClient.this.commandThread = null;
            }

            if (ScreenCastClient.this.heartbeatThread != null) {
                ScreenCastClient.this.heartbeatThread.stopThread();
                ScreenCastClient.this.heartbeatThread = null;
            }

        }
    }

    /**
     * Single consumer of incoming packets: everything parsed from the link is handled on this
     * thread, one packet at a time, in arrival order.
     */
    public class CommandProcessor extends ScreenCastClient.LatchThread {
        public LinkedBlockingQueue rawQueue = new LinkedBlockingQueue();

        public CommandProcessor(CountDownLatch readyLatch) {
            super(readyLatch);
        }

        public void enqueueRaw(RawPacket rawPacket) {
            try {
                this.rawQueue.put(rawPacket);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        /**
         * Builds a type 2 reply that echoes the request's source, target and command so the peer
         * can match it; sourceId identifies this client.
         */
        public final void sendResponse(ConnectionError connectionError, byte result, byte[] payload) {
            ResponsePacket responsePacket = new ResponsePacket();
            responsePacket.source = 4;
            responsePacket.type = 2;
            responsePacket.requestSource = connectionError.source;
            responsePacket.requestTarget = connectionError.target;
            responsePacket.result = result;
            responsePacket.sourceId = ScreenCastClient.this.localId;
            responsePacket.command = connectionError.command;
            if (payload != null) {
                System.arraycopy(payload, 0, responsePacket.payload, 0, payload.length);
            }

            ScreenCastClient.this.enqueuePacket(responsePacket);
        }

        /**
         * Handles packet type 1, requests from the peer. Only commands 0, 1 and 8 are answered;
         * the others post EventMessages or store values, and unknown commands are ignored.
         */
        public final void processRequest(ConnectionError conn) {
            new StringBuilder().append("processRequest:").append(conn);
            switch (conn.command) {
                case 0:
                    this.handleEchoRequest(conn);
                    return;
                case 1:
                    this.handleLocalRequest(conn);
                    return;
                case 2:
                    EventMessage message = new EventMessage();
                    message.type = 1;
                    EventBus.getDefault().post(message);
                    return;
                case (byte) 8:
                    this.handleForwardedRequest(conn);
                    return;
                case (byte) 18:
                    this.handleCheckRequest(conn);
                    return;
                case (byte) 24:
                    new StringBuilder().append("REQUEST_KEY_FRAME:").append(conn.toString());
                    message = new EventMessage();
                    message.type = 31;
                    EventBus.getDefault().post(message);
                    return;
                case (byte) 30:
                    // Decodes every byte of the payload array with the platform default charset,
                    // so any zero padding becomes part of the stored string.
                    String message1 = new String(conn.payload);
                    new StringBuilder().append("REQUEST_GET_BLUETOOTH_ADDRESS:").append(message1);
                    PrefUtils.setBlueToothAddress(message1);
                    EventMessage message2 = new EventMessage();
                    message2.type = 11;
                    EventBus.getDefault().post(message2);
                    return;
                case (byte) 31:
                    byte[] blueToothState = conn.payload;
                    EventMessage message3 = new EventMessage();
                    // Only payload byte 0 is kept as the state.
                    PrefUtils.setBlueToothState(blueToothState[0]);
                    message3.type = 10;
                    EventBus.getDefault().post(message3);
                    return;
                case (byte) 37:
                    message = new EventMessage();
                    message.type = 21;
                    EventBus.getDefault().post(message);
                    return;
                case (byte) 38:
                    if (conn.command != 0) {
                        new StringBuilder().append("REQUEST_UPDATE_FRAME_RATE:").append(conn.toString());
                        byte[] tmp = conn.payload;
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.type = 30;
                        // The event carries the request's payload array itself, not a copy.
                        eventMessage.data = tmp;
                        EventBus.getDefault().post(eventMessage);
                        return;
                    }

                    return;
                case (byte) 39:
                    // Requests 39 and 100 post the same event types, 29 and 20, as the matching
                    // responses in processResponse.
                    byte[] data = conn.payload;
                    EventMessage eventMessage1 = new EventMessage();
                    eventMessage1.type = 29;
                    eventMessage1.data = data;
                    EventBus.getDefault().post(eventMessage1);
                    return;
                case (byte) 100:
                    byte[] data1 = conn.payload;
                    EventMessage eventMessage2 = new EventMessage();
                    eventMessage2.type = 20;
                    eventMessage2.data = data1;
                    EventBus.getDefault().post(eventMessage2);
                    return;
                default:
                    return;
            }
        }

        /**
         * Echoes the first 8 payload bytes back with result 1; this answers the peer's command 0
         * requests, the same command KeepAliveThread sends.
         */
        public final void handleEchoRequest(ConnectionError req) {
            byte[] payload = new byte[8];
            System.arraycopy(req.payload, 0, payload, 0, 8);
            this.sendResponse(req, (byte) 1, payload);
        }

        public final void handleCheckRequest(ConnectionError req) {
            if (ByteUtil.bytes2Int32(req.payload, 0) == 1) {
                byte id = req.payload[4];
            }

        }

        /**
         * Requests 8 and 1 differ only in the isDeamon flag; the callback runs first, then the
         * result 1 reply is queued.
         */
        public final void handleForwardedRequest(ConnectionError req) {
            ScreenCastClient.this.forwardRequest(req, true);
            this.sendResponse(req, (byte) 1, (byte[]) null);
        }

        public final void handleLocalRequest(ConnectionError req) {
            ScreenCastClient.this.forwardRequest(req, false);
            this.sendResponse(req, (byte) 1, (byte[]) null);
        }

        /**
         * Handles packet type 3, notifications from the peer that are never answered. Each known
         * command becomes an EventMessage type, and unknown commands fall out of the switch.
         */
        public final void processCommand(ConnectionError command) {
            new StringBuilder().append("processCommand:").append(command);
            switch (command.command) {
                case (byte) -128:
                    // Command 128 posts type 2 only when payload byte 1 is 6; otherwise it is
                    // ignored.
                    if (command.payload[1] == 6) {
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.type = 2;
                        EventBus.getDefault().post(eventMessage);
                        return;
                    }

                    return;
                case (byte) -127:
                    EventMessage eventMessage1 = new EventMessage();
                    eventMessage1.type = 1;
                    EventBus.getDefault().post(eventMessage1);
                    return;
                case (byte) -122:
                    EventMessage eventMessage2 = new EventMessage();
                    eventMessage2.type = 6;
                    EventBus.getDefault().post(eventMessage2);
                    return;
                case (byte) -120:
                    EventMessage eventMessage3 = new EventMessage();
                    eventMessage3.type = 12;
                    EventBus.getDefault().post(eventMessage3);
                    return;
                case (byte) -19: {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 33;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
                case (byte) -18: {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 28;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
                case (byte) 96: {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 45;
                    // Payload byte 0 is boxed as a Byte in data.
                    eventMessage.data = command.payload[0];
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
                case (byte) 108: {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 108;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
                case (byte) 109: {
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 109;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
            }
        }

        /**
         * Walks the queue in insertion order, so the oldest waiter with a matching command wins.
         * The LinkedBlockingQueue iterator tolerates concurrent put and remove by waiting callers
         * without ConcurrentModificationException.
         */
        private boolean completeWaiter(ResponsePacket resp) {
            for (Object item : ScreenCastClient.this.pendingRequests) {
                PendingRequest request = (PendingRequest) item;
                if (request.request.command == resp.command) {
                    request.response = resp;
                    request.state = 2;
                    return true;
                }
            }
            return false;
        }

        /**
         * Handles packet type 2, replies to requests this client sent.
         */
        public final void processResponse(ResponsePacket resp) {
            new StringBuilder().append("processResponse:").append(resp);
            Objects.toString(resp);
            switch (resp.command) {
                // A waiting request takes the reply. Otherwise result 1 posts type 22 with data 10
                // and the raw payload. Error code 24 posts 44,
                // 23 posts 46, and any other code triggers a device status request whose reply
                // arrives in case 9.
                case 1:
                    if (this.completeWaiter(resp)) {
                        return;
                    }

                    new StringBuilder().append("requestSend response result:").append(resp.result);
                    if (resp.result != 1) {
                        byte errorCode = resp.payload[0];
                        if (errorCode == 24) {
                            EventMessage eventMessage1 = new EventMessage();
                            eventMessage1.type = 44;
                            EventBus.getDefault().post(eventMessage1);
                            return;
                        }

                        if (errorCode == 23) {
                            EventMessage resCode = new EventMessage();
                            resCode.type = 46;
                            EventBus.getDefault().post(resCode);
                            return;
                        }

                        ScreenCastClient.this.sendDeviceStatusRequest();
                    } else {
                        new StringBuilder().append("requestSend response result:").append(resp.result);
                        EventMessage resultMessage = new EventMessage();
                        resultMessage.type = 22;
                        resultMessage.data = 10;
                        resultMessage.extra = resp.payload;
                        EventBus.getDefault().post(resultMessage);
                    }

                    return;
                case (byte) 9:
                    if (this.completeWaiter(resp)) {
                        return;
                    }

                    // Unsolicited status reply, for example after sendDeviceStatusRequest. It
                    // applies the same rules as requestSend but reports through type 22: data 1
                    // when this client holds the session, 0 after asking another holder to stop,
                    // and 2 for connected state 2. Other connected values post nothing.
                    byte devType = resp.payload[1];
                    byte connected = resp.payload[2];
                    byte targetIp = resp.payload[3];
                    byte forced = resp.payload[4];
                    new StringBuilder().append("requestSend response devType:").append(devType).append(",connected:")
                            .append(connected).append(",targetIp:").append(targetIp).append(",forced:").append(forced)
                            .append(",mLocalIP").append(ScreenCastClient.this.localId);
                    if (connected == 1) {
                        if (ScreenCastClient.this.localId == targetIp) {
                            EventMessage statusType = new EventMessage();
                            statusType.type = 22;
                            statusType.data = 1;
                            EventBus.getDefault().post(statusType);
                        } else {
                            new StringBuilder().append("requestSend ctrlRequestStop:").append(targetIp);
                            ScreenCastClient.this.sendCtrlRequest((byte) 4, targetIp);
                            EventMessage stopMessage = new EventMessage();
                            stopMessage.type = 22;
                            stopMessage.data = 0;
                            EventBus.getDefault().post(stopMessage);
                        }
                    } else if (connected == 2) {
                        EventMessage eventMessage2 = new EventMessage();
                        eventMessage2.type = 22;
                        eventMessage2.data = 2;
                        EventBus.getDefault().post(eventMessage2);
                    }

                    return;
                case (byte) 39:
                    // Responses to 39 and 100 post only when result is non-zero; result 0 is
                    // dropped.
                    if (resp.result != 0) {
                        new StringBuilder().append("REQUEST_GET_RECEIVER_INFO:").append(resp.toString());
                        byte[] responseData = resp.payload;
                        EventMessage event = new EventMessage();
                        event.type = 29;
                        event.data = responseData;
                        EventBus.getDefault().post(event);
                    }

                    return;
                case (byte) 100:
                    if (resp.result != 0) {
                        byte[] responseData = resp.payload;
                        EventMessage event = new EventMessage();
                        event.type = 20;
                        event.data = responseData;
                        EventBus.getDefault().post(event);
                    }

                    return;
                // Commands 1, 9, 39 and 100 are handled by the cases above and never reach this
                // loop. Cases 1 and 9 complete a waiting request themselves; a request waiting on
                // 39 or 100 runs into its timeout.
                default:
                    // Hands the response to the request that is waiting for this command
                    Iterator iterator = ((LinkedBlockingQueue<PendingRequest>) ScreenCastClient.this.pendingRequests).iterator();
                    while (iterator.hasNext()) {
                        PendingRequest request = (PendingRequest) iterator.next();
                        if (request.request.command == resp.command) {
                            request.response = resp;
                            request.state = 2;
                            break;
                        }
                    }
            }

        }

        @Override
        public void run() {
            super.run();

            while (this.isRunning()) {
                try {
                    // take blocks until ReceiveThread or onDataReceived queues a packet.
                    RawPacket packet = (RawPacket) this.rawQueue.take();
                    new StringBuilder().append("receive data:").append(packet);
                    // Each packet taken refreshes the timestamp HeartbeatThread checks, even one
                    // that matches no handler.
                    AppConfig.lastReceiveTime = System.currentTimeMillis();
                    // Byte 2 selects the packet kind: 1 request, 2 response, 3 command; any other
                    // value is dropped.
                    byte packetType = packet.data[2];
                    ConnectionError request;
                    switch (packetType) {
                        case 1:
                            request = new ConnectionError();
                            request.parse(packet.data);
                            this.processRequest(request);
                            break;
                        case 2:
                            ResponsePacket resp = new ResponsePacket();
                            resp.parse(packet.data);
                            this.processResponse(resp);
                            break;
                        case 3:
                            request = new ConnectionError();
                            request.parse(packet.data);
                            this.processCommand(request);
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the loop re-checks isRunning and either ends or takes
                    // again.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Watches incoming traffic, independent of the readiness latch, and posts EventMessage type 3
     * while no packet has arrived for more than 10 seconds.
     */
    public class HeartbeatThread extends BaseThread {
        public HeartbeatThread() {
        }

        @Override
        public void run() {
            super.run();

            while (true) {
                // The running flag is checked once per pass, so a stop takes effect within about
                // 500 ms.
                if (this.isRunning()) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A zero timestamp means nothing has arrived yet, so the 10 s window starts
                    // now instead of firing at once.
                    if (AppConfig.lastReceiveTime == 0L) {
                        AppConfig.lastReceiveTime = System.currentTimeMillis();
                    }

                    // Once the gap exceeds 10000 ms, type 3 is posted on each 500 ms pass until a
                    // packet arrives: a last packet at 0 s gives posts at about 10.5 s, 11 s and
                    // so on.
                    if (System.currentTimeMillis() - AppConfig.lastReceiveTime <= 10000L) {
                        continue;
                    }

                    EventMessage eventMessage = new EventMessage();
                    eventMessage.type = 3;
                    EventBus.getDefault().post(eventMessage);
                    continue;
                }

                return;
            }
        }
    }

    /**
     * Queues the same command 0 request over and over so the link carries traffic: every 300 ms,
     * or every 3 s in mode 3.
     */
    public class KeepAliveThread extends ScreenCastClient.LatchThread {
        public ConnectionError keepAliveRequest;

        public KeepAliveThread(CountDownLatch readyLatch) {
            super(readyLatch);
            // The request is built once here, so its target is the localId at construction time;
            // setLocalId afterwards does not change it.
            this.buildKeepAliveRequest();
        }

        private void buildKeepAliveRequest() {
            this.keepAliveRequest = new ConnectionError();
            this.keepAliveRequest.command = 0;
            this.keepAliveRequest.flags = 1;
            this.keepAliveRequest.source = 4;
            this.keepAliveRequest.target = ScreenCastClient.this.localId;
        }

        @Override
        public void run() {
            super.run();

            try {
                while (this.isRunning()) {
                    // The same packet object is queued each time and serialised by SendThread when
                    // it is taken.
                    ScreenCastClient.this.enqueuePacket(this.keepAliveRequest);
                    if (ScreenCastClient.this.connectionMode == 3) {
                        Thread.sleep(3000L);
                        continue;
                    }

                    Thread.sleep(300L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base for the workers ConnectThread waits for: each counts the shared latch down at the start
     * of its run, after BaseThread.run.
     */
    public abstract class LatchThread extends BaseThread {
        public CountDownLatch readyLatch;

        public LatchThread(CountDownLatch readyLatch) {
            this.readyLatch = readyLatch;
        }

        @Override
        public void run() {
            super.run();
            this.readyLatch.countDown();
        }
    }

    public class ReceiveThread extends ScreenCastClient.LatchThread {
        public Socket socket;
        public LocalSocket localSocket;

        public ReceiveThread(CountDownLatch readyLatch) {
            super(readyLatch);
        }

        public ReceiveThread(Socket socket, CountDownLatch readyLatch) {
            super(readyLatch);
            this.socket = socket;
        }

        public ReceiveThread(LocalSocket localSocket, CountDownLatch readyLatch) {
            super(readyLatch);
            this.localSocket = localSocket;
        }

        @Override
        public void run() {
            // Socket modes read fixed 16-byte frames, so each packet on the stream must be exactly
            // 16 bytes. Mode 3 only sleeps here, because the transport delivers data through
            // onDataReceived.
            super.run();

            try {
                InputStream inputStream = null;
                if (ScreenCastClient.this.connectionMode == 1) {
                    inputStream = this.socket.getInputStream();
                } else if (ScreenCastClient.this.connectionMode == 2) {
                    inputStream = this.localSocket.getInputStream();
                }

                byte[] bytes = new byte[16];
                while (this.isRunning()) {
                    if (ScreenCastClient.this.connectionMode == 3) {
                        Thread.sleep(10L);
                    } else {
                        this.readFully(inputStream, bytes, 16);
                        // Frames pass through the same EncodeDecoder.encode call that SendThread
                        // applies to outgoing bytes before CommandProcessor parses them.
                        EncodeDecoder.encode(bytes, 0, 16);
                        RawPacket dat = new RawPacket(16);
                        System.arraycopy(bytes, 0, dat.data, 0, 16);
                        ScreenCastClient.this.forwardRawPacket(dat);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on any exit, whether end of stream, read timeout, a closed socket or a
            // normal stop, so type 3 is also posted when the session is stopped on purpose.
            EventMessage eventMessage = new EventMessage();
            eventMessage.type = 3;
            EventBus.getDefault().post(eventMessage);
        }

        /**
         * Throws IOException at end of stream. The debug output covers only mode 1.
         */
        public final void readFully(InputStream inputStream, byte[] buffer, int count) throws IOException {
            int offset = 0;
            while (offset < count) {
                // read may return fewer bytes than asked, so the loop continues until count bytes
                // have arrived; a return of 0 just tries again.
                int read = inputStream.read(buffer, offset, count - offset);
                if (read >= 0) {
                    offset += read;
                    continue;
                }

                if (ScreenCastClient.this.connectionMode == 1) {
                    new StringBuilder().append("read data error. isClosed:").append(this.socket.isClosed());
                    new StringBuilder().append("read data error. isConnected:").append(this.socket.isConnected());
                    new StringBuilder().append("read data error. isInputShutdown:").append(this.socket.isInputShutdown());
                    new StringBuilder().append("read data error. isOutputShutdown:").append(this.socket.isOutputShutdown());
                }
                throw new IOException("end of stream");
            }

        }
    }

    /**
     * Serialises queued packets, encodes them and writes them to the socket or hands them to the
     * transport, in queue order from a single thread.
     */
    public class SendThread extends ScreenCastClient.LatchThread {
        public Socket socket;
        public LocalSocket localSocket;
        /**
         * Unbounded, so enqueue never blocks and a stalled link lets packets pile up.
         */
        public LinkedBlockingQueue outgoingQueue = new LinkedBlockingQueue();

        public SendThread(CountDownLatch readyLatch) {
            super(readyLatch);
        }

        public SendThread(Socket socket, CountDownLatch readyLatch) {
            super(readyLatch);
            this.socket = socket;
        }

        public SendThread(LocalSocket localSocket, CountDownLatch latch) {
            super(latch);
            this.localSocket = localSocket;
        }

        public void enqueue(BasePacket packet) {
            try {
                this.outgoingQueue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {
            super.run();
            // Second count-down of the shared latch for this thread, after the one in
            // LatchThread.run.
            this.readyLatch.countDown();

            try {
                // Stays null in mode 3, where the transport is used in its place.
                OutputStream outputStream = null;
                if (ScreenCastClient.this.connectionMode == 1) {
                    outputStream = this.socket.getOutputStream();
                } else if (ScreenCastClient.this.connectionMode == 2) {
                    outputStream = this.localSocket.getOutputStream();
                }

                while (this.isRunning()) {
                    BasePacket packet = (BasePacket) this.outgoingQueue.take();
                    byte[] bytes = packet.toBytes();
                    EncodeDecoder.encode(bytes, 0, bytes.length);
                    if (ScreenCastClient.this.connectionMode == 3) {
                        // The transport takes an array of buffers; each packet goes as a
                        // one-element array.
                        ScreenCastClient.this.transport.sendData(new byte[][]{bytes});
                    } else {
                        outputStream.write(bytes);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Posted after a write failure, an interrupt or a normal stop; packets still in the
            // queue are not sent.
            EventMessage eventMessage = new EventMessage();
            eventMessage.type = 3;
            EventBus.getDefault().post(eventMessage);
        }
    }
}
