package com.rennovex.andisplay.android.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

public class CommandEncoder extends MessageToByteEncoder<ByteBuffer> {

    @Override
    public void encode(ChannelHandlerContext ctx, ByteBuffer in, ByteBuf out) {
        // Writes the remaining bytes behind a 4-byte length, matching ClientInitializer's decoder;
        // a 10-byte body becomes 14 bytes.
        int len = in.limit() - in.position();
        out.writeInt(len);
        out.writeBytes(in);
    }
}
