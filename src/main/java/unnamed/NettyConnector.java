/*
 * Opens one client TCP connection at a time with Netty, running each attempt on its own thread and
 * reporting progress to a listener. connect puts a new number from a shared sequence into
 * connectId, tears down any previous future and channel, then starts a ConnectThread carrying that
 * id. disconnect sets connectId to -1 so no running attempt matches it. Each thread checks
 * isCurrent at several points, so a superseded attempt cancels or closes what it produced instead
 * of storing it. The lock guards the shared event loop group, the pending future and the channel.
 */
package unnamed;

import com.rennovex.andisplay.android.net.ClientInitializer;
import com.rennovex.andisplay.android.net.IConnectListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.atomic.AtomicInteger;

public class NettyConnector {

    /**
     * Guards eventLoopGroup, channel and connectFuture; it is held only around reads and swaps of
     * those fields.
     */
    public final Object lock = new Object();

    public EventLoopGroup eventLoopGroup;
    public Channel channel;
    public ChannelFuture connectFuture;

    public final ClientInitializer handler;

    /**
     * Id of the latest requested attempt, or -1 after disconnect; volatile so connect threads see
     * changes without taking the lock.
     */
    public volatile int connectId;
    public final AtomicInteger connectSeq = new AtomicInteger();

    public NettyConnector(ClientInitializer handler) {
        this.handler = handler;
    }

    public final void closeConnection() {
        ChannelFuture cf;
        Channel c;
        synchronized (lock) {
            // Fields are swapped out under the lock, then cancelled and closed outside it, and
            // exceptions are ignored so teardown always continues to the channel.
            cf = connectFuture;
            connectFuture = null;
            c = channel;
            channel = null;
        }
        if (cf != null && !cf.isDone()) {
            try {
                cf.cancel(true);
            } catch (Exception e1) {
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public void connect(String host, int port, IConnectListener l) {
        // The id is published before the old connection is closed, so an attempt still in progress
        // fails isCurrent. Example: calls yield ids 1 then 2, and thread 1 finishing later sees
        // connectId 2 and closes its channel.
        int id = connectId = connectSeq.incrementAndGet();

        closeConnection();

        new ConnectThread(host, port, l, id).start();
    }

    public void disconnect() {
        connectId = -1;

        closeConnection();
    }

    // Sub classes
    public class ConnectThread extends Thread {

        public final String host;
        public final int port;
        public final IConnectListener listener;
        public final int id;

        public ConnectThread(String host, int port, IConnectListener l, int id) {
            this.host = host;
            this.port = port;
            this.listener = l;
            this.id = id;
        }

        public final void notifyStarted()
        {
            IConnectListener l = listener;
            if (l != null) {
                l.onConnectStarted();
            }
        }

        public final void notifyFailed(int errCode) {

            IConnectListener l = listener;
            if (l != null) {
                l.onConnectFailed(errCode);
            }
        }

        public final void notifySuccess() {
            IConnectListener l = listener;
            if (l != null) {
                l.onConnectSuccess();
            }
        }

        /**
         * Whether this attempt is still the latest requested connection.
         */
        public final boolean isCurrent() {
            return id == connectId;
        }

        @Override
        public void run() {
            super.run();

            // A newer connect or disconnect before this thread ran means nothing is reported at
            // all.
            if (!isCurrent()) {
                return;
            }

            notifyStarted();

            // run in thread
            EventLoopGroup g;
            // The group is created lazily with one thread and reused by every later attempt;
            // closeConnection does not shut it down.
            synchronized (lock) {
                if (eventLoopGroup == null) {
                    eventLoopGroup = new NioEventLoopGroup(1);
                }
                g = eventLoopGroup;
            }

            final Bootstrap b = new Bootstrap();

            b.group(g)
                    .channel(NioSocketChannel.class)
                    .handler(handler)
                    .option(ChannelOption.TCP_NODELAY, Boolean.TRUE);

            final ChannelFutureListener l = new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    // Late completions from superseded attempts are dropped; a failed connect
                    // reports code -1.
                    if (!isCurrent()) {
                        return;
                    }

                    if (future.isSuccess()) {
                        notifySuccess();
                    } else {
                        notifyFailed(-1);
                    }
                }
            };

            ChannelFuture future = null;
            try {
                future = b.connect(host, port);
            } catch (Exception e) {
                e.printStackTrace();
                // -3 marks an exception thrown while starting the connect.
                notifyFailed(-3);
                return;
            }

            // Because this check and store share the lock with closeConnection, either
            // closeConnection sees this future and cancels it, or this thread sees the newer id
            // and cancels it itself.
            synchronized (lock) {
                if (!isCurrent()) {
                    future.cancel(true);
                    return;
                }
                connectFuture = future;
            }

            future.addListener(l);

            try {
                // Blocks until the connect completes; failures are reported by the listener, so
                // this path just returns.
                future.await();
                if (!future.isSuccess()) {
                    return;
                }

                if (!isCurrent()) {
                    if (future.channel() != null)
                        future.channel().close();
                    return;
                }

                // Re-checked under the lock so a channel from an attempt superseded after the
                // previous check is closed rather than stored.
                synchronized (lock) {
                    if (isCurrent()) {
                        channel = future.channel();
                        return;
                    }
                }
                future.channel().close();

            } catch (InterruptedException e) {
                // -2 means the wait was interrupted; only the current attempt reports it.
                e.printStackTrace();
                if (isCurrent()) {
                    notifyFailed(-2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (isCurrent()) {
                    notifyFailed(-3);
                }
            }
        }
    }
}
