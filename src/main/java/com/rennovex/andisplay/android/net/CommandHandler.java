package com.rennovex.andisplay.android.net;

import org.greenrobot.eventbus.EventBus;
import com.rennovex.andisplay.android.events.CommandEvent;
import android.graphics.BitmapFactory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppItem;
import unnamed.AppsInfo;
import unnamed.AppsInfoData;
import unnamed.CommandMessage;
import unnamed.ControlEventRequest;
import unnamed.DeleteTextRequest;
import unnamed.MouseEventRequest;
import unnamed.OpenAppRequest;
import com.google.flatbuffers.FlatBufferBuilder;
import unnamed.PingData;
import unnamed.RequestCommand;
import unnamed.ResponseStatus;
import unnamed.SendTextRequest;
import unnamed.ThumbnailItem;

/**
 * One instance is shared by every channel ConnectionManager's client opens, so each new connection
 * overwrites channelHandlerContext.
 */
@ChannelHandler.Sharable
public class CommandHandler extends SimpleChannelInboundHandler<ByteBuf> {

    private IRemoteCallback mRemoteCallback;

    /**
     * Set on activation and cleared on inactivation; sends made while it is null are dropped.
     */
    private ChannelHandlerContext channelHandlerContext;

    private long mReceiveDataTimestamp;

    private PingThread mPingThread;

    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channelHandlerContext = ctx;
        // A new connection starts its own ping reply timing.
        mReceiveDataTimestamp = 0;

        // Each activation starts a new PingThread; channelInactive stops it.
        startPingThread();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        CommandEvent e = new CommandEvent();
        e.type = CommandEvent.COMMAND_KEYCONTROL_SOCKET_DISCONNECTED;
        EventBus.getDefault().post(e);
        // The ping thread may still attempt one send; it finds a null context and is dropped.
        stopPingThread();
        channelHandlerContext = null;
    }

    private void fireOnReceiveAppsInfo(AppsInfo info) {
        if (mRemoteCallback != null) mRemoteCallback.onReceiveAppsInfo(info);
    }

    private void startPingThread() {
        mPingThread = new PingThread();
        mPingThread.start();
    }

    private void stopPingThread() {
        if (mPingThread != null) {
            mPingThread.stopThread();
            mPingThread = null;
        }
    }

    public void requestAppDataInfo() {
        // Nested objects and strings are ended before each enclosing start call; keep that order
        // when adding fields. Request data type 11 is answered by response data type 12.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        AppsInfoData.startRequest(builder);
        int requestAppsInfo = AppsInfoData.endRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, requestAppsInfo, (byte) 11);
    }

    public void requestOpenApp(String pkgName) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        int apkName = builder.createString(pkgName);
        OpenAppRequest.startOpenAppRequest(builder);
        OpenAppRequest.addPackageName(builder, apkName);
        int requestOpenApp = OpenAppRequest.endOpenAppRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, requestOpenApp, (byte) 3);
    }

    public void requestSendTextToFocus(String text) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        int sendtext = builder.createString(text);
        SendTextRequest.startSendTextRequest(builder);
        SendTextRequest.addText(builder, sendtext);
        int requestSendTextRequest = SendTextRequest.endSendTextRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, requestSendTextRequest, (byte) 26);
    }

    private void processFailedResponse(int errCode, CommandMessage response) {
        switch (response.dataType()) {
        }
    }

    /**
     * Everything is copied out of appInfoData here, because its bytes live in the inbound buffer
     * that is released once messageReceived returns.
     */
    private void processGetAppsInfoResponse(ChannelHandlerContext ctx, AppsInfoData appInfoData) {
        AppsInfo appInfos = new AppsInfo();
        ArrayList<ThumbnailItem> thumbnailItems = new ArrayList<>();
        int appsLen = appInfoData.appsLength();
        for (int i = 0; i < appsLen; i++) {
            AppItem appItemT = appInfoData.apps(i);
            ThumbnailItem thumbnailItem = new ThumbnailItem();
            thumbnailItem.name = appItemT.appName();
            thumbnailItem.path = appItemT.pkgName();
            thumbnailItem.type= appItemT.version();
            int iconLen = appItemT.iconLength();
            byte[] iconData = new byte[iconLen];
            for (int j = 0; j < appItemT.iconLength(); j++) {
                iconData[j] = appItemT.icon(j);
            }
            // decodeByteArray returns null for empty or undecodable icon bytes, so thumbnail can
            // be null.
            thumbnailItem.thumbnail = BitmapFactory.decodeByteArray(iconData, 0, iconLen);
            thumbnailItems.add(thumbnailItem);
        }
        appInfos.apps = thumbnailItems;
        fireOnReceiveAppsInfo(appInfos);
    }

    private void processPingResponse(ChannelHandlerContext ctx, CommandMessage response) {
        if (mReceiveDataTimestamp == 0)  {
            mReceiveDataTimestamp = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - mReceiveDataTimestamp > 10000) {
            CommandEvent e = new CommandEvent();
            e.type = CommandEvent.COMMAND_KEYCONTROL_SOCKET_DISCONNECTED;
            EventBus.getDefault().post(e);
        }
        mReceiveDataTimestamp = System.currentTimeMillis();
    }

    /**
     * Status 1 means success; of successful replies only data types 12 and 20 are handled, and the
     * rest are ignored.
     */
    private void processResponse(ChannelHandlerContext ctx, CommandMessage response) {
        ResponseStatus status = new ResponseStatus();
        response.cmd(status);
        byte result = status.statusCode();
        switch (result) {
            // success
            case 1:
                byte type = response.dataType();
                switch (type) {
                    // apps info
                    case 12:
                        AppsInfoData info = new AppsInfoData();
                        response.data(info);
                        processGetAppsInfoResponse(ctx, info);
                    break;
                    // ping
                    case 20:
                        processPingResponse(ctx, response);
                        break;
                }
                break;
            default:
                processFailedResponse(result, response);
                break;
        }
    }

    private void processCommand(ChannelHandlerContext ctx, CommandMessage response) {
        byte type = response.dataType();
        switch (type) {

        }
    }

    /**
     * msg is released when this returns and nioBuffer shares its memory, so response must not be
     * kept past this call.
     */
    @Override
    public void messageReceived(ChannelHandlerContext ctx, ByteBuf msg) {
        CommandMessage response = CommandMessage.parse(msg.nioBuffer());

        // Type 2 answers one of our requests, type 3 is a command from the peer; any other type is
        // dropped.
        byte cmdType = response.cmdType();
        switch (cmdType) {
            // response
            case 2:
                processResponse(ctx, response);
                break;
            // command
            case 3:
                processCommand(ctx, response);
                break;
        }
    }

    private void sendData(ByteBuffer data) {
        ChannelHandlerContext ctx = channelHandlerContext;
        if (ctx != null) {
            ctx.writeAndFlush(data);
        }
    }

    public void setRemoteCallback(IRemoteCallback callback) {
        mRemoteCallback = callback;
    }

    public void sendControlEventCmd(int event) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        ControlEventRequest.startControlEventRequest(builder);
        ControlEventRequest.addEvent(builder, event);
        int controlEventRequest = ControlEventRequest.endControlEventRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, controlEventRequest, (byte) 5);
    }

    /**
     * Coordinates and action are sent as given, with no scaling here.
     */
    public void sendMouseControlEventCmd(int x, int y, int action) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        MouseEventRequest.startMouseEventRequest(builder);
        MouseEventRequest.addX(builder, x);
        MouseEventRequest.addY(builder, y);
        MouseEventRequest.addAction(builder, action);
        int mouseEventRequest = MouseEventRequest.endMouseEventRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, mouseEventRequest, (byte) 7);
    }

    public void sendDeleteSurroudingText(int before, int after) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        DeleteTextRequest.startDeleteTextRequest(builder);
        DeleteTextRequest.addBefore(builder, before);
        DeleteTextRequest.addAfter(builder, after);
        int deleteTextRequest = DeleteTextRequest.endDeleteTextRequest(builder);
        int sourceId = builder.createString(AppConfig.getInstance().getDeviceId());
        RequestCommand.startRequestCmd(builder);
        RequestCommand.addSource(builder, sourceId);
        int requestCommand = RequestCommand.endRequestCmd(builder);
        sendRequest(builder, requestCommand, deleteTextRequest, (byte) 30);
    }

    /**
     * Every outgoing request is cmdType 1. requestCommand and requestData must be offsets from
     * this same builder, ended before CommandMessage.start.
     */
    private void sendRequest(FlatBufferBuilder builder, int requestCommand, int requestData, byte requestType) {
        CommandMessage.start(builder);
        CommandMessage.addCmd(builder, requestCommand);
        CommandMessage.addCmdType(builder, (byte) 1);
        CommandMessage.addDataType(builder, requestType);
        CommandMessage.addData(builder, requestData);
        builder.finish(CommandMessage.end(builder));
        ByteBuffer responseBuffer = builder.dataBuffer();
        sendData(responseBuffer);
    }

    /**
     * Sends a ping immediately, then one every PING_INTERVAL ms until stopThread is called.
     */
    public class PingThread extends Thread {

        private Thread mCurrentThread;

        private static final int PING_INTERVAL = 5000;

        private volatile boolean mRunning = true;

        private PingThread() {}

        /**
         * Ping requests use data type 19 and, unlike sendRequest, carry no source id.
         */
        private void sendPingCommand() {
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            PingData.startRequestPingData(builder);
            int pingRequest = PingData.endRequestPingData(builder);
            RequestCommand.startRequestCmd(builder);
            int requestCommand = RequestCommand.endRequestCmd(builder);
            CommandMessage.start(builder);
            CommandMessage.addCmdType(builder, (byte) 1);
            CommandMessage.addCmd(builder, requestCommand);
            CommandMessage.addData(builder, pingRequest);
            CommandMessage.addDataType(builder, (byte) 19);
            builder.finish(CommandMessage.end(builder));
            ByteBuffer playLoad = builder.dataBuffer();
            sendData(playLoad);
        }

        @Override
        public void run() {
            super.run();
            mCurrentThread = currentThread();
            // interrupted() clears the interrupt flag; an interrupt during sleep is caught below
            // and the loop then ends through mRunning.
            while (mRunning && !interrupted()) {
                sendPingCommand();
                try {
                    Thread.sleep(PING_INTERVAL);
                } catch (InterruptedException e) {

                }
            }
            mRunning = false;
            mCurrentThread = null;
        }

        /**
         * mRunning is cleared before the interrupt so the woken loop sees it and exits.
         */
        public void stopThread() {
            mRunning = false;
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
                mCurrentThread = null;
            }
        }
    }
}
