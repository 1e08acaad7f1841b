package unnamed;

import com.rennovex.andisplay.android.net.CommandEncoder;
import com.rennovex.quickshare.phone.controller.netty.DataHandlerAdapter;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * Pipeline of the play-control client channel: idle events for the heartbeat, frames cut at their
 * 4-byte big-endian length, and the DataHandlerAdapter.
 */
public class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

    private final DataHandlerAdapter handler;

    public ClientChannelInitializer(DataHandlerAdapter handler) {
        this.handler = handler;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // Idle events after 25 s without a read, 15 s without a write or 10 s with neither; the
        // handler answers the last kind with a heartbeat.
        pipeline.addLast("ping", new IdleStateHandler(25, 15, 10, TimeUnit.SECONDS));
        // Strips the length prefix; frames over 1 MiB are rejected.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(1024 * 1024, 0, 4, 0, 4));
        // Prefixes java.nio.ByteBuffer messages with their length. The handler and the screens
        // write ByteBufs that already carry the prefix, and those pass through unchanged.
        pipeline.addLast(new CommandEncoder());
        pipeline.addLast(handler);
    }
}
