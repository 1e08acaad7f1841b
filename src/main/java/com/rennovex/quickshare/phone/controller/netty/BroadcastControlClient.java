/*
 * Wraps a Netty TCP client that connects to a configured host and port and routes all transfer and
 * control commands to a single DataHandlerAdapter created in client role. startClient runs the
 * whole connection lifetime on a background thread: it connects, stores the channel, blocks until
 * the channel closes, then shuts down the event loop group. stopClient closes the stored channel,
 * which ends that wait. Status and error messages go out through the shared NettyMessageNotifier
 * singleton, whose Android Handler is set by registerHandler.
 */
package com.rennovex.quickshare.phone.controller.netty;

import android.os.Handler;
import android.util.Log;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ClientChannelInitializer;
import unnamed.HeartBeatListener;
import unnamed.NettyMessageNotifier;

/**
 * Netty 播控客户端，连接远端并通过 DataHandlerAdapter 收发数据
 */
public class BroadcastControlClient {

	public static final String TAG = "NettyClient";

	public String host;
	public int    port;

	/**
	 * Null until startClient connects, and set back to null by stopClient; it is written and read
	 * from executor threads rather than the caller's thread.
	 */
	public Channel channel;

	public DataHandlerAdapter handler;

	public BroadcastControlClient(String host, int port) {
		this.host = host;
		this.port = port;
		// The adapter exists from construction, so the send, cancel and continue methods can be
		// called before startClient, but they only reach the adapter and do not wait for a
		// connection.
		handler = new DataHandlerAdapter(DataHandlerAdapter.NetworkRole.CLIENT);
	}

	public void addHeartBeatListener(HeartBeatListener heartBeatListener) {
		if (handler != null) {
			handler.addHeartBeatListener(heartBeatListener);
		}
	}

	/**
	 * 取消音频上传
	 *
	 * @throws IOException
	 */
	public void cancelAudioUpload() throws IOException {
		handler.cancelUploadFileAudio();
	}

	/**
	 * 取消图片上传
	 *
	 * @throws IOException
	 */
	public void cancelPhotoUpload() throws IOException {
		handler.cancelUploadFilePhoto();
	}

	/**
	 * 取消视频上传
	 *
	 * @throws IOException
	 */
	public void cancelVideoUpload() throws IOException {
		handler.cancelUploadFileVideo();
	}

	/**
	 * 继续传输音频
	 *
	 * @throws IOException
	 */
	public void continueAudioUpload() throws IOException {
		handler.continueUploadFileAudio();
	}

	/**
	 * 继续传输图片
	 *
	 * @throws IOException
	 */
	public void continuePhotoUpload() throws IOException {
		handler.continueUploadFilePhoto();
	}

	/**
	 * 继续传输视频
	 *
	 * @throws IOException
	 */
	public void continueVideoUpload() throws IOException {
		handler.continueUploadFileVideo();
	}

	/**
	 * 删除图片文件
	 *
	 * @param fileNameList 图片文件集合
	 * @throws IOException
	 */
	public void deletePhotos(List<File> fileNameList) throws IOException {
		handler.deletePhotoFileList(fileNameList);
	}

	/**
	 * 发送音频文件
	 *
	 * @param file 音频文件
	 * @throws IOException
	 */
	public void sendAudio(File file) throws IOException {
		handler.sendAudioFile(file);
	}

	/**
	 * 发送图片文件
	 *
	 * @param file 图片文件
	 * @throws IOException
	 */
	public void sendPhoto(File file) throws IOException {
		handler.sendPhotoFile(file);
	}

	/**
	 * 发送视频文件
	 *
	 * @throws IOException
	 */
	public void sendVideo(File file) throws IOException {
		handler.sendVideoFile(file);
	}

	/**
	 * Hands the bytes to the adapter; the returned value is false in every case and does not
	 * report delivery.
	 */
	public boolean send(byte[] data) {
		handler.sendData(data);
		return false;
	}

	/**
	 * Sets the Handler on the process-wide notifier singleton, so it replaces any Handler set
	 * earlier by other code.
	 */
	public void registerHandler(Handler handler) {
		NettyMessageNotifier.getInstance().setHandler(handler);
	}

	public void startClient() {
		// A new single-thread executor per call; submit followed by shutdown lets this one task
		// finish and then lets the thread end.
		ExecutorService service = Executors.newSingleThreadScheduledExecutor();
		Runnable command = new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "启动客户端");
				NioEventLoopGroup group = new NioEventLoopGroup();
				try {
					ClientChannelInitializer initializer = new ClientChannelInitializer(handler);
					Bootstrap bootstrap = new Bootstrap();
					bootstrap.group(group).channel(NioSocketChannel.class)
									.remoteAddress(new InetSocketAddress(getHost(BroadcastControlClient.this), getPort(BroadcastControlClient.this))).handler(initializer)
									.option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true);
					// sync blocks until the connect attempt completes and rethrows its failure,
					// which lands in the catch below and is reported with code 200.
					ChannelFuture future = bootstrap.connect().sync();
					setChannel(BroadcastControlClient.this, future.channel());
					// The future has already completed after sync, so Netty notifies this listener
					// straight away; a successful connect sends code 203.
					future.addListener(new GenericFutureListener<Future<? super Void>>() {
						@Override
						public void operationComplete(Future<? super Void> future) {
							if (future.isSuccess()) {
								Log.w(TAG, "客户端播控连接成功");
								NettyMessageNotifier.getInstance().sendMessage(203, "客户端播控连接成功");
							} else {
								Log.w(TAG, "客户端播控连接失败");
								NettyMessageNotifier.getInstance().sendMessage(204, "客户端播控连接失败");
							}
						}
					});
					// Keeps this thread blocked for the life of the connection; it returns once
					// the channel is closed, for example by stopClient, and code 206 is then sent.
					future.channel().closeFuture().sync();
					Log.w(TAG, "客户端播控关闭成功");
					NettyMessageNotifier.getInstance().sendMessage(206, "客户端播控关闭成功");
				} catch (Exception e) {
					e.printStackTrace();
					NettyMessageNotifier.getInstance().sendMessage(200, "客户端播控异常：" + e.getMessage());
				} finally {
					try {
						// Runs whether the connect succeeded or failed, so the event loop threads
						// are released on every exit path.
						group.shutdownGracefully().sync();
					} catch (InterruptedException e) {
						e.printStackTrace();
						NettyMessageNotifier.getInstance().sendMessage(200, "客户端播控异常：" + e.getMessage());
					}
				}
			}
		};
		service.submit(command);
		service.shutdown();
	}

	/**
	 * Closes the channel from a separate short-lived thread; the channel reference is cleared so a
	 * second call finds null and does nothing.
	 */
	public void stopClient() {
		ExecutorService service = Executors.newSingleThreadScheduledExecutor();
		Runnable command = new Runnable() {
			@Override
			public void run() {
				if (getChannel(BroadcastControlClient.this) != null) {
					getChannel(BroadcastControlClient.this).close();
					setChannel(BroadcastControlClient.this, null);
				}
			}
		};
		service.submit(command);
		service.shutdown();
	}

	/**
	 * Static accessors used by the anonymous Runnables to reach this instance's fields.
	 */
	public static String getHost(BroadcastControlClient client) {
		return client.host;
	}

	public static int getPort(BroadcastControlClient client) {
		return client.port;
	}

	public static void setChannel(BroadcastControlClient client, Channel channel) {
		client.channel = channel;
	}

	public static Channel getChannel(BroadcastControlClient client) {
		return client.channel;
	}

	public static DataHandlerAdapter getHandler(BroadcastControlClient client) {
		return client.handler;
	}
}
