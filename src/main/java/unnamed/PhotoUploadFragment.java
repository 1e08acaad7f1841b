/*
 * Shows the photos of one folder in a grid and lets the user preview them, switch into a
 * multi-select mode, and send the checked photos over the app's socket client. onCreateView
 * queries the folder, fills both photos and photoArray, and wires an adapter whose callbacks
 * either open a preview sheet or recount the selection. It also registers the fragment with the
 * event bus. Later work arrives as numbered bus events handled in onSubscribeEvent, which checks
 * storage, sends an upload request, starts the file transfer or changes the selection. Grid
 * refreshes go through handler, which re-queries the folder and hands a fresh array to the
 * adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.flatbuffers.FlatBufferBuilder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.PlayControlUploadFileService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.ValidationException;
import org.jupnp.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jupnp.util.MimeType;

/**
 * 照片上传fragment
 */

public class PhotoUploadFragment extends Fragment implements ConnectionMonitor.ConnectionListener {
    public List<PhotoItem> selectedList;
    /**
     * videoList and currentIndex track the position that moveToVideo steps through; it writes the
     * title, resource URL, MIME type and metadata string in the next fields.
     */
    public ArrayList<MediaItem> videoList;
    public String currentTitle;
    public int currentIndex;
    public String currentUrl;
    public String currentResourceUrl;
    public String mimeType = "";
    public Context context;
    /**
     * The single object handed out by getInstance; onDestroy clears it only when the fragment
     * being destroyed is this one, so an older fragment's teardown cannot drop a newer instance.
     */
    public static PhotoUploadFragment instance = null;
    public UploadController uploadController = null;// 上传控制类对象
    public GridView gridView;
    /**
     * Current folder contents; photoArray holds the same items in the same order, and indices into
     * both match the keys of the adapter's checked-state map.
     */
    public ArrayList<PhotoItem> photos = new ArrayList<>();
    public String folderPath;
    public View dialogView;
    public List<String> filePaths;
    public ImageRequestBuilder imageLoader;
    public HostAddressProvider upnpHelper;
    public ActionSheet dialogHelper;
    public Button sendButton;
    public DeviceItem downloadHelper = null;
    public AndroidUpnpService upnpService = null;
    /**
     * Cleared by UploadHandler whenever it receives a message.
     */
    public boolean refreshPending = false;
    public UploadHandler uploadHandler = new UploadHandler();
    public PhotoItem[] photoArray;
    /**
     * Grid position of the photo last opened for preview, given to the image loader as its current
     * position.
     */
    public int selectedIndex = 0;
    /**
     * True while the grid is in multi-select mode; changed by long press, the back key, detaching
     * and a finished send in event 317.
     */
    public boolean selectMode = false;
    public PhotoGridAdapter photoAdapter;
    /**
     * When set, closing the preview sheet or pausing the fragment marks the upload controller
     * pending, and the flag is then cleared.
     */
    public boolean dismissPending;

    /**
     * Lazily creates one shared fragment and returns that same object on every later call until it
     * is destroyed, so its fields (selection, mode flags) persist between uses.
     */
    public static PhotoUploadFragment getInstance() {
        if (instance == null)
            instance = new PhotoUploadFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Kept for inflating views, building the action sheet and showing toasts; attach precedes
        // view creation, so it is set before onCreateView uses it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_upload_photo_second,container,false);

        //注册事件
        EventBus.getDefault().register(this);
        //设置菜单对话框的展示布局
        dialogHelper = ActionSheet.create(context);

        // 初始化连接监听
        ConnectionMonitor.addListener(this);
        //自定义数据组装菜单数据
        dialogView = View.inflate(context, R.layout.custom_view_play_control_upload_file_photo_control, null);
        // The send button lives in the overlay view given to the image loader and starts hidden;
        // the preview dismiss callbacks later reset its label.
        sendButton = dialogView.findViewById(R.id.btn_send_photo);
        sendButton.setVisibility(View.GONE);
        // If the provider cannot be created the exception is only printed, upnpHelper keeps its
        // previous value, and view creation continues.
        try{
            upnpHelper = HostAddressProvider.getInstance(context);
        }catch (ValidationException e){
            e.printStackTrace();
        }
        //获取图片列表
        folderPath = UploadSession.getInstance().getFolderPath();
        ArrayList<PhotoItem> widget = new ArrayList<>();
        List<PhotoItem> photoList = MediaLibrary.queryImageList(folderPath);
        photos.clear();
        photos.addAll(photoList);
        // The queried list is copied into an array because the adapter is built from one; handler
        // repeats the same copy on every refresh.
        photoArray = new PhotoItem[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            photoArray[i]=photoList.get(i);
        }
        gridView = view.findViewById(R.id.photo_wall);
        //配置自定义adapter
        photoAdapter = new PhotoGridAdapter(context,0,photoArray,gridView);
        //初始化图片缓存工具
        filePaths = new ArrayList<>();
        for (PhotoItem item : photoList) {
            filePaths.add(ImageDownloader.Scheme.FILE.wrap(item.getPath()));
        }
        // The loader is built once over those URIs with dialogView as its overlay; each preview
        // later reuses it by moving its current position.
        imageLoader = ImageRequestBuilder.builder()
                .setFilePaths(filePaths)
                .setLoadingImage(R.drawable.photo_loading)
                .setErrorImage(R.drawable.photo_error)
                .setLoadingListener(new ImageLoadingListener())
                .setDecoder(new ImageDecoder())
                .setDownloader(ImageDownloaders.create(context.getApplicationContext()))
                .setBackgroundColor(Color.parseColor("#000000"))
                .setFadeDuration(100).setThreadCount(20).setOverlayView(dialogView)
                .setShowProgress(false).setCacheOnDisk(true).setCacheInMemory(false)
                .setCropToFit(false).setRetainBitmap(false).setAsync(true).into(gridView, R.id.photo);

        photoAdapter.setListener(new PhotoGridAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                //选择模式下点击图片框选图片
                if(selectMode){
                    HashMap<Integer,Boolean> checkedStates = photoAdapter.getCheckedStates();
                    boolean isSelected = false;
                    for (int i = 0; i < photos.size(); i++) {
                        if(checkedStates.get(i)){
                            isSelected = true;
                            break;
                        }
                    }
                    //显示选择图片数
                    DisplayApplication.selectedCount = 0;
                    for (int i = 0, len = photos.size(); i < len; i++)
                    {
                        if(checkedStates.get(i)){
                            DisplayApplication.selectedCount++;
                        }
                    }
                    //通知是否有选中的图片
                    if(isSelected){
                        EventBus.getDefault().post(new BusEvent(603, Boolean.TRUE));
                    }else {
                        EventBus.getDefault().post(new BusEvent(603,Boolean.FALSE));
                    }
                }else {
                    //普通模式下进入预览
                    selectedIndex = position;
                    imageLoader.setCurrentPosition(selectedIndex);
                    imageLoader.setLongClickListener(new ActionSheet.ItemLongClickListener(){
                        @Override
                        public void onItemLongClick(ImageView gridView, String url, int position){
                        }
                    });
                    dialogHelper.bindTo(imageLoader).show(new ActionSheet.ActionSheetDismissListener() {
                        @Override
                        public void onCancel(){
                        }

                        @Override
                        public void onDismiss(){
                            // Acts only while an upload is left pending, then resets the flag so
                            // the controller is marked once per pending state.
                            if(dismissPending){
                                uploadController.setPending(Boolean.TRUE);
                                sendButton.setText(R.string.btn_upload_photo_label_text);
                                dismissPending = false;
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotoLongClick(View view, int position) {
                //长按图片切换选择模式
                if(selectMode){
                    photoAdapter.setSelectMode(false);
                    handler.sendEmptyMessage(0);

                    EventBus.getDefault().post(new BusEvent(511));
                }
                else {
                    photoAdapter.setSelectMode(true);
                    handler.sendEmptyMessage(0);

                    EventBus.getDefault().post(new BusEvent(510));
                }
                selectMode = !selectMode;
            }

            @Override
            public void onCheckChanged(View v, int position) {
                //勾选图片框
                if(selectMode){
                    HashMap<Integer,Boolean> checkedStates = photoAdapter.getCheckedStates();
                    boolean isSelected = false;
                    for (int i = 0; i < photos.size(); i++) {
                        if(checkedStates.get(i)){
                            isSelected = true;
                            break;
                        }
                    }
                    //显示选择图片数
                    DisplayApplication.selectedCount = 0;
                    for (int i = 0, len = photos.size(); i < len; i++)
                    {
                        if(checkedStates.get(i)){
                            DisplayApplication.selectedCount++;
                        }
                    }
                    //通知是否有选中的图片
                    if(isSelected){
                        EventBus.getDefault().post(new BusEvent(603, Boolean.TRUE));
                    }else {
                        EventBus.getDefault().post(new BusEvent(603,Boolean.FALSE));
                    }
                }
            }

            @Override
            public void onPreviewClick(View view, int position) {
                //选择图片预览
                selectedIndex = position;
                imageLoader.setCurrentPosition(selectedIndex);

                imageLoader.setLongClickListener(new ActionSheet.ItemLongClickListener(){
                    @Override
                    public void onItemLongClick(ImageView gridView, String url, int position){
                    }
                });

                dialogHelper.bindTo(imageLoader).show(new ActionSheet.ActionSheetDismissListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {
                        if(dismissPending){
                            uploadController.setPending(Boolean.TRUE);
                            sendButton.setText(R.string.btn_upload_photo_label_text);
                            dismissPending = false;
                        }
                    }
                });
            }
        });

        gridView.setAdapter(photoAdapter);
        selectedList=new ArrayList<>();

        //监听返回事件
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);
        return view;
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            photos.clear();
            ArrayList<PhotoItem> encoder  = new ArrayList<>();
            ArrayList<PhotoItem> aggregateResult = MediaLibrary.queryImageList(folderPath);
            photos.addAll(aggregateResult);
            photoArray = new PhotoItem[photos.size()];
            for (int i = 0; i < photos.size(); i++) {
                photoArray[i] = photos.get(i);
            }
            photoAdapter.setPhotos(photoArray);
            photoAdapter.notifyDataSetChanged();
        }
    };

    /* 发送文件 */
    private void sendFile(String filePath) throws IOException
    {
        // Hands the file to the shared socket client; an IOException goes to the caller, and in
        // event 317 that leads to posting 304.
        File file = new File(filePath);
        FunctionActivity.nettyClient.sendPhoto(file);
    }

    /* 发包消息转byte[] */
    private static byte[] intToBytes(int totalLength, int n) {
        // ByteBuffer writes big-endian, so with totalLength 4 a value of 300 becomes 00 00 01 2C;
        // a larger totalLength would leave zero bytes after the int.
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
        byteBuffer.putInt(n);
        return byteBuffer.array();
    }

    /* 拼接byte[] */
    private static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
        // The result is bytes1 followed by bytes2; here that is the 4-byte length and then the
        // payload.
        byte[] result = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, result, 0, bytes1.length);
        System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
        return result;
    }

    /* 发送上传请求 */
    private void sendUploadRequest() {
        // The client-info table (type 0) and the device UUID string are written first, so their
        // offsets exist before the frame table that refers to them is started. The frame carries
        // flag 0 and command byte 6, and the table offset goes in through addSize.
        FlatBufferBuilder protoWriter = new FlatBufferBuilder(1024);
        ClientInfoTable.startTable(protoWriter);
        ClientInfoTable.addType(protoWriter, (byte) 0);
        int user = ClientInfoTable.endTable(protoWriter);
        protoWriter.finish(user);
        int offset = protoWriter.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(protoWriter);
        FrameCodec.addOffset(protoWriter, offset);
        FrameCodec.addFlag(protoWriter, (byte) (0x00));
        FrameCodec.addCommand(protoWriter, (byte) 6);
        FrameCodec.addSize(protoWriter, user);
        int frame = FrameCodec.endFrame(protoWriter);
        protoWriter.finish(frame);
        //根据发送的数据组装byte[]，前4字节为长度
        byte[] data = protoWriter.sizedByteArray();
        byte[] length = intToBytes(4, data.length);
        byte[] bytes = concatBytes(length, data);
        FunctionActivity.nettyClient.send(bytes);
    }

    @Override
    public void onItemSelected(int connectionState){

    }

    @Override
    public void onResume(){
        // UploadController.active is false while this fragment is resumed and is set true again in
        // onPause.
        UploadController.active = false;
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // The preview sheet is closed before pausing. Any upload still marked dismissPending is
        // then handed to the controller here and the flag cleared, as on sheet dismissal.
        dialogHelper.dismiss();
        super.onPause();
        if (dismissPending) {
            uploadController.setPending(Boolean.TRUE);
            dismissPending = false;
        }
        UploadController.active = true;
        // Only selectedList is emptied here; the adapter's checked states are left as they are.
        if(selectedList!=null)
        selectedList.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Detaching while selecting turns select mode off in the adapter and announces it with
        // 511, without queuing a grid refresh.
        if(this.selectMode){
            photoAdapter.setSelectMode(false);
            EventBus.getDefault().post(new BusEvent(511));
            selectMode = !selectMode;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // The guard avoids a second registration when onCreateView has already registered; onStop
        // unregisters, so a restart without a new view registers here again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听返回事件
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of the back key is handled and consumed; key-up events and other
            // keys return false and pass through.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                //选择模式下返回，结束图片选择模式
                if(selectMode){
                    photoAdapter.setSelectMode(false);
                    handler.sendEmptyMessage(0);

                    EventBus.getDefault().post(new BusEvent(511));

                    selectMode = !selectMode;
                }
                else {
                    // Outside select mode UploadSession.mode is set to 1. Back then hides the
                    // activity's overlay if it is visible, and only when the overlay is already
                    // hidden pops the fragment back stack.
                    UploadSession.getInstance();
                    UploadSession.mode = 1;

                    if (UploadFileActivity.overlayLayout.getVisibility() == View.VISIBLE)
                        UploadFileActivity.overlayLayout.setVisibility(View.GONE);
                    else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 执行eventBus推送过来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) throws IOException{
        // Runs on the main thread; codes not listed in the switch are ignored.
        switch (event.getCode()){
            // 315 only queues a grid refresh.
            case 315:
                handler.sendEmptyMessage(0);
                break;

            // 514 sends an upload request only after three checks. At least one photo must be
            // checked, the free space after refresh must be at least 100*1024*1024 = 104,857,600
            // bytes, and the checked photos' summed sizes must not exceed that space.
            case 514: {
                HashMap<Integer,Boolean> iterable = photoAdapter.getCheckedStates();
                //判断是否选择过文件
                boolean isSelectedAndSend = false;
                for (int i = 0; i < photos.size(); i++) {
                    if(iterable.get(i)){
                        isSelectedAndSend = true;
                    }
                }
                if(!isSelectedAndSend){
                    Toast.makeText(getActivity(), R.string.upload_file_please_select_upload_file_label_text, Toast.LENGTH_SHORT).show();
                }
                else{
                    //判断手机空间是否足够发送文件
                    DisplayApplication.eventDispatcher.refresh();
                    long c = DisplayApplication.eventDispatcher.getAvailableSize();

                    //若小于100M则提示不能发送
                    if(c < 100*1024*1024){
                        Toast.makeText(DisplayApplication.appContext,
                                getString(R.string.box_storage_size_too_small_and_please_delete_label_text),
                                Toast.LENGTH_LONG).show();
                    }
                    //否则判断勾选文件的总大小是否超过剩余空间
                    else{
                        // With 200 MiB free and checked photos of 60 MiB and 150 MiB the total is
                        // 210 MiB, more than the free space, so the too-big toast is shown and no
                        // request is sent.
                        long totalBytesTransferable = 0;
                        for (int i = 0, len = photos.size(); i < len; i++) {
                            if(!iterable.get(i)){
                                continue;
                            }
                            totalBytesTransferable = totalBytesTransferable + photos.get(i).getSize();
                        }
                        if(totalBytesTransferable>c){
                            Toast.makeText(DisplayApplication.appContext,
                                    getString(R.string.delete_files_too_big_and_please_delete_label_text),
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            sendUploadRequest();
                        }
                    }
                }
                break;
            }

            // 517, 520 and 523 set DisplayApplication.sampleBits to 6, 8 and 4; 520 also resumes
            // and 523 cancels the photo transfer on the socket client.
            case 517:
                DisplayApplication.sampleBits = 6;
                break;

            case 520:
                DisplayApplication.sampleBits = 8;
                resumePlayback();
                break;

            case 523:
                DisplayApplication.sampleBits = 4;
                pausePlayback();
                break;

            // 317 appends each checked photo to transferHistory, starts the upload service in the
            // foreground on API 26 and later (below that no service is started), and sends the
            // first entry of transferHistory. Whether or not sending throws, it then leaves select
            // mode and refreshes the grid.
            case 317: {
                HashMap<Integer,Boolean> iterable = photoAdapter.getCheckedStates();
                for (int i = 0; i < photos.size(); i++) {
                    if(iterable.get(i)){
                        DisplayApplication.transferHistory.add(photos.get(i));
                    }
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(getActivity(), PlayControlUploadFileService.class);
                        getActivity().startForegroundService(intent);
                    }
                    sendFile(DisplayApplication.transferHistory.get(0).getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BusEvent(304));
                }
                photoAdapter.setSelectMode(false);

                handler.sendEmptyMessage(0);

                EventBus.getDefault().post(new BusEvent(511));
                selectMode = false;
                break;
            }

            case 318:
                Toast.makeText(getActivity(), R.string.upload_file_ohter_device_upload_label_text, Toast.LENGTH_SHORT).show();
                break;

            // 508 clears the adapter's checked states without recounting selectedCount or posting
            // 603.
            case 508:
                photoAdapter.clearSelection();
                break;

            // 509 asks the adapter to check every photo, then recounts as a tap in select mode
            // does; with n photos all checked, selectedCount becomes n and 603 is posted with TRUE
            // unless the folder is empty.
            case 509: {
                photoAdapter.selectAll();
                HashMap<Integer,Boolean> checkedStates = photoAdapter.getCheckedStates();
                boolean isSelected = false;
                for (int i = 0; i < photos.size(); i++) {
                    if(checkedStates.get(i)){
                        isSelected = true;
                        break;
                    }
                }
                //显示选择图片数
                DisplayApplication.selectedCount = 0;
                for (int i = 0, len = photos.size(); i < len; i++)
                {
                    if(checkedStates.get(i)){
                        DisplayApplication.selectedCount++;
                    }
                }
                //通知是否有选中的图片
                if(isSelected){
                    EventBus.getDefault().post(new BusEvent(603,Boolean.TRUE));
                }else {
                    EventBus.getDefault().post(new BusEvent(603,Boolean.FALSE));
                }
                break;
            }
        }
    }

    /**
     * Within this class, pausePlayback and resumePlayback are called only for events 523 and 520
     * and pass straight to the shared socket client.
     */
    public final void pausePlayback() throws IOException {
        FunctionActivity.nettyClient.cancelPhotoUpload();
    }

    public final void resumePlayback() throws IOException {
        FunctionActivity.nettyClient.continuePhotoUpload();
    }

    /**
     * 按偏移量切换视频
     */
    private void moveToVideo(int nextIndex){
        // A positive offset stops with a toast when currentIndex is already the last video; a zero
        // or negative offset stops when it is the first. With 3 videos, currentIndex 2 and
        // nextIndex 1 show the last-video toast, while currentIndex 1 and nextIndex -1 move to 0.
        if (nextIndex > 0) {
            if (currentIndex >= videoList.size() - 1) {
                Toast.makeText(context, R.string.av_info_last_video_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (currentIndex == 0) {
                Toast.makeText(context, R.string.av_info_first_video_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        currentIndex = currentIndex + nextIndex;
        MediaItem mediaItem = videoList.get(currentIndex);
        Item item = mediaItem.getItem();
        currentTitle = item.getTitle();
        currentResourceUrl = videoList.get(currentIndex).getItem().getFirstResource().getValue();
        MimeType contentFormatMimeType = item.getResources().get(0).getProtocolInfo().getContentFormatMimeType();
        // If the first resource has no MIME type or no subtype, the method returns having updated
        // only currentTitle and currentResourceUrl, so mimeType and currentUrl keep the previous
        // video's values.
        if(contentFormatMimeType==null) {
            return;
        }
        if(contentFormatMimeType.getSubtype()==null){
            return;
        }
        mimeType=contentFormatMimeType.toString();

        currentUrl = DidlMetadata.build(item);
    }

    /**
     * Any message it receives clears refreshPending; the content of the message is ignored.
     */
    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            refreshPending = false;
        }
    }
}
