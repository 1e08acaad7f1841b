package com.rennovex.andisplay.android.net;

import unnamed.ThumbnailItem;

/**
 * Eager singleton that owns one NetClient and one CommandHandler; the handler is reused for every
 * connection.
 */
public class ConnectionManager {

    private NetClient netClient;

    private String serverIp;

    private int serverPort;

    private CommandHandler mCommandHandler;

    private ConnectionManager() {
        // The same handler is given to ClientInitializer, so requests go out on whichever channel
        // is active and are dropped when none is.
        mCommandHandler = new CommandHandler();
        netClient = new NetClient(new ClientInitializer(mCommandHandler));
    }

    private static ConnectionManager sInstance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return sInstance;
    }

    public void connect(String host, int port, IConnectListener listener) {
        this.netClient.connect(host, port, listener);
    }

    public boolean isConnected() {
        return netClient != null && netClient.isConnected();
    }

    public void requestAppDataInfo() {
        mCommandHandler.requestAppDataInfo();
    }

    public void requestOpenApp(ThumbnailItem item) {
        // item.path holds the package name, filled from AppItem.pkgName.
        mCommandHandler.requestOpenApp(item.path);
    }

    public void sendControlEventCmd(int type) {
        mCommandHandler.sendControlEventCmd(type);
    }

    public void sendDeleteSurroudingText(int before, int after) {
        mCommandHandler.sendDeleteSurroudingText(before, after);
    }

    public void sendMouseControlEventCmd(int x, int y, int action) {
        mCommandHandler.sendMouseControlEventCmd(x, y, action);
    }

    public void sendTextToFocus(String text) {
        mCommandHandler.requestSendTextToFocus(text);
    }

    public void setRemoteCallback(IRemoteCallback callback) {
        mCommandHandler.setRemoteCallback(callback);
    }

    public void stopConnection() {
        netClient.stopConnection();
    }
}
