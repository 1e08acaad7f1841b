package com.rennovex.andisplay.android.net;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class ClientInitializer extends ChannelInitializer<SocketChannel> {

    private CommandHandler commandHandler;

    public ClientInitializer(CommandHandler commandHandler) {
        super();
        this.commandHandler = commandHandler;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // Idle events fire after 25 s with no read, 15 s with no write, or 10 s with neither, and
        // go to later handlers.
        pipeline.addLast("ping", new IdleStateHandler(25, 15, 10, TimeUnit.SECONDS));
        // The 4-byte length prefix counts only the body and is stripped before CommandHandler sees
        // the frame; bodies over 1 MiB are rejected.
        pipeline.addLast(new LengthFieldBasedFrameDecoder(1024*1024,0,4, 0, 4));
        pipeline.addLast(new CommandEncoder());
        // Added last so its context writes pass outward through CommandEncoder, which adds the
        // length prefix.
        pipeline.addLast(commandHandler);
    }
}
