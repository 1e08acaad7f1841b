/*
 * Opens one Netty TCP client connection on a background thread and reports its progress to an
 * IConnectListener. connect starts a ConnectThread, which builds a Bootstrap and a fresh NIO event
 * loop group, publishes that group in workerGroup, then waits for the connect to finish and keeps
 * the channel in clientChannel on success. workerGroup and clientChannel are shared between that
 * thread and callers of isConnected and stopConnection, and every access to them is guarded by the
 * NetClient monitor. A connect thread only stores its channel while workerGroup still holds its
 * own group; if stopConnection or a later connect has replaced the group, it closes the channel
 * instead.
 */
package com.rennovex.andisplay.android.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NetClient {

    private EventLoopGroup workerGroup;
    private Bootstrap bootstrap;
    private Channel clientChannel;

    private ClientInitializer clientInitializer;
    private ChannelFutureListener channelFutureListener = null;

    public NetClient(ClientInitializer initializer) {
        clientInitializer = initializer;
    }

    /**
     * Returns at once. Each call starts a separate thread with its own event loop group, and the
     * listener callbacks arrive on threads other than the caller's.
     */
    public void connect(String ip, int port, IConnectListener listener) {
        new ConnectThread(ip, port, listener).start();
    }

    public synchronized boolean isConnected() {
        return clientChannel != null && clientChannel.isActive();
    }

    /**
     * Nulling workerGroup here makes a connect thread that is still waiting close its channel when
     * the attempt completes, rather than storing it.
     */
    public synchronized void stopConnection() {
        if (clientChannel != null) {
            clientChannel.close();
            clientChannel = null;
        }

        if (workerGroup != null) {
            workerGroup.shutdownGracefully();
            workerGroup = null;
        }
    }

    public class ConnectThread extends Thread {

        private String serverIP;
        private int serverPort;

        private IConnectListener connectListener;

        public ConnectThread(String ip, int port, IConnectListener listener) {
            serverIP = ip;
            serverPort = port;
            connectListener = listener;
        }

        private void fireOnConnectFailed(int errorCode) {
            if (connectListener != null) connectListener.onConnectFailed(errorCode);
        }

        private void fireOnConnectStarted() {
            if (connectListener != null) connectListener.onConnectStarted();
        }


        private void fireOnConnectSuccess() {
            if (connectListener != null) connectListener.onConnectSuccess();
        }

        /**
         * Clears workerGroup only while it still refers to this attempt's group, so a newer
         * connect's group stays registered. Shutdown runs outside the lock.
         */
        private void releaseGroup(EventLoopGroup group) {
            synchronized (NetClient.this) {
                if (workerGroup == group) workerGroup = null;
            }
            group.shutdownGracefully();
        }

        @Override
        public void run() {
            super.run();

            fireOnConnectStarted();

            bootstrap = new Bootstrap();
            EventLoopGroup group = new NioEventLoopGroup();
            synchronized (NetClient.this) {
                workerGroup = group;
            }

            bootstrap.group(group).channel(NioSocketChannel.class).
                    handler(clientInitializer).option(ChannelOption.TCP_NODELAY, true);
            // Fires for the connect future alone: success reports onConnectSuccess, any failure
            // reports -1. An exception thrown by connect itself never reaches this listener.
            channelFutureListener = new ChannelFutureListener() {

                @Override
                public void operationComplete(ChannelFuture future) {
                    if (future.isSuccess()) {
                        fireOnConnectSuccess();
                    } else {
                        fireOnConnectFailed(-1);
                    }
                }
            };
            // await() blocks this thread until the attempt ends, so a failed connect reaches the
            // listener (-1) only; no address (an offline box's PIN) throws at connect and reaches
            // the catch below (-3) alone. -2 means this thread was interrupted while waiting.
            try {
                ChannelFuture channelFuture = bootstrap.connect(serverIP, serverPort);
                channelFuture.addListener(channelFutureListener);
                ChannelFuture future = channelFuture.await();
                if (!future.isSuccess()) {
                    releaseGroup(group);
                    return;
                }
                // Stores the channel only if no stop or newer connect has swapped the group.
                // Otherwise the channel is closed, so no connection is left open.
                synchronized (NetClient.this) {
                    if (workerGroup == group) {
                        clientChannel = future.channel();
                    } else {
                        future.channel().close();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                releaseGroup(group);
                fireOnConnectFailed(-2);
            } catch (Exception e) {
                e.printStackTrace();
                releaseGroup(group);
                fireOnConnectFailed(-3);
            }
        }
    }//end of inner thread class
}
