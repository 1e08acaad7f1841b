/*
 * Runs one side of a Netty connection to a receiving device. It decodes incoming FlatBuffers
 * frames, turns each recognised command into model objects, stores them in static
 * DisplayApplication fields and posts them through EventDispatcher. It also sends files in chunks:
 * sendVideoFile, sendAudioFile or sendPhotoFile opens the file and sends the first chunk, and each
 * later chunk goes out from channelRead when the receiver's response carries the next file offset.
 * channelRead and the public send, continue and cancel methods share the transfer state in
 * instance fields, so a new send call replaces the state of any upload under way. Every outgoing
 * frame gets a four-byte big-endian length in front, and an all-idle event sends a heartbeat frame
 * once a listener is set.
 */
package com.rennovex.quickshare.phone.controller.netty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import com.google.flatbuffers.FlatBufferBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.concurrent.Future;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.HeartBeatListener;
import unnamed.DeletePlaylistResponse;
import unnamed.AudioUploadResponse;
import unnamed.ScreenStateResponse;
import unnamed.PhotoUploadResponse;
import unnamed.ProjectionStateResponse;
import unnamed.VideoUploadResponse;
import unnamed.ModeResponse;
import unnamed.PlayItemTable;
import unnamed.LoopModeResponse;
import unnamed.PlaybackStatus;
import unnamed.ItemTable;
import unnamed.FrameCodec;
import unnamed.StorageInfo;
import unnamed.PlaylistItem;
import unnamed.VideoItem2;
import unnamed.FileInfoTable;
import unnamed.AudioItem;
import unnamed.AudioItemWriter;
import unnamed.SettingsTable;
import unnamed.PhotoItem;
import unnamed.PhotoItemWriter;
import unnamed.PlaylistInfoList;
import unnamed.FileList;
import unnamed.CustomPlayListInfo;
import unnamed.EntryTable;
import unnamed.PlaylistItemList;
import unnamed.AudioListResponse;
import unnamed.PhotoListResponse;
import unnamed.DigestUtil;
import unnamed.AudioUploadTable;
import unnamed.PhotoUploadTable;
import unnamed.VideoUploadTable;
import unnamed.EventDispatcher;
import unnamed.PlaylistUpdateResult;
import unnamed.CreatePlaylistResponse;
import unnamed.UpdatePlaylistResponse;
import unnamed.BoxStateResponse;
import unnamed.BoxPlaylistItemListResponse;
import unnamed.HeartbeatMessage;
import unnamed.StorageStateResponse;
import unnamed.MediaPlayerStateResponse;

/**
 * 处理与接收端之间的数据收发、文件分片上传以及空闲时的心跳发送
 */
@ChannelHandler.Sharable
public class DataHandlerAdapter extends ChannelHandlerAdapter {
    /**
     * Fixed at construction. channelActive posts a connection event only in the SERVER role, and
     * channelInactive picks its disconnect event and message by role.
     */
    public enum NetworkRole {
        SERVER, CLIENT;

        /**
         * Builds a new array holding both roles in declaration order on every call, so a caller
         * can change its copy without touching anyone else's.
         */
        public static NetworkRole[] allRoles() {
            return new NetworkRole[] { SERVER, CLIENT };
        }
    }

    /**
     * 当前使用时的角色
     */
    private NetworkRole type;

    private static final String TAG = "DataHandlerAdapter";
    /**
     * Only tested for null. The idle heartbeat in userEventTriggered goes out once a listener has
     * been set, and no method of the listener is called in this class.
     */
    private HeartBeatListener listener;
    /**
     * 文件分片的个数
     */
    private final int dataGrameNum = 100;
    /**
     * 每次上传文件片断的大小
     */
    private int dataGrameLength;
    /**
     * 读取的数据起始位置
     */
    private volatile long start = 0;
    /**
     * 读取的长度
     */
    private volatile int dataLength = 0;
    /**
     * 文件总大小
     */
    private long randomAccessFileLength = 0;
    /**
     * 本次读取的字节数
     */
    private int byteRead;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 收发次数，上传成功的个数
     */
    private int pingPongTimes = 0;
    /**
     * Context from the most recent callback. channelActive, channelRead, channelInactive and
     * userEventTriggered each overwrite it, and sendData, the send, continue and cancel methods
     * and deletePhotoFileList write through it. It stays null until the first callback, so those
     * calls need an active channel first. The handler is sharable, so every channel that uses this
     * instance shares this one field and the upload fields.
     */
    private ChannelHandlerContext channelHandlerContext;
    /**
     * Source of the file being uploaded, opened read-only by the send methods. Its position is set
     * with seek before each chunk after the first. It is closed when an upload reaches the end or
     * is cancelled. It is public, so other code can reach the same handle.
     */
    public RandomAccessFile randomAccessFile;
    /**
     * File whose name and full length go into each chunk frame. deletePhotoFileList also reads it,
     * taking its name from here instead of from its own argument.
     */
    private File sendFile;

    /**
     * Sets only the role. Chunk size, offset, read lengths, timer and counter start at the Java
     * defaults of zero, which the first send call relies on.
     */
    public DataHandlerAdapter(NetworkRole type) {
        this.type = type;
    }

    /**
     * Concatenation with array1 first, then array2. A 4-byte length prefix and a 20-byte frame
     * give a 24-byte array in which the frame starts at index 4.
     */
    private static byte[] combineByteArray(byte[] array1, byte[] array2) {
        byte[] combineByte = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, combineByte, 0, array1.length);
        System.arraycopy(array2, 0, combineByte, array1.length, array2.length);
        return combineByte;
    }

    /**
     * Writes value as a big-endian int into a new array of target bytes. putInt needs at least 4
     * bytes, so a target below 4 throws BufferOverflowException, and any bytes past the fourth
     * stay zero. Every caller here passes 4, so 300 becomes {0, 0, 1, 44}.
     */
    private static byte[] intToByteArray(int target, int value) {
        byte[] intBuffer = ByteBuffer.allocate(target).putInt(value).array();
        return intBuffer;
    }

    /**
     * Reads the array as a big-endian int with the first byte most significant. {0, 0, 1, 44}
     * gives 256 + 44 = 300, which reverses intToByteArray with a target of 4. The 0xff mask keeps
     * negative bytes from sign-extending. A shorter array fills from the top, so {1} yields 1 <<
     * 24.
     */
    public static int toInt(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            addr += (bytes[i] & 0xff) << (8 * (3 - i));
        }
        return addr;
    }
    /**
     * 连接成功
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // Stored first, so that sendData, the send methods and the heartbeat write to this
        // connection.
        this.channelHandlerContext = ctx;
        // The cast expects the remote address of a socket channel to be an InetSocketAddress. Its
        // textual IP is what goes into the event and the log.
        InetSocketAddress socketAddress = ((InetSocketAddress) ctx.channel().remoteAddress());
        String ip = socketAddress.getAddress().getHostAddress();
        // Only the server role announces the new peer, posting event 103 with its IP. A client
        // only logs.
        if (type == NetworkRole.SERVER) {
            EventDispatcher.getInstance().post(103, ip);
        }
        Log.w(TAG, "连接成功：" + ip);
    }

    /**
     * 连接断开
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        this.channelHandlerContext = ctx;
        Log.w(TAG, "连接断开");
        // Disconnects are reported by role. A client posts event 205, and any other role posts
        // 105, each with a localized message read from the application context.
        if (type == NetworkRole.CLIENT) {
            EventDispatcher.getInstance().post(205, DisplayApplication.appContext.getString(R.string.toast_client_connection_disconnect_label_text));
        } else {
            EventDispatcher.getInstance().post(105, DisplayApplication.appContext.getString(R.string.toast_server_connection_disconnect_label_text));
        }
    }

    /**
     * 获取对端发来的消息
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws IOException {

        // Kept current so that the next chunk sent from this method, and any later send call, use
        // the channel that just delivered data.
        this.channelHandlerContext = ctx;

        Log.w(TAG, "收到数据");

        // 解析得到bytebuffer
        ByteBuf buf = (ByteBuf) msg;
        // Copies every readable byte into a heap array so that the FlatBuffers parser can work on
        // a plain ByteBuffer from offset 0. Each read is treated as one whole frame.
        byte[] data = new byte[buf.readableBytes()];
        Log.w(TAG, "接收data长度(int)" + buf.readableBytes());
        // 读取byte字节
        buf.readBytes(data);
        ByteBuffer bytebuffer = ByteBuffer.wrap(data);
        FrameCodec frame = new FrameCodec();
        // A null parse result skips all handling. The buffer is still released at the end.
        frame = FrameCodec.parse(bytebuffer);
        /**
         * 校验消息
         */
        if (frame != null) {
            // A frame is handled only when its sender equals this device's own id or one of the
            // two literal senders heartbeat and playStatus. Any other frame is dropped, and only
            // its buffer is released at the end.
            String sender = frame.getSender();
            if (sender.equals(DisplayApplication.deviceUuid) || sender.equals("heartbeat") || sender.equals("playStatus")) {
                // The command byte selects the payload table. Each case reads that table, converts
                // it and posts the result under its own event number, and codes without a case
                // reach default and do nothing.
                byte code = frame.getCommand();
                switch (code) {
                    case 17:
                        Log.w(TAG, "获得视频文件集合数据响应");
                        // Each entry becomes a VideoItem2. The data vector is copied byte by byte
                        // because its accessor returns one byte per index. An empty table gives an
                        // empty list, which is still stored and posted.
                        List<VideoItem2> videoItem2List = new ArrayList<>();
                        ItemTable itemTable = new ItemTable();
                        frame.readPayload(itemTable);
                        for (int partIndex = 0; partIndex < itemTable.getItemsLength(); partIndex++) {
                            EntryTable entryTable = new EntryTable();
                            itemTable.getItem(entryTable, partIndex);
                            VideoItem2 videoItem2 = new VideoItem2();
                            videoItem2.setId(entryTable.getId());
                            videoItem2.setName(entryTable.getName());
                            videoItem2.setSize(entryTable.getSize());
                            videoItem2.setPath(entryTable.getPath());
                            videoItem2.setThumbPath(entryTable.getThumbPath());
                            videoItem2.setType(entryTable.getType());
                            videoItem2.setAlbumArtPath(entryTable.getAlbumArtPath());
                            videoItem2.setCreateTime(entryTable.getCreateTime());
                            videoItem2.setModifyTime(entryTable.getModifyTime());
                            videoItem2.setDuration(entryTable.getDuration());
                            byte[] dataByte = new byte[entryTable.getDataLength()];
                            for (int i = 0; i < entryTable.getDataLength(); i++) {
                                dataByte[i] = entryTable.getDataByte(i);
                            }
                            videoItem2.setData(dataByte);
                            videoItem2List.add(videoItem2);
                        }
                        // The same list instance is stored in a static DisplayApplication field,
                        // replacing the previous one, and posted as event 306.
                        DisplayApplication.channelList = videoItem2List;
                        EventDispatcher.getInstance().post(306, videoItem2List);
                        break;
                    case 19:
                        Log.w(TAG, "获得音频文件集合数据响应");
                        // Same conversion as the video case, for AudioItem rows. The list replaces
                        // sourceList and is posted as event 307.
                        List<AudioItem> audioList = new ArrayList<>();
                        AudioListResponse audioTable = new AudioListResponse();
                        frame.readPayload(audioTable);
                        for (int partIndex = 0; partIndex < audioTable.getItemsLength(); partIndex++) {
                            AudioItemWriter audioItemWriter = new AudioItemWriter();
                            audioTable.getItem(audioItemWriter, partIndex);
                            AudioItem audioItem = new AudioItem();
                            audioItem.setId(audioItemWriter.getId());
                            audioItem.setName(audioItemWriter.getName());
                            audioItem.setSize(audioItemWriter.getSize());
                            audioItem.setPath(audioItemWriter.getPath());
                            audioItem.setThumbPath(audioItemWriter.getThumbPath());
                            audioItem.setType(audioItemWriter.getType());
                            audioItem.setAlbumArtPath(audioItemWriter.getAlbumArtPath());
                            audioItem.setCreateTime(audioItemWriter.getCreateTime());
                            audioItem.setModifyTime(audioItemWriter.getModifyTime());
                            audioItem.setDuration(audioItemWriter.getDuration());
                            byte[] dataByte = new byte[audioItemWriter.getDataLength()];
                            for (int i = 0; i < audioItemWriter.getDataLength(); i++) {
                                dataByte[i] = audioItemWriter.getDataByte(i);
                            }
                            audioItem.setData(dataByte);
                            audioList.add(audioItem);
                        }
                        DisplayApplication.sourceList = audioList;
                        EventDispatcher.getInstance().post(307, audioList);
                        break;
                    case 21:
                        Log.w(TAG, "获得照片文件集合数据响应");
                        // Photo rows carry no duration, so that setter is absent. The list
                        // replaces transferList and is posted as event 308.
                        List<PhotoItem> photoItemList = new ArrayList<>();
                        PhotoListResponse photoListTable = new PhotoListResponse();
                        frame.readPayload(photoListTable);
                        for (int partIndex = 0; partIndex < photoListTable.getItemsLength(); partIndex++) {
                            PhotoItemWriter photoItemWriter = new PhotoItemWriter();
                            photoListTable.getItem(photoItemWriter, partIndex);
                            PhotoItem photoItem = new PhotoItem();
                            photoItem.setId(photoItemWriter.getId());
                            photoItem.setName(photoItemWriter.getName());
                            photoItem.setSize(photoItemWriter.getSize());
                            photoItem.setPath(photoItemWriter.getPath());
                            photoItem.setThumbPath(photoItemWriter.getThumbPath());
                            photoItem.setType(photoItemWriter.getType());
                            photoItem.setAlbumArtPath(photoItemWriter.getAlbumArtPath());
                            photoItem.setCreateTime(photoItemWriter.getCreateTime());
                            photoItem.setModifyTime(photoItemWriter.getModifyTime());
                            byte[] dataByte = new byte[photoItemWriter.getDataLength()];
                            for (int i = 0; i < photoItemWriter.getDataLength(); i++) {
                                dataByte[i] = photoItemWriter.getDataByte(i);
                            }
                            photoItem.setData(dataByte);
                            photoItemList.add(photoItem);
                        }
                        DisplayApplication.transferList = photoItemList;
                        EventDispatcher.getInstance().post(308, photoItemList);
                        break;
                    case 29:
                        Log.w(TAG, "获得接收端存储情况数据响应");
                        // The storage response nests one StorageInfo, which getStorage reads into
                        // the object passed in. Its four values then become a FileList.
                        StorageStateResponse storageStateResponse = new StorageStateResponse();
                        frame.readPayload(storageStateResponse);
                        StorageInfo storageInfo = new StorageInfo();
                        storageStateResponse.getStorage(storageInfo);
                        // Table转model
                        FileList fileList = new FileList();
                        fileList.setTotal(storageInfo.getTotalSpace());
                        fileList.setUsed(storageInfo.getUsedSpace());
                        fileList.setFree(storageInfo.getFreeSpace());
                        // The remaining-space value goes into the model's other field.
                        fileList.setOther(storageInfo.getRemainSpace());
                        // The model is kept in the static field named eventDispatcher and is also
                        // posted as event 309.
                        DisplayApplication.eventDispatcher = fileList;
                        EventDispatcher.getInstance().post(309, fileList);
                        break;
                    case 7:
                        Log.w(TAG, "获得接收端开始控制权数据响应");
                        SettingsTable settingsTable0 = new SettingsTable();
                        frame.readPayload(settingsTable0);
                        // The first byte picks the event: 0 posts 316, 1 posts 319 and 2 posts
                        // 325, each with the second byte as value. Any other first byte posts
                        // nothing.
                        byte value0x01 = settingsTable0.getFirstByte();
                        switch (value0x01) {
                            case 0X00:
                                EventDispatcher.getInstance().post(316, settingsTable0.getSecondByte());
                                break;
                            case 0X01:
                                EventDispatcher.getInstance().post(319, settingsTable0.getSecondByte());
                                break;
                            case 0X02:
                                EventDispatcher.getInstance().post(325, settingsTable0.getSecondByte());
                                break;
                        }
                        break;
                    case 9:
                        // Only logged. The payload is not read.
                        Log.w(TAG, "获得接收端结束控制权数据响应");
                        break;

                    case 23:
                        // Codes 23, 25 and 27 each carry one byte, posted unchanged as events 310,
                        // 311 and 312.
                        ModeResponse modeResponse = new ModeResponse();
                        frame.readPayload(modeResponse);
                        byte shareType = modeResponse.getValue();
                        EventDispatcher.getInstance().post(310, shareType);
                        break;
                    case 25:
                        ScreenStateResponse screenStateResponse = new ScreenStateResponse();
                        frame.readPayload(screenStateResponse);
                        byte isScreenProjection = screenStateResponse.getValue();
                        EventDispatcher.getInstance().post(311, isScreenProjection);
                        break;
                    case 27:
                        ProjectionStateResponse projectionStateResponse = new ProjectionStateResponse();
                        frame.readPayload(projectionStateResponse);
                        byte projectionState = projectionStateResponse.getValue();
                        EventDispatcher.getInstance().post(312, projectionState);
                        break;
                    case 49:
                        Log.w(TAG, "获得接收端媒体播放器的相关状态");
                        MediaPlayerStateResponse mediaPlayerStateResponse = new MediaPlayerStateResponse();
                        frame.readPayload(mediaPlayerStateResponse);
                        // State, play mode and file name are bundled into one PlaybackStatus
                        // posted as event 328. Nothing is stored statically for this code.
                        PlaybackStatus playbackStatus = new PlaybackStatus(mediaPlayerStateResponse.getState(), mediaPlayerStateResponse.getPlayMode(), mediaPlayerStateResponse.getFileName());
                        EventDispatcher.getInstance().post(328, playbackStatus);
                        break;
                    case 51:
                        Log.w(TAG, "获得自定义播放列表信息集合数据响应");
                        // Each FileInfoTable row becomes a CustomPlayListInfo, with the table's
                        // last played path kept as the current file path. The list replaces
                        // sessionList and is posted as event 329.
                        List<CustomPlayListInfo> customPlayListInfos = new ArrayList<>();
                        PlaylistInfoList playlistInfoSetTable = new PlaylistInfoList();
                        frame.readPayload(playlistInfoSetTable);
                        for (int partIndex0 = 0; partIndex0 < playlistInfoSetTable.getItemsLength(); partIndex0++) {
                            FileInfoTable playlistInfo = new FileInfoTable();
                            playlistInfoSetTable.getItem(playlistInfo, partIndex0);
                            CustomPlayListInfo customPlayListInfo = new CustomPlayListInfo();
                            customPlayListInfo.setId(playlistInfo.getId());
                            customPlayListInfo.setName(playlistInfo.getName());
                            customPlayListInfo.setPath(playlistInfo.getPath());
                            customPlayListInfo.setItemCount(playlistInfo.getItemCount());
                            customPlayListInfo.setPlayState(playlistInfo.getPlayState());
                            customPlayListInfo.setCreateTime(playlistInfo.getCreateTime());
                            customPlayListInfo.setModifyTime(playlistInfo.getModifyTime());
                            customPlayListInfo.setPlayInterval(playlistInfo.getPlayInterval());
                            customPlayListInfo.setSize(playlistInfo.getSize());
                            customPlayListInfo.setType(playlistInfo.getType());
                            Log.e(TAG, "playListTheLastPalyFilePath:" + playlistInfo.getLastPlayedPath());
                            customPlayListInfo.setCurrentFilePath(playlistInfo.getLastPlayedPath());
                            customPlayListInfo.setPlayMode(playlistInfo.getPlayMode());
                            customPlayListInfos.add(customPlayListInfo);
                        }
                        DisplayApplication.sessionList = customPlayListInfos;
                        EventDispatcher.getInstance().post(329, customPlayListInfos);
                        break;
                    case 57:
                        Log.w(TAG, "删除自定义播放列表响应");
                        DeletePlaylistResponse deletePlaylistResponse = new DeletePlaylistResponse();
                        frame.readPayload(deletePlaylistResponse);
                        // A single result byte, posted as event 330 without being interpreted.
                        byte value = deletePlaylistResponse.getValue();
                        EventDispatcher.getInstance().post(330, value);
                        break;
                    case 53:
                        Log.w(TAG, "获取盒子存储的某个自定义播放列表素材数据响应");
                        // PlayItemTable rows become PlaylistItem objects. getData and getExtra are
                        // passed on as returned, with no byte-by-byte copy.
                        List<PlaylistItem> playItems = new ArrayList<>();
                        PlaylistItemList playlistItemTable = new PlaylistItemList();
                        frame.readPayload(playlistItemTable);
                        for (int partIndex3 = 0; partIndex3 < playlistItemTable.getItemsLength(); partIndex3++) {
                            PlayItemTable playItemTable = new PlayItemTable();
                            playlistItemTable.getItem(playItemTable, partIndex3);
                            PlaylistItem playlistItem = new PlaylistItem();
                            playlistItem.setId(playItemTable.getId());
                            playlistItem.setName(playItemTable.getName());
                            playlistItem.setPath(playItemTable.getPath());
                            playlistItem.setSize(playItemTable.getSize());
                            playlistItem.setDuration(playItemTable.getDuration());
                            playlistItem.setType(playItemTable.getType());
                            playlistItem.setFlag(playItemTable.getFlag());
                            playlistItem.setThumbPath(playItemTable.getThumbPath());
                            playlistItem.setData(playItemTable.getData());
                            playlistItem.setExtra(playItemTable.getExtra());
                            playItems.add(playlistItem);
                        }
                        // Codes 53 and 65 both write the static taskList, so whichever response
                        // arrives last decides its content. They differ only in the event they
                        // post, 333 or 341.
                        DisplayApplication.taskList = playItems;
                        EventDispatcher.getInstance().post(333, playItems);
                        break;
                    case 65:
                        Log.w(TAG, "获取盒子存储的某个自定义播放列表素材数据响应2");
                        // Same row conversion as code 53, read from a BoxPlaylistItemListResponse
                        // table.
                        List<PlaylistItem> boxplayItems = new ArrayList<>();
                        BoxPlaylistItemListResponse boxplaylistTable = new BoxPlaylistItemListResponse();
                        frame.readPayload(boxplaylistTable);
                        for (int partIndex4 = 0; partIndex4 < boxplaylistTable.getItemsLength(); partIndex4++) {
                            PlayItemTable playItemTable = new PlayItemTable();
                            boxplaylistTable.getItem(playItemTable, partIndex4);
                            PlaylistItem playlistItem = new PlaylistItem();
                            playlistItem.setId(playItemTable.getId());
                            playlistItem.setName(playItemTable.getName());
                            playlistItem.setPath(playItemTable.getPath());
                            playlistItem.setSize(playItemTable.getSize());
                            playlistItem.setDuration(playItemTable.getDuration());
                            playlistItem.setType(playItemTable.getType());
                            playlistItem.setFlag(playItemTable.getFlag());
                            playlistItem.setThumbPath(playItemTable.getThumbPath());
                            playlistItem.setData(playItemTable.getData());
                            playlistItem.setExtra(playItemTable.getExtra());
                            boxplayItems.add(playlistItem);
                        }
                        DisplayApplication.taskList = boxplayItems;
                        EventDispatcher.getInstance().post(341, boxplayItems);
                        break;
                    case 63:
                        // The box state payload wraps a single FileInfoTable, mapped with the same
                        // fields as the rows of code 51.
                        BoxStateResponse boxStateResponse = new BoxStateResponse();
                        Log.w(TAG, "接收端盒子状态数据响应");
                        frame.readPayload(boxStateResponse);
                        FileInfoTable in = new FileInfoTable();
                        boxStateResponse.getItem(in);
                        // An id of -1 posts null for this event and returns immediately, so the
                        // buffer is released here rather than at the end.
                        if (in.getId() == -1) {
                            EventDispatcher.getInstance().post(340, null);
                            buf.release();
                            return;
                        } else {
                            // For any id other than -1 the copy replaces sessionHolder before it
                            // is posted as event 340. With -1, sessionHolder keeps its previous
                            // value.
                            CustomPlayListInfo out = new CustomPlayListInfo();
                            out.setId(in.getId());
                            out.setName(in.getName());
                            out.setPath(in.getPath());
                            out.setItemCount(in.getItemCount());
                            out.setPlayState(in.getPlayState());
                            out.setCreateTime(in.getCreateTime());
                            out.setModifyTime(in.getModifyTime());
                            out.setPlayInterval(in.getPlayInterval());
                            out.setSize(in.getSize());
                            out.setType(in.getType());
                            out.setCurrentFilePath(in.getLastPlayedPath());
                            out.setPlayMode(in.getPlayMode());
                            DisplayApplication.sessionHolder = out;
                            EventDispatcher.getInstance().post(340, out);
                        }
                        break;
                    case 55:
                        Log.w(TAG, "获得创建播放列表响应");
                        CreatePlaylistResponse createPlaylistResponse = new CreatePlaylistResponse();
                        frame.readPayload(createPlaylistResponse);
                        // One result byte, posted as event 334.
                        byte createValue = createPlaylistResponse.getValue();
                        EventDispatcher.getInstance().post(334, createValue);
                        break;
                    case 59:
                        Log.w(TAG, "更新自定义播放列表响应");
                        UpdatePlaylistResponse updatePlaylistResponse = new UpdatePlaylistResponse();
                        frame.readPayload(updatePlaylistResponse);
                        byte first = updatePlaylistResponse.getFirst();
                        byte second = updatePlaylistResponse.getSecond();
                        // Both bytes travel together in one PlaylistUpdateResult, posted as event
                        // 337.
                        PlaylistUpdateResult result = new PlaylistUpdateResult(first, second);
                        EventDispatcher.getInstance().post(337, result);
                        break;
                    case 69:
                        LoopModeResponse loopModeResponse = new LoopModeResponse();
                        frame.readPayload(loopModeResponse);
                        // One loop mode byte, posted as event 342.
                        byte loopValue = loopModeResponse.getValue();
                        EventDispatcher.getInstance().post(342, loopValue);
                        break;
                    case 4:
                        // A heartbeat from the peer is only logged and gets no reply here.
                        // Outgoing heartbeats come from userEventTriggered.
                        HeartbeatMessage heartbeatMessage1 = new HeartbeatMessage();
                        frame.readPayload(heartbeatMessage1);
                        Log.w(TAG, "收到服务端发送的心跳:" + heartbeatMessage1.getMessage());
                        break;
                    case 11:
                        // Video upload response. Results 1 and 3 end the transfer at once. Any
                        // other result carries the byte offset the receiver asks for next, and
                        // that offset drives the next chunk.
                        VideoUploadResponse thisResponse = new VideoUploadResponse();
                        frame.readPayload(thisResponse);
                        // Result 1 first posts 100 as the value of event 302, then zeroes the
                        // offset, read lengths, chunk size, timer and counter, and posts 0 as
                        // event 304.
                        if (thisResponse.getResult() == 1) {
                            Log.w(TAG, "上传的视频文件早已存在于接收端");
                            pingPongTimes = 100;
                            EventDispatcher.getInstance().post(302, pingPongTimes);
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                        } else if (thisResponse.getResult() == 3) {
                            // Result 3 makes the same resets and posts the same events as result
                            // 1, and also shows a failure toast.
                            Log.w(TAG, "上传视频文件失败");
                            pingPongTimes = 100;
                            EventDispatcher.getInstance().post(302, pingPongTimes);
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                            Context context1 = DisplayApplication.appContext;
                            // A Toast needs a thread with a Looper, and channelRead runs on a
                            // Netty event loop thread, so the toast is posted to the main looper.
                            // The context is captured in a local variable for the lambda.
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context1, context1.getString(R.string.toast_upload_file_failed_label_text), Toast.LENGTH_SHORT).show());
                        } else {
                            // The pointer overwrites start, so the seek and the progress below use
                            // the offset the receiver reports, not a count of what was sent.
                            start = thisResponse.getPointer();
                            Log.w(TAG, "服务端传回的指针=》" + start);
                            // A pointer of -1 sends nothing and leaves the file position and
                            // status unchanged.
                            if (start != -1) {
                                randomAccessFile.seek(start);
                                // Measures what is left after the pointer. For a 1,050-byte file
                                // with 10-byte chunks, a pointer of 1,045 leaves 5, so dataLength
                                // drops to 5. A pointer of 1,050 drops it to 0, and the next read
                                // gets no bytes. dataLength is only lowered here.
                                int fffInt = (int) (randomAccessFileLength - start);
                                if (fffInt < dataGrameLength) {
                                    dataLength = fffInt;
                                }
                                // The current status in DisplayApplication.bitDepth is passed as
                                // the action. If other code has set it to 4 or 6, this chunk is
                                // the last one sent.
                                if (uploadVideo(channelHandlerContext, DisplayApplication.bitDepth)) {
                                    // Progress is the pointer scaled to 0..102 with integer maths.
                                    // Pointer 520 of 1,050 bytes gives 520 * 102 / 1,050 = 50.
                                    // Because start is a long, the product cannot overflow before
                                    // the cast, and the result replaces the counter.
                                    int percent = (int) (start * (dataGrameNum + 2) / randomAccessFileLength);
                                    pingPongTimes = percent;
                                    Log.w(TAG, "channelRead=》第" + pingPongTimes + "次上传成功....");
                                    EventDispatcher.getInstance().post(302, pingPongTimes);
                                } else {
                                    Log.w(TAG, "PlayControlUploadFileStatusCode：" + DisplayApplication.bitDepth);
                                    // The upload only counts as finished when the status is not 6
                                    // and the receiver's pointer has reached the file's end. In
                                    // that case the file is closed and all transfer fields go back
                                    // to zero. Any other false result from the upload call instead
                                    // forces the status to 6 and posts the current counter as a
                                    // paused state.
                                    if ((DisplayApplication.bitDepth != 6) && start == randomAccessFileLength) {
                                        long endTime = System.currentTimeMillis();
                                        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
                                        // The file is closed only on this path and by the cancel
                                        // methods. Afterwards the status goes back to 8, so the
                                        // chunks of the next upload after its first go out with
                                        // status 8.
                                        randomAccessFile.close();
                                        byteRead = 0;
                                        start = 0;
                                        dataLength = 0;
                                        startTime = 0;
                                        pingPongTimes = 0;
                                        dataGrameLength = 0;
                                        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
                                        EventDispatcher.getInstance().post(304, pingPongTimes);
                                        DisplayApplication.bitDepth = 8;
                                    } else {
                                        // On this path the file stays open and start keeps the
                                        // pointer, which is what lets continueUploadFileVideo seek
                                        // back into it.
                                        if (DisplayApplication.bitDepth != 6) {
                                            DisplayApplication.bitDepth = 6;
                                        }
                                        EventDispatcher.getInstance().post(305, pingPongTimes);
                                    }

                                }
                            }
                        }
                        break;
                    case 13:
                        // Audio responses follow the same steps as video, with the status held in
                        // DisplayApplication.channelBits and each chunk sent by uploadAudio.
                        AudioUploadResponse audioResponse = new AudioUploadResponse();
                        frame.readPayload(audioResponse);
                        if (audioResponse.getResult() == 1) {
                            Log.w(TAG, "上传的音频文件早已存在于接收端");
                            pingPongTimes = 100;
                            EventDispatcher.getInstance().post(302, pingPongTimes);
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                        } else if (audioResponse.getResult() == 3) {
                            Log.w(TAG, "上传音频文件失败");
                            pingPongTimes = 100;
                            EventDispatcher.getInstance().post(302, pingPongTimes);
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                            Context context1 = DisplayApplication.appContext;
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context1, context1.getString(R.string.toast_upload_file_failed_label_text), Toast.LENGTH_SHORT).show());
                        } else {
                            // The offset requested by the receiver. The remaining length and
                            // progress below are derived as in the video case.
                            start = audioResponse.getPointer();
                            Log.w(TAG, "服务端传回的指针=》" + start);
                            if (start != -1) {
                                randomAccessFile.seek(start);
                                int fffInt = (int) (randomAccessFileLength - start);
                                if (fffInt < dataGrameLength) {
                                    dataLength = fffInt;
                                }
                                // The status in channelBits is passed as the action, so 4 or 6
                                // ends the loop after this chunk.
                                if (uploadAudio(channelHandlerContext, DisplayApplication.channelBits)) {
                                    int percent = (int) (start * (dataGrameNum + 2) / randomAccessFileLength);
                                    pingPongTimes = percent;
                                    Log.w(TAG, "channelRead=》第" + pingPongTimes + "次上传成功....");
                                    EventDispatcher.getInstance().post(302, pingPongTimes);
                                } else {
                                    // Same end test as the video case, applied to channelBits.
                                    if ((DisplayApplication.channelBits != 6) && start == randomAccessFileLength) {
                                        long endTime = System.currentTimeMillis();
                                        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
                                        randomAccessFile.close();
                                        byteRead = 0;
                                        start = 0;
                                        dataLength = 0;
                                        startTime = 0;
                                        pingPongTimes = 0;
                                        dataGrameLength = 0;
                                        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
                                        EventDispatcher.getInstance().post(304, pingPongTimes);
                                        DisplayApplication.channelBits = 8;
                                    } else {
                                        if (DisplayApplication.channelBits != 6) {
                                            DisplayApplication.channelBits = 6;
                                        }
                                        EventDispatcher.getInstance().post(305, pingPongTimes);
                                    }

                                }
                            }
                        }
                        break;
                    case 15:
                        // Photo responses mirror the video ones, with the status in
                        // DisplayApplication.sampleBits and each chunk sent by uploadPhoto.
                        PhotoUploadResponse photoResponse = new PhotoUploadResponse();
                        frame.readPayload(photoResponse);
                        if (photoResponse.getResult() == 1) {
                            Log.w(TAG, "上传的照片文件早已存在于接收端");
                            pingPongTimes = 100;
                            EventDispatcher.getInstance().post(302, pingPongTimes);
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                        } else if (photoResponse.getResult() == 3) {
                            // Unlike video and audio, a photo result of 3 posts no 100 as event
                            // 302. It shows the toast, resets the fields and posts 0 as event 304.
                            Log.w(TAG, "上传照片文件失败");
                            Context context1 = DisplayApplication.appContext;
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context1, context1.getString(R.string.toast_upload_file_failed_label_text), Toast.LENGTH_SHORT).show());
                            byteRead = 0;
                            start = 0;
                            dataLength = 0;
                            startTime = 0;
                            pingPongTimes = 0;
                            dataGrameLength = 0;
                            EventDispatcher.getInstance().post(304, pingPongTimes);
                        } else {
                            // Offset requested for the next photo chunk, handled as in the video
                            // case.
                            start = photoResponse.getPointer();
                            Log.w(TAG, "服务端传回的指针=》" + start);
                            if (start != -1) {
                                randomAccessFile.seek(start);
                                int fffInt = (int) (randomAccessFileLength - start);
                                if (fffInt < dataGrameLength) {
                                    dataLength = fffInt;
                                }
                                // The status in sampleBits is the action for this chunk.
                                if (uploadPhoto(channelHandlerContext, DisplayApplication.sampleBits)) {
                                    int percent = (int) (start * (dataGrameNum + 2) / randomAccessFileLength);
                                    pingPongTimes = percent;
                                    Log.w(TAG, "channelRead=》第" + pingPongTimes + "次上传成功....");
                                    EventDispatcher.getInstance().post(302, pingPongTimes);
                                } else {
                                    // Same end test as the video case, applied to sampleBits.
                                    if ((DisplayApplication.sampleBits != 6) && start == randomAccessFileLength) {
                                        long endTime = System.currentTimeMillis();
                                        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
                                        randomAccessFile.close();
                                        byteRead = 0;
                                        start = 0;
                                        dataLength = 0;
                                        startTime = 0;
                                        pingPongTimes = 0;
                                        dataGrameLength = 0;
                                        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
                                        EventDispatcher.getInstance().post(304, pingPongTimes);
                                        DisplayApplication.sampleBits = 8;
                                    } else {
                                        if (DisplayApplication.sampleBits != 6) {
                                            DisplayApplication.sampleBits = 6;
                                        }
                                        EventDispatcher.getInstance().post(305, pingPongTimes);
                                    }

                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // The incoming buffer is reference-counted and this is its last handler.
        buf.release();
    }

    /**
     * Only forwards the read-complete event to the next handler. Each message is already handled
     * in full in channelRead.
     */
    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    /**
     * 给对端发送信息
     *
     * @param data
     */
    public boolean sendData(byte[] data) {
        // Writes the bytes as given and adds no length prefix, so callers pass an array that is
        // already framed, as the heartbeat does.
        ByteBuf t = channelHandlerContext.alloc().buffer();
        t.writeBytes(data);
        Future f = channelHandlerContext.channel().write(t);
        channelHandlerContext.flush();
        // isSuccess is true only when the write has already completed. Write and flush do not
        // wait, so false can mean the write is still pending as well as that it failed.
        return f.isSuccess();
    }

    /*********************************************** 文件传输 ***********************************************/
    /**
     * 上传视频文件的一个分片
     *
     * @param ctx
     * @param action 上传状态码
     * @return 是否还需等待接收端响应以继续上传
     * @throws IOException
     */
    private boolean uploadVideo(ChannelHandlerContext ctx, byte action) throws IOException {
        // Reads up to dataLength bytes from the file's current position, which the send method or
        // channelRead set with seek. The read can return fewer bytes, so byteRead holds the real
        // count and goes into the Length field. At end of file the read returns -1, nothing is
        // sent and the result is false.
        byte[] bytes = new byte[dataLength];
        if ((byteRead = randomAccessFile.read(bytes)) != -1) {
            System.out.println();
            // Counts chunk calls. channelRead later replaces it with the progress value, and the
            // continue methods decrement it first to cancel out this increment.
            pingPongTimes++;
            // One builder holds all three nested tables. The strings and the data vector are
            // created before startEntry because FlatBuffers does not allow creating them while a
            // table is open.
            FlatBufferBuilder builder = new FlatBufferBuilder(1024);

            // 文件名
            int fileName = builder.createString(sendFile.getName());
            int filePath = builder.createString("fullpathOffset");
            // Size is the whole file's length, sent with every chunk. The chunk's own byte count
            // goes in the upload table's Length field.
            long fileSize = sendFile.length();
            int thumbPath = builder.createString("thumbPathOffset");
            int albumArtPath = builder.createString("albumArtPathOffset");
            // The data vector is built from what DigestUtil.digest returns for the bytes just read
            // and the fixed key bytes, not from the bytes directly.
            byte[] digest = DigestUtil.digest(bytes, "12345678".getBytes());
            int digest1 = EntryTable.createDataVector(builder, digest);

            EntryTable.startEntry(builder);

            EntryTable.addName(builder, fileName);
            // Type byte 0 in the video path. The audio path uses 1 and the photo path 2.
            EntryTable.addType(builder, (byte) 0);
            EntryTable.addFullPath(builder, filePath);
            EntryTable.addSize(builder, fileSize);
            EntryTable.addThumbPath(builder, thumbPath);
            EntryTable.addAlbumArtPath(builder, albumArtPath);
            // The path strings, times and duration are constants, not values read from the file.
            // Per chunk, only name, size, data, status and length vary.
            EntryTable.addCreateTime(builder, 111111L);
            EntryTable.addModifyTime(builder, 222222L);
            EntryTable.addCreateTime(builder, 111111L);
            EntryTable.addDuration(builder, 333333);
            EntryTable.addData(builder, digest1);
            int fileTable = EntryTable.endEntry(builder);
            builder.finish(fileTable);

            // 创建VideoUploadTable,存储File
            VideoUploadTable.startVideoUploadTable(builder);
            // The upload table wraps the entry, with the action as status and byteRead as length.
            VideoUploadTable.addFile(builder, fileTable);
            VideoUploadTable.addStatus(builder, action);
            VideoUploadTable.addLength(builder, byteRead);
            int table = VideoUploadTable.endVideoUploadTable(builder);
            builder.finish(table);

            // The sender is this device's id, the same value channelRead accepts on incoming
            // frames.
            int sender = builder.createString(DisplayApplication.deviceUuid);
            // 创建FrameCodec缓冲
            FrameCodec.startFrame(builder);
            FrameCodec.addSender(builder, sender);
            FrameCodec.addVersion(builder, (byte) 0);
            // Command 10 carries a video chunk. channelRead handles code 11 as the video upload
            // response.
            FrameCodec.addCommand(builder, (byte) 10);
            FrameCodec.addPayload(builder, table);
            int frame = FrameCodec.endFrame(builder);

            // The final finish makes the frame the root. sizedByteArray returns the builder's
            // bytes from its current start, which hold the frame and the tables built before it.
            builder.finish(frame);

            // 需要发送给服务器的二进制数据
            byte[] buf = builder.sizedByteArray();
            //解决粘包问题，手动处理，在数据前加上4字节的数据长度
            byte[] lengthByte = DataHandlerAdapter.intToByteArray(4, buf.length);
            //将长度byte与数据byte合并
            byte[] combineByteArray = DataHandlerAdapter.combineByteArray(lengthByte, buf);

            // Written through the given context's channel and flushed at once, so the chunk leaves
            // without waiting for further writes.
            ByteBuf t = ctx.alloc().buffer();
            t.writeBytes(combineByteArray);
            ctx.channel().write(t);
            ctx.flush();

            // Actions 4 and 6 still send the chunk but return false. The cancel methods use 4, and
            // channelRead forces 6 when a chunk call returns false before the end.
            if (action == 4) {
                return false;
            } else if (action == 6) {
                return false;
            }

            Log.w(TAG, "数据起始位置start=>" + start + ",本次上传数据长度dataLength=>" + lengthByte + ",本次读取长度=>" + byteRead);

            // True while start, the offset before this read, lies inside the file. When the
            // pointer equals the file length, a zero-byte chunk is still sent and false comes
            // back, which channelRead takes as the end of the upload.
            if (randomAccessFileLength - start > 0) {
                return true;
            }
            Log.e(TAG, "44444444444444444444444444");

        }
        // Also reached when the read returned -1, in which case no frame was sent.
        return false;
    }

    /**
     * Replaces any earlier listener. A non-null listener is what switches on the idle heartbeat.
     */
    public void addHeartBeatListener(HeartBeatListener listener) {
        this.listener = listener;

    }


    /******************* 发送视频文件 *******************/
    public void sendVideoFile(File file) throws IOException {
        // sendFile is set before the checks, so even a call rejected for a directory replaces the
        // name used by later frames.
        sendFile = file;
        // Only an existing path that is not a regular file is rejected. A missing file reaches the
        // RandomAccessFile constructor, and its FileNotFoundException is thrown outside the try,
        // so it reaches the caller.
        if (file.exists()) {
            if (!file.isFile()) {
                Log.w(TAG, "Not a file :" + file);
                return;
            }
        }
        // start and pingPongTimes are not reset here. They rely on the reset done when the last
        // upload ended or was cancelled, or on their initial zero.
        randomAccessFile = new RandomAccessFile(file, "r");
        randomAccessFileLength = randomAccessFile.length();
        // The chunk size is the file length divided by 100, truncated. A 1,050-byte file gives
        // 10-byte chunks. A file under 100 bytes goes as one chunk.
        dataGrameLength = (int) (randomAccessFileLength < dataGrameNum ? randomAccessFileLength : randomAccessFileLength / dataGrameNum);
        Log.w(TAG, "客户端发送消息=》channelActive");
        try {
            Log.w(TAG, "文件总大小=》" + randomAccessFileLength);
            randomAccessFile.seek(0);
            // The first read uses a full chunk. Later reads are shortened only near the end, in
            // channelRead.
            dataLength = dataGrameLength;
            startTime = System.currentTimeMillis();
            // The first chunk goes out with status 0. For a non-empty file it returns true and
            // event 303 carries the file name. For an empty file the chunk size is 0, so a
            // zero-byte chunk is still sent, but the call returns false and only a log line
            // follows.
            if (uploadVideo(channelHandlerContext, (byte) 0)) {
                Log.w(TAG, "channelActive=》第" + pingPongTimes + "次上传成功....");
                Log.w(TAG, "channelActive=》等待服务端返回响应....");
                EventDispatcher.getInstance().post(303, file.getName());
            } else {
                Log.w(TAG, "channelActive=》文件已经读完");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one frame with command 14 holding a photo entry. The list is only checked: the first
     * existing entry that is not a regular file stops the method before anything is sent. An empty
     * list, or one with only plain or missing files, lets the frame go out.
     */
    public void deletePhotoFileList(List<File> fileList) throws IOException {

        for (int i = 0; i < fileList.size(); i++) {
            File file1 = fileList.get(i);
            if (file1.exists()) {   //如果文件存在
                if (!file1.isFile()) {
                    Log.w(TAG, "Not a file :" + file1);
                    return;
                }
            }
        }
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);

        // 文件名
        int fileName = builder.createString(sendFile.getName());
        int filePath = builder.createString("fullpathOffset");
        int thumbPath = builder.createString("thumbPathOffset");
        int albumArtPath = builder.createString("albumArtPathOffset");
        // The duration slot is filled with byteRead, the byte count of the last chunk read.
        int i = byteRead;

        int digest1 = PhotoItemWriter.createDataVector(builder, "".getBytes());

        PhotoItemWriter.startPhotoItem(builder);

        PhotoItemWriter.addName(builder, fileName);
        PhotoItemWriter.addType(builder, (byte) 2);
        PhotoItemWriter.addFullPath(builder, filePath);
        // Size is the constant 100, not a file length.
        PhotoItemWriter.addSize(builder, 100L);
        PhotoItemWriter.addThumbPath(builder, thumbPath);
        PhotoItemWriter.addAlbumArtPath(builder, albumArtPath);
        PhotoItemWriter.addCreateTime(builder, 111111L);
        PhotoItemWriter.addModifyTime(builder, 222222L);
        PhotoItemWriter.addCreateTime(builder, 111111L);
        PhotoItemWriter.addDuration(builder, i);
        PhotoItemWriter.addData(builder, digest1);
        int photoTable = EntryTable.endEntry(builder);
        builder.finish(photoTable);

        // 创建PhotoUploadTable,存储File
        PhotoUploadTable.startPhotoUploadTable(builder);
        // Unlike the chunk frames, this upload table carries no status or length.
        PhotoUploadTable.addFile(builder, photoTable);

        int table = PhotoUploadTable.endPhotoUploadTable(builder);
        builder.finish(table);

        int sender = builder.createString(DisplayApplication.deviceUuid);
        // 创建FrameCodec缓冲
        FrameCodec.startFrame(builder);
        FrameCodec.addSender(builder, sender);
        FrameCodec.addVersion(builder, (byte) 0);
        // Same command byte as a photo chunk.
        FrameCodec.addCommand(builder, (byte) 14);
        FrameCodec.addPayload(builder, table);
        int frame = FrameCodec.endFrame(builder);

        builder.finish(frame);

        // 需要发送给服务器的二进制数据
        byte[] buf = builder.sizedByteArray();

        //解决粘包问题，手动处理，在数据前加上4字节的数据长度
        byte[] lengthByte = DataHandlerAdapter.intToByteArray(4, buf.length);
        //将长度byte与数据byte合并
        byte[] combineByteArray = DataHandlerAdapter.combineByteArray(lengthByte, buf);

        // Written through the stored context, so it goes to the channel of the latest callback.
        ByteBuf t = channelHandlerContext.alloc().buffer();
        t.writeBytes(combineByteArray);
        channelHandlerContext.channel().write(t);
        channelHandlerContext.flush();
    }


    /******************* 发送音频文件 *******************/
    public void sendAudioFile(File file) throws IOException {
        // Same start-up as sendVideoFile, ending in uploadAudio. A missing file again throws from
        // the constructor outside the try.
        sendFile = file;
        if (file.exists()) {
            if (!file.isFile()) {
                Log.w(TAG, "Not a file :" + file);
                return;
            }
        }
        randomAccessFile = new RandomAccessFile(file, "r");
        randomAccessFileLength = randomAccessFile.length();
        // Same chunk rule as for video: a 250,000-byte file gives 2,500-byte chunks.
        dataGrameLength = (int) (randomAccessFileLength < dataGrameNum ? randomAccessFileLength : randomAccessFileLength / dataGrameNum);
        Log.w(TAG, "客户端发送消息=》channelActive");
        try {
            Log.w(TAG, "文件总大小=》" + randomAccessFileLength);
            randomAccessFile.seek(0);
            dataLength = dataGrameLength;
            startTime = System.currentTimeMillis();
            // First audio chunk, sent with status 0. Event 303 is posted only when the call
            // returns true.
            if (uploadAudio(channelHandlerContext, (byte) 0)) {
                Log.w(TAG, "channelActive=》第" + pingPongTimes + "次上传成功....");
                Log.w(TAG, "channelActive=》等待服务端返回响应....");
                EventDispatcher.getInstance().post(303, file.getName());
            } else {
                Log.w(TAG, "channelActive=》文件已经读完");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 上传音频文件
    private boolean uploadAudio(ChannelHandlerContext ctx, byte action) throws IOException {
        // Builds and sends one audio chunk in the same way as uploadVideo, with an AudioItemWriter
        // entry and its own type and command bytes. It returns false at end of file, for actions 4
        // and 6, and when start has reached the file length.
        byte[] bytes = new byte[dataLength];
        if ((byteRead = randomAccessFile.read(bytes)) != -1) {
            System.out.println();
            pingPongTimes++;
            FlatBufferBuilder builder = new FlatBufferBuilder(1024);

            // 文件名
            int fileName = builder.createString(sendFile.getName());
            int filePath = builder.createString("fullpathOffset");
            long fileSize = sendFile.length();
            int thumbPath = builder.createString("thumbPathOffset");
            int albumArtPath = builder.createString("albumArtPathOffset");
            // As for video, the data vector comes from the digest of the bytes read, not from the
            // raw chunk.
            byte[] digest = DigestUtil.digest(bytes, "12345678".getBytes());
            int digest1 = AudioItemWriter.createDataVector(builder, digest);

            AudioItemWriter.startAudioItem(builder);

            AudioItemWriter.addName(builder, fileName);
            // Type byte 1 in the audio path.
            AudioItemWriter.addType(builder, (byte) 1);
            AudioItemWriter.addFullPath(builder, filePath);
            AudioItemWriter.addSize(builder, fileSize);
            AudioItemWriter.addThumbPath(builder, thumbPath);
            AudioItemWriter.addAlbumArtPath(builder, albumArtPath);
            AudioItemWriter.addCreateTime(builder, 111111L);
            AudioItemWriter.addModifyTime(builder, 222222L);
            AudioItemWriter.addCreateTime(builder, 111111L);
            AudioItemWriter.addDuration(builder, 333333);
            AudioItemWriter.addData(builder, digest1);
            int fileTable = EntryTable.endEntry(builder);
            builder.finish(fileTable);

            // 创建AudioUploadTable,存储File
            AudioUploadTable.startAudioUploadTable(builder);
            AudioUploadTable.addFile(builder, fileTable);
            VideoUploadTable.addStatus(builder, action);
            // Length is the number of bytes actually read, which can be smaller than dataLength.
            AudioUploadTable.addLength(builder, byteRead);
            int table = AudioUploadTable.endAudioUploadTable(builder);
            builder.finish(table);

            int sender = builder.createString(DisplayApplication.deviceUuid);
            // 创建FrameCodec缓冲
            FrameCodec.startFrame(builder);
            FrameCodec.addSender(builder, sender);
            FrameCodec.addVersion(builder, (byte) 0);
            // Command 12 carries an audio chunk. channelRead handles code 13 as the audio
            // response.
            FrameCodec.addCommand(builder, (byte) 12);
            FrameCodec.addPayload(builder, table);
            int frame = FrameCodec.endFrame(builder);
            builder.finish(frame);
            // 需要发送给服务器的二进制数据
            byte[] buf = builder.sizedByteArray();
            //解决粘包问题，手动处理，在数据前加上4字节的数据长度
            byte[] lengthByte = DataHandlerAdapter.intToByteArray(4, buf.length);
            //将长度byte与数据byte合并
            byte[] combineByteArray = DataHandlerAdapter.combineByteArray(lengthByte, buf);

            ByteBuf t = ctx.alloc().buffer();
            t.writeBytes(combineByteArray);
            ctx.channel().write(t);
            ctx.flush();

            // Actions 4 and 6 end the loop after this send, as in uploadVideo.
            if (action == 4) {
                return false;
            } else if (action == 6) {
                return false;
            }

            Log.w(TAG, "数据起始位置start=>" + start + ",本次上传数据长度dataLength=>" + lengthByte + ",本次读取长度=>" + byteRead);

            // True while the offset before this read lies inside the file.
            if (randomAccessFileLength - start > 0) {
                return true;
            }
        }
        return false;
    }


    /******************* 发送照片文件 *******************/
    public void sendPhotoFile(File file) throws IOException {
        // Same start-up as sendVideoFile, ending in uploadPhoto.
        sendFile = file;
        if (file.exists()) {
            if (!file.isFile()) {
                Log.w(TAG, "Not a file :" + file);
                return;
            }
        }
        randomAccessFile = new RandomAccessFile(file, "r");
        randomAccessFileLength = randomAccessFile.length();
        // A 99-byte photo goes as one 99-byte chunk. A 100-byte photo gives 1-byte chunks, 100 of
        // them, because 100 / 100 = 1.
        dataGrameLength = (int) (randomAccessFileLength < dataGrameNum ? randomAccessFileLength : randomAccessFileLength / dataGrameNum);
        Log.w(TAG, "客户端发送消息=》channelActive");
        try {
            Log.w(TAG, "文件总大小=》" + randomAccessFileLength);
            randomAccessFile.seek(0);
            dataLength = dataGrameLength;
            startTime = System.currentTimeMillis();
            // First photo chunk, sent with status 0. Event 303 is posted only when the call
            // returns true.
            if (uploadPhoto(channelHandlerContext, (byte) 0)) {
                Log.w(TAG, "channelActive=》第" + pingPongTimes + "次上传成功....");
                Log.w(TAG, "channelActive=》等待服务端返回响应....");
                EventDispatcher.getInstance().post(303, file.getName());
            } else {
                Log.w(TAG, "channelActive=》文件已经读完");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 上传照片文件
    private boolean uploadPhoto(ChannelHandlerContext ctx, byte action) throws IOException {
        // Builds and sends one photo chunk as uploadVideo does, with a PhotoItemWriter entry. Its
        // return rules are the same: false at end of file, for actions 4 and 6, or once start
        // reaches the file length.
        byte[] bytes = new byte[dataLength];
        if ((byteRead = randomAccessFile.read(bytes)) != -1) {
            System.out.println();
            pingPongTimes++;
            FlatBufferBuilder builder = new FlatBufferBuilder(1024);

            // 文件名
            int fileName = builder.createString(sendFile.getName());
            int filePath = builder.createString("fullpathOffset");
            long fileSize = sendFile.length();
            int thumbPath = builder.createString("thumbPathOffset");
            int albumArtPath = builder.createString("albumArtPathOffset");
            byte[] digest = DigestUtil.digest(bytes, "12345678".getBytes());
            int digest1 = PhotoItemWriter.createDataVector(builder, digest);

            PhotoItemWriter.startPhotoItem(builder);

            PhotoItemWriter.addName(builder, fileName);
            // Type byte 2 in the photo path.
            PhotoItemWriter.addType(builder, (byte) 2);
            PhotoItemWriter.addFullPath(builder, filePath);
            PhotoItemWriter.addSize(builder, fileSize);
            PhotoItemWriter.addThumbPath(builder, thumbPath);
            PhotoItemWriter.addAlbumArtPath(builder, albumArtPath);
            PhotoItemWriter.addCreateTime(builder, 111111L);
            PhotoItemWriter.addModifyTime(builder, 222222L);
            PhotoItemWriter.addCreateTime(builder, 111111L);
            PhotoItemWriter.addDuration(builder, 333333);
            PhotoItemWriter.addData(builder, digest1);
            int fileTable = EntryTable.endEntry(builder);
            builder.finish(fileTable);

            // 创建PhotoUploadTable,存储File
            PhotoUploadTable.startPhotoUploadTable(builder);
            PhotoUploadTable.addFile(builder, fileTable);
            VideoUploadTable.addStatus(builder, action);
            // Length is the number of bytes actually read for this chunk.
            PhotoUploadTable.addLength(builder, byteRead);
            int table = PhotoUploadTable.endPhotoUploadTable(builder);
            builder.finish(table);

            int sender = builder.createString(DisplayApplication.deviceUuid);
            // 创建FrameCodec缓冲
            FrameCodec.startFrame(builder);
            FrameCodec.addSender(builder, sender);
            FrameCodec.addVersion(builder, (byte) 0);
            // Command 14 carries a photo chunk. channelRead handles code 15 as the photo response.
            FrameCodec.addCommand(builder, (byte) 14);
            FrameCodec.addPayload(builder, table);
            int frame = FrameCodec.endFrame(builder);

            builder.finish(frame);

            // 需要发送给服务器的二进制数据
            byte[] buf = builder.sizedByteArray();
            //解决粘包问题，手动处理，在数据前加上4字节的数据长度
            byte[] lengthByte = DataHandlerAdapter.intToByteArray(4, buf.length);
            //将长度byte与数据byte合并
            byte[] combineByteArray = DataHandlerAdapter.combineByteArray(lengthByte, buf);

            ByteBuf t = ctx.alloc().buffer();
            t.writeBytes(combineByteArray);
            ctx.channel().write(t);
            ctx.flush();

            // Actions 4 and 6 end the loop after this send.
            if (action == 4) {
                return false;
            } else if (action == 6) {
                return false;
            }

            Log.w(TAG, "数据起始位置start=>" + start + ",本次上传数据长度dataLength=>" + lengthByte + ",本次读取长度=>" + byteRead);

            if (randomAccessFileLength - start > 0) {
                return true;
            }

        }
        return false;
    }


    /**
     * 文件继续传输
     */
    public void continueUploadFileVideo() throws IOException {
        // Steps the offset back one chunk from the last pointer and sends again from there. With
        // start at 520 and 10-byte chunks, the read restarts at 510.
        start = start - dataGrameLength;
        randomAccessFile.seek(start);
        // Measures the remaining length again, so near the end dataLength can shrink here too. It
        // is not raised.
        int fffInt = (int) (randomAccessFileLength - start);
        if (fffInt < dataGrameLength) {
            dataLength = fffInt;
        }
        // Cancels out the increment inside the upload call, so the counter stays where it was.
        pingPongTimes--;
        // Status 8 is stored before sending, so channelRead passes 8 on with the following chunks
        // and the loop keeps going. The return value is not used, because the next chunk is sent
        // from channelRead when the response arrives.
        DisplayApplication.bitDepth = 8;
        uploadVideo(channelHandlerContext, (byte) 8);
    }

    /**
     * Audio counterpart of continueUploadFileVideo. It steps back one chunk from start, resends
     * with action 8 and stores 8 in channelBits.
     */
    public void continueUploadFileAudio() throws IOException {
        start = start - dataGrameLength;
        randomAccessFile.seek(start);
        int fffInt = (int) (randomAccessFileLength - start);
        if (fffInt < dataGrameLength) {
            dataLength = fffInt;
        }
        // Cancels out the increment inside uploadAudio.
        pingPongTimes--;
        DisplayApplication.channelBits = 8;
        uploadAudio(channelHandlerContext, (byte) 8);
    }

    /**
     * Photo counterpart of continueUploadFileVideo. It steps back one chunk from start, resends
     * with action 8 and stores 8 in sampleBits.
     */
    public void continueUploadFilePhoto() throws IOException {
        start = start - dataGrameLength;
        randomAccessFile.seek(start);
        int fffInt = (int) (randomAccessFileLength - start);
        if (fffInt < dataGrameLength) {
            dataLength = fffInt;
        }
        // Cancels out the increment inside uploadPhoto.
        pingPongTimes--;
        DisplayApplication.sampleBits = 8;
        uploadPhoto(channelHandlerContext, (byte) 8);
    }

    /**
     * 取消传输文件
     */
    public void cancelUploadFileVideo() throws IOException {
        // Status 4 is both stored and passed, so the chunk read from the current position goes out
        // marked 4 and the call returns false. If the read hits end of file, no cancel frame is
        // sent.
        DisplayApplication.bitDepth = 4;
        uploadVideo(channelHandlerContext, (byte) 4);
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
        // Closes the file, zeroes the offset, read lengths, chunk size, timer and counter, and
        // posts 0 as event 304, the same end state as a finished upload.
        randomAccessFile.close();
        byteRead = 0;
        start = 0;
        dataLength = 0;
        startTime = 0;
        pingPongTimes = 0;
        dataGrameLength = 0;
        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
        EventDispatcher.getInstance().post(304, pingPongTimes);
        // The status goes back to 8 once the reset is done, matching the state after a finished
        // upload.
        DisplayApplication.bitDepth = 8;
    }

    /**
     * Audio counterpart of cancelUploadFileVideo: it sends one chunk with action 4 through
     * uploadAudio, closes and resets, and restores channelBits to 8.
     */
    public void cancelUploadFileAudio() throws IOException {
        DisplayApplication.channelBits = 4;
        uploadAudio(channelHandlerContext, (byte) 4);
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
        randomAccessFile.close();
        byteRead = 0;
        start = 0;
        dataLength = 0;
        startTime = 0;
        pingPongTimes = 0;
        dataGrameLength = 0;
        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
        EventDispatcher.getInstance().post(304, pingPongTimes);
        DisplayApplication.channelBits = 8;
    }

    /**
     * Photo counterpart of cancelUploadFileVideo: it sends one chunk with action 4 through
     * uploadPhoto, closes and resets, and restores sampleBits to 8.
     */
    public void cancelUploadFilePhoto() throws IOException {
        DisplayApplication.sampleBits = 4;
        uploadPhoto(channelHandlerContext, (byte) 4);
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "channelRead=》上传文件耗时：" + (endTime - startTime));
        randomAccessFile.close();
        byteRead = 0;
        start = 0;
        dataLength = 0;
        startTime = 0;
        pingPongTimes = 0;
        dataGrameLength = 0;
        Log.w(TAG, "channelRead=》文件已经读完--------" + byteRead);
        EventDispatcher.getInstance().post(304, pingPongTimes);
        DisplayApplication.sampleBits = 8;
    }

    /**
     * Turns an all-idle event into a heartbeat frame with command 4, built and length-prefixed the
     * same way as the chunk frames, and sent through sendData.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // 判断evt是否是IdleStateEvent（用于触发用户事件，包含 读空闲/写空闲/读写空闲 ）
        this.channelHandlerContext = ctx;
        // Every idle event is consumed here. Only the all-idle state sends a heartbeat;
        // reader-idle and writer-idle events are neither answered nor passed on.
        if (evt instanceof IdleStateEvent) {

            IdleStateEvent event = (IdleStateEvent) evt;// 强制类型转换
            // A null listener turns the heartbeat off.
            if (event.state() == IdleState.ALL_IDLE && listener != null) {

                // 没有交互时间，发送心跳
                FlatBufferBuilder builder2 = new FlatBufferBuilder(1024);
                // The message is a fixed text. It travels in a HeartbeatMessage under command 4,
                // the same code channelRead logs when the peer sends a heartbeat.
                int typeString = builder2.createString("request heart beat to server");
                HeartbeatMessage.startHeartbeatMessage(builder2);
                HeartbeatMessage.addMessage(builder2, typeString);
                int types = HeartbeatMessage.endHeartbeatMessage(builder2);
                builder2.finish(types);

                // The sender string is created after the message table is finished and before
                // startFrame, because no table may be open while a string is created.
                int senderDevice = builder2.createString(DisplayApplication.deviceUuid);
                // 创建FrameCodec缓冲
                FrameCodec.startFrame(builder2);
                FrameCodec.addSender(builder2, senderDevice);
                FrameCodec.addVersion(builder2, (byte) 0);
                FrameCodec.addCommand(builder2, (byte) 4);
                FrameCodec.addPayload(builder2, types);
                int frame3 = FrameCodec.endFrame(builder2);
                builder2.finish(frame3);
                // 需要发送的消息的二进制数据
                byte[] buf = builder2.sizedByteArray();

                //解决粘包问题，手动处理，在数据前加上4字节的数据长度
                byte[] lengthByte = DataHandlerAdapter.intToByteArray(4, buf.length);
                //将长度byte与数据byte合并
                byte[] combineByteArray = DataHandlerAdapter.combineByteArray(lengthByte, buf);

                // sendData adds no prefix, so the prefixed array is passed. Its result is not
                // checked.
                sendData(combineByteArray);
            }
        } else {
            // Events that are not idle events go on to the next handler.
            super.userEventTriggered(ctx, evt);
        }
    }

    /**
     * Forwards each outbound write unchanged to the next handler.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);

    }
}
