/*
 * Hosts a file picker for building a playlist on a connected device. Three tab fragments (video,
 * audio, photo) share one container, and the current selection is read from the application-wide
 * DisplayApplication.taskHistory list. The intent extra "actionFlag" chooses between creating a
 * new named playlist and appending files to an existing one passed as "customPlayListInfoEntity".
 * On confirmation the selection is encoded as a FlatBuffers frame, prefixed with its 4-byte length
 * and sent through FunctionActivity.nettyClient. EventBus codes then report success or failure or
 * close the activity, and while it is in the foreground a playlist status service is kept running.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.PlayControlCurrentBoxPlayListStatusService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.AddAudioToPlayListFragment;
import unnamed.AddVideoToPlaylistFragment;
import unnamed.CustomPlayListInfo;
import unnamed.FileInfoTable;
import unnamed.FileListTable;
import unnamed.FrameCodec;
import unnamed.PhotoAddFragment;
import unnamed.PlayItemTable;
import unnamed.PlayListUpdateEncoder;
import unnamed.PlaylistItem;
import unnamed.CastDialog;

/**
 * The support action bar must exist, because onCreate sets its elevation and initViews installs a
 * custom view on it without a null check.
 */
public class CreatePlayListActivity extends BaseActivity {

    public RadioButton selectVideoButton, selectAudioButton, selectPhotoButton;
    public AddVideoToPlaylistFragment addVideoFragment;
    public AddAudioToPlayListFragment addAudioFragment;
    public PhotoAddFragment photoFragment;
    /**
     * Tracks the fragment now visible in the container; switchFragment compares against it to
     * ignore a tap on the tab already shown.
     */
    public Fragment currentFragment;
    public TextView cancelView, completeView;

    public ActionBar actionBar;

    /**
     * Values of the "actionFlag" extra; any other value, including the default 0 read in onCreate,
     * leaves the complete label unset and makes a complete tap with a selection do nothing.
     */
    public static final int ACTION_FLAG_CREATE = 1;
    public static final int ACTION_FLAG_ADD_FILES = 2;

    /**
     * Equal to the literal 0x02 that handleMessage and the 605 event case use, so both spellings
     * select the title-colour message.
     */
    public static final int MSG_UPDATE_TITLE_COLOR = 2;

    public int actionFlag;

    /**
     * Built lazily on the first complete tap in create mode and then reused, so its listeners and
     * name field persist between shows.
     */
    public CastDialog statusDialog;

    public static final int DIALOG_TYPE_CUSTOM_PLAY_LIST = 10;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 0x02){
                // msg.obj must be a Boolean: true turns both title actions white, false dims them
                // to grey; the 605 event case is the only sender in this class.
                if ((Boolean)msg.obj){
                    cancelView.setTextColor(Color.parseColor("#FFFFFF"));
                    completeView.setTextColor(Color.parseColor("#FFFFFF"));
                }else {
                    cancelView.setTextColor(Color.parseColor("#BCC4D2"));
                    completeView.setTextColor(Color.parseColor("#BCC4D2"));
                }
            }

        }
    };

    private void initViews(){
        addVideoFragment = new AddVideoToPlaylistFragment();
        // The newInstance() result replaces the object built on the line above, so it is the
        // instance shown and switched to later; the same holds for the audio and photo fragments
        // below.
        addVideoFragment = AddVideoToPlaylistFragment.newInstance();
        addAudioFragment = new AddAudioToPlayListFragment();
        addAudioFragment = AddAudioToPlayListFragment.newInstance();
        photoFragment = new PhotoAddFragment();
        photoFragment = PhotoAddFragment.newInstance();
        // Video is the starting tab; replace() puts it in the container so later switchFragment
        // calls can hide it.
        changeFragment(addVideoFragment);
        currentFragment = addVideoFragment;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is handed to the action bar as its custom view at
        // the end of this method.
        View titleContentView =  inflater.inflate(R.layout.custom_view_actionbar_create_play_list, null);
        cancelView = titleContentView.findViewById(R.id.tv_create_play_list_cancel);

        selectVideoButton = titleContentView.findViewById(R.id.actionbar_tab_select_video);
        selectAudioButton = titleContentView.findViewById(R.id.actionbar_tab_select_audio);
        selectPhotoButton = titleContentView.findViewById(R.id.actionbar_tab_select_photo);

        completeView = titleContentView.findViewById(R.id.tv_create_play_list_complete);
        if (actionFlag == ACTION_FLAG_CREATE){
            completeView.setText(getString(R.string.action_flag_create_custom_play_list_label_text));
        }else if (actionFlag == ACTION_FLAG_ADD_FILES){
            completeView.setText(getString(R.string.action_flag_add_files_to_play_list_label_text));
        }

        //取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the shared selection so the next picker starts empty.
                DisplayApplication.taskHistory.clear();
                CreatePlayListActivity.this.finish() ;
            }
        });

        //创建/添加
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows the toast that matches the mode; nothing is sent.
                if (DisplayApplication.taskHistory.size() == 0){
                    if (actionFlag == ACTION_FLAG_CREATE){
                        Toast.makeText(CreatePlayListActivity.this, getString(R.string.no_select_file_no_create_label_text), Toast.LENGTH_SHORT).show();
                    }else if (actionFlag == ACTION_FLAG_ADD_FILES){
                        Toast.makeText(CreatePlayListActivity.this, getString(R.string.no_select_file_no_add_label_text), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    if (actionFlag == ACTION_FLAG_CREATE){

                        if (statusDialog == null){
                            statusDialog = new CastDialog(CreatePlayListActivity.this, getString(R.string.box_custom_play_list_create_btn_label_text), DIALOG_TYPE_CUSTOM_PLAY_LIST, "", getString(R.string.create_custom_play_list_sure_button_label_text), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only an exactly empty name is rejected; a name made of
                                    // spaces passes this check.
                                    if (statusDialog.getPlayListName().equals("")){
                                        Toast.makeText(CreatePlayListActivity.this, getString(R.string.please_input_play_list_name_label_text), Toast.LENGTH_SHORT).show();
                                    }else {

                                        boolean nameUsed = false;
                                        // Exact, case-sensitive comparison against every known
                                        // playlist name; the loop does not stop at the first hit,
                                        // which does not change the result.
                                        for (int i = 0; i < DisplayApplication.sessionList.size(); i++){
                                            if (DisplayApplication.sessionList.get(i).getName().equals(statusDialog.getPlayListName())){
                                                nameUsed = true;
                                            }
                                        }

                                        if (nameUsed){
                                            Toast.makeText(CreatePlayListActivity.this, getString(R.string.play_list_name_used_label_text), Toast.LENGTH_SHORT).show();
                                        }else {
                                            // The selection is passed before it is cleared;
                                            // encoding into the byte array finishes inside this
                                            // call, so the clear on the next line cannot alter the
                                            // frame.
                                            sendCustomPlayList(statusDialog.getPlayListName(), DisplayApplication.taskHistory);
                                            DisplayApplication.taskHistory.clear();
                                            // This activity's own subscriber handles the 605 event
                                            // posted next by dimming the title actions to grey.
                                            EventBus.getDefault().post(new BusEvent(539));
                                            EventBus.getDefault().post(new BusEvent(605, false));
                                            // Resetting the name before dismissing means the
                                            // reused dialog opens empty next time.
                                            statusDialog.setPlayListName("");
                                            statusDialog.dismiss();
                                        }
                                    }

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cancel button also clears the typed name so it does not
                                    // reappear on the next show.
                                    statusDialog.setPlayListName("");
                                    statusDialog.dismiss();
                                }
                            }, false);
                            statusDialog.consumeBackKey();
                            // Taps outside the dialog do not dismiss it.
                            statusDialog.setCanceledOnTouchOutside(false);
                        }
                        // Keeps show() from being called again while the reused dialog is already
                        // visible.
                        if (statusDialog != null && !statusDialog.isShowing()){
                            statusDialog.show();
                        }
                    }else if (actionFlag == ACTION_FLAG_ADD_FILES){
                        // The existing playlist's metadata comes from the launching intent;
                        // sendPlayListUpdate calls its getters directly, so this extra must be
                        // present in add mode.
                        CustomPlayListInfo dataEntity = (CustomPlayListInfo) getIntent().getSerializableExtra("customPlayListInfoEntity");
                        for (int i = 0; i < DisplayApplication.taskHistory.size(); i++) {
                            // Merges the new selection into taskList, skipping items it already
                            // contains by equals, and the whole merged list is sent; for example
                            // taskList [A, B] plus taskHistory [B, C] gives [A, B, C].
                            if (!DisplayApplication.taskList.contains(DisplayApplication.taskHistory.get(i))) {
                                DisplayApplication.taskList.add(DisplayApplication.taskHistory.get(i));
                            }
                        }

                        try {
                            // Update type 3 is also the result value that event 338 checks before
                            // clearing taskList and closing, so in this mode the activity stays
                            // open until that event arrives.
                            sendPlayListUpdate(dataEntity, DisplayApplication.taskList,(byte) 3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        });

        //点击切换视频文件列表
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // The other two tabs are unchecked by hand so only the tapped one appears
                // selected; the audio and photo listeners below do the same.
                selectAudioButton.setChecked(false);
                selectPhotoButton.setChecked(false);
                switchFragment(currentFragment, addVideoFragment);
                currentFragment = addVideoFragment;

            }
        });

        //点击切换音频文件列表
        selectAudioButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                selectVideoButton.setChecked(false);
                selectPhotoButton.setChecked(false);
                switchFragment(currentFragment, addAudioFragment);
                currentFragment = addAudioFragment;
            }
        });

        //点击切换图片文件列表
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                selectVideoButton.setChecked(false);
                selectAudioButton.setChecked(false);
                switchFragment(currentFragment, photoFragment);
                currentFragment = photoFragment;

            }
        });

        actionBar = getSupportActionBar();
        // The mask covers custom view, title and home, but only custom is set, so the default
        // title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(titleContentView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

    }

    /**
     * Encodes a new playlist as a FileList table (name plus a vector of PlayItem tables) wrapped
     * in a Frame of message type 54, then sends it length-prefixed. FlatBuffers cannot build a
     * string or table while another table is open, so every string is created before its table's
     * start call and the item vector before startFileList. An empty list produces a playlist with
     * an empty items vector.
     */
    public final void sendCustomPlayList(String playListName, List<PlaylistItem> playListItems){

        List<PlaylistItem> testTask = new ArrayList<>();
        testTask.addAll(playListItems);

        // 1024 is only the starting capacity; the builder grows its buffer as content is added.
        FlatBufferBuilder writer = new FlatBufferBuilder(1024);

        int fileListNameOffset = 0;
        {
            int playListNameOffset = writer.createString(playListName);
            fileListNameOffset = playListNameOffset;
        }

        int fileListItemOffset = 0;
        {
            // Holds one table offset per item in list order, so the vector keeps the selection
            // order.
            int[] playListEntityListOffset = new int[testTask.size()];
            for (int i = 0; i < testTask.size(); i ++){
                // Every string this item needs is created here, before startPlayItem opens the
                // table.
                int fileEntityPathOffset = writer.createString(testTask.get(i).getPath());
                byte fileEntityCategory = testTask.get(i).getCategory();
                long fileEntitySize = testTask.get(i).getSize();
                int fileEntityHostDevice = testTask.get(i).getHostDevice();
                int fileEntityName = writer.createString(testTask.get(i).getName());
                long fileEntityLastModify = testTask.get(i).getLastModify();
                long fileEntityVideoDuration = testTask.get(i).getVideoDuration();
                int fileEntityVideoCodec = writer.createString(testTask.get(i).getVideoCodec());
                long fileEntityHash = testTask.get(i).getHash();
                int fileEntityMd5 = writer.createString(testTask.get(i).getMd5());


                PlayItemTable.startPlayItem(writer);
                PlayItemTable.addPath(writer, fileEntityPathOffset);
                PlayItemTable.addCategory(writer, fileEntityCategory);
                PlayItemTable.addSize(writer, fileEntitySize);
                PlayItemTable.addHostDevice(writer, fileEntityHostDevice);
                PlayItemTable.addName(writer, fileEntityName);
                PlayItemTable.addLastModify(writer, fileEntityLastModify);
                PlayItemTable.addVideoDuration(writer, fileEntityVideoDuration);
                PlayItemTable.addVideoCodec(writer, fileEntityVideoCodec);
                PlayItemTable.addHash(writer, fileEntityHash);
                PlayItemTable.addMd5(writer, fileEntityMd5);

                int playListEntityOffset = PlayItemTable.endPlayItem(writer);
                writer.finish(playListEntityOffset);
                playListEntityListOffset[i] = playListEntityOffset;
            }
            // The vector must be built before startFileList opens the enclosing table.
            int playListListOffset = FileListTable.createItemsVector(writer, playListEntityListOffset);
            FileListTable.startFileList(writer);
            FileListTable.addName(writer, fileListNameOffset);
            FileListTable.addItems(writer, playListListOffset);
            int fileListOffset = FileListTable.endFileList(writer);
            writer.finish(fileListOffset);
            fileListItemOffset = fileListOffset;
        }
        // The source UUID string is likewise created before startFrame opens the frame table.
        int srcUuidOffset = writer.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(writer);
        FrameCodec.addSrcUuid(writer, srcUuidOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        // This method always sends type 54, while sendPlayListUpdate sends 58.
        FrameCodec.addMessageType(writer, (byte) 54);
        FrameCodec.addPayload(writer, fileListItemOffset);
        writer.finish(FrameCodec.endFrame(writer));

        // sizedByteArray copies out only the bytes that were written, from the buffer's current
        // position to its end.
        byte[] message = writer.sizedByteArray();

        // prefix the message with its 4-byte length
        byte[] length = intToBytes(4, message.length);

        // For example a 300-byte frame becomes 304 bytes, beginning 00 00 01 2C.
        message = concatBytes(length, message);
        FunctionActivity.nettyClient.send(message);
    }

    /**
     * Encodes a PlayListUpdate table holding updateType, the playlist's FileInfo metadata and the
     * full item list, wraps it in a Frame of message type 58 and sends it length-prefixed the same
     * way as sendCustomPlayList. Being static, it can be called without an activity instance;
     * dataEntity must not be null because its getters are called directly.
     */
    public static void sendPlayListUpdate(CustomPlayListInfo dataEntity, List<PlaylistItem> testTask, byte updateType) throws IOException {
        List<PlaylistItem> addItemList = new ArrayList<>();
        addItemList.addAll(testTask);

        FlatBufferBuilder writer = new FlatBufferBuilder(1024);


        //Play List info
        int fileInfoOffset = 0;
        {
                int fileEntityPlayOffset = dataEntity.getPlayIndex();
                int fileEntityNameOffset = writer.createString(dataEntity.getName());
                long fileEntityTotalSize = dataEntity.getTotalSize();
                int fileEntityTotalCount = dataEntity.getTotalCount();
                byte fileEntityImage = dataEntity.getImage();
                int fileEntityPlayPath = dataEntity.getPlayPath();
                long fileEntityCreatTime = dataEntity.getCreateTime();
                long fileEntityModifyTime = dataEntity.getModifyTime();
                int fileEntityInfo = writer.createString(dataEntity.getInfo());
                byte fileEntityState = dataEntity.getState();
                int fileEntityUrl = writer.createString(dataEntity.getUrl());
                byte fileEntityCategory = dataEntity.getCategory();


            // Starts only after every string above exists, since no object may be created while
            // this table is open.
            FileInfoTable.startFileInfo(writer);
            FileInfoTable.addPlayIndex(writer, fileEntityPlayOffset);
            FileInfoTable.addName(writer, fileEntityNameOffset);
            FileInfoTable.addTotalSize(writer, fileEntityTotalSize);
            FileInfoTable.addTotalCount(writer, fileEntityTotalCount);
            FileInfoTable.addImage(writer, fileEntityImage);
            FileInfoTable.addPlayPath(writer, fileEntityPlayPath);
            FileInfoTable.addCreateTime(writer, fileEntityCreatTime);
            FileInfoTable.addModifyTime(writer, fileEntityModifyTime);
            FileInfoTable.addInfo(writer, fileEntityInfo);
            FileInfoTable.addState(writer, fileEntityState);
            // The entity's URL string fills the table's LastPlayedPath field.
            FileInfoTable.addLastPlayedPath(writer, fileEntityUrl);
            FileInfoTable.addCategory(writer, fileEntityCategory);
            fileInfoOffset = FileInfoTable.endFileInfo(writer);
            writer.finish(fileInfoOffset);

        }

        int[] playItemOffsetList;
        {
            playItemOffsetList = new int[addItemList.size()];
            for (int i = 0; i < addItemList.size(); i++){
                // As in sendCustomPlayList, each item's strings are created before its table is
                // started.
                int fileEntityPathOffset = writer.createString(addItemList.get(i).getPath());
                byte fileEntityCategory = addItemList.get(i).getCategory();
                long fileEntitySize = addItemList.get(i).getSize();
                int fileEntityHostDevice = addItemList.get(i).getHostDevice();
                int fileEntityName = writer.createString(addItemList.get(i).getName());
                long fileEntityLastModify = addItemList.get(i).getLastModify();
                long fileEntityVideoDuration = addItemList.get(i).getVideoDuration();
                int fileEntityVideoCodec = writer.createString(addItemList.get(i).getVideoCodec());
                long fileEntityHash = addItemList.get(i).getHash();
                int fileEntityMd5 = writer.createString(addItemList.get(i).getMd5());


                PlayItemTable.startPlayItem(writer);
                PlayItemTable.addPath(writer, fileEntityPathOffset);
                PlayItemTable.addCategory(writer, fileEntityCategory);
                PlayItemTable.addSize(writer, fileEntitySize);
                PlayItemTable.addHostDevice(writer, fileEntityHostDevice);
                PlayItemTable.addName(writer, fileEntityName);
                PlayItemTable.addLastModify(writer, fileEntityLastModify);
                PlayItemTable.addVideoDuration(writer, fileEntityVideoDuration);
                PlayItemTable.addVideoCodec(writer, fileEntityVideoCodec);
                PlayItemTable.addHash(writer, fileEntityHash);
                PlayItemTable.addMd5(writer, fileEntityMd5);

                int fileListItemOffset = PlayItemTable.endPlayItem(writer);
                writer.finish(fileListItemOffset);
                playItemOffsetList[i] = fileListItemOffset;
            }
        }

        // Like the item offsets, the vector must be complete before startPlayListUpdate opens the
        // update table.
        int fileListListOffset = FileListTable.createItemsVector(writer, playItemOffsetList);
        PlayListUpdateEncoder.startPlayListUpdate(writer);
        PlayListUpdateEncoder.addUpdateType(writer, (byte) updateType);
        PlayListUpdateEncoder.addPlayListInfo(writer, fileInfoOffset);
        PlayListUpdateEncoder.addItems(writer, fileListListOffset);
        int playListUpdateOffset = PlayListUpdateEncoder.endPlayListUpdate(writer);
        writer.finish(playListUpdateOffset);

        int srcUuidOffset = writer.createString(DisplayApplication.deviceUuid);
        FrameCodec.startFrame(writer);
        FrameCodec.addSrcUuid(writer, srcUuidOffset);
        FrameCodec.addFlag(writer, (byte) 0);
        // Type 58 marks an update frame, against 54 for a new playlist.
        FrameCodec.addMessageType(writer, (byte) 58);
        FrameCodec.addPayload(writer, playListUpdateOffset);
        writer.finish(FrameCodec.endFrame(writer));

        byte[] message = writer.sizedByteArray();

        // prefix the message with its 4-byte length
        byte[] length = intToBytes(4, message.length);

        message = concatBytes(length, message);
        FunctionActivity.nettyClient.send(message);
    }

    /**
     * ByteBuffer is big-endian by default, so 300 becomes 00 00 01 2C; byteCount must be at least
     * 4 or putInt overflows, and any bytes after the first four stay zero.
     */
    private static byte[] intToBytes(int byteCount, int value) {
        return ByteBuffer.allocate(byteCount).putInt(value).array();
    }


    /**
     * Returns a new array holding b1 followed by b2 without changing either input; lengths 4 and
     * 300 give 304.
     */
    private static byte[] concatBytes(byte[] b1, byte[] b2) {
        byte[] ret = new byte[b1.length + b2.length];
        System.arraycopy(b1, 0, ret, 0, b1.length);
        System.arraycopy(b2, 0, ret, b1.length, b2.length);
        return ret;
    }

    /**
     * Asks for at most one running task and returns true only when that task's top activity
     * belongs to another package; an empty list gives false.
     */
    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);

        if (!taskInfos.isEmpty() &&
                !(taskInfos.get(0).topActivity.getPackageName()).equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is locked to portrait and keeps the screen on while shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_create_play_list);
        getSupportActionBar().setElevation(0);
        // Registration lasts until onDestroy, so result events such as 335 and 338 close the
        // activity even while it is paused.
        EventBus.getDefault().register(this);
        // The mode must be read before initViews, which picks the complete label and click
        // behaviour from it.
        actionFlag = getIntent().getIntExtra("actionFlag", 0);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public Intent startServiceIntent;
    public Intent stopServiceIntent;
    @Override
    public void onPause() {
        super.onPause();
        // Each service intent is created once and reused on later pauses and resumes.
        if (stopServiceIntent == null) {
            stopServiceIntent = new Intent(this, PlayControlCurrentBoxPlayListStatusService.class);
        }
        stopService(stopServiceIntent);
        // Clearing the flag lets onResume start the service again on return.
        PlayControlCurrentBoxPlayListStatusService.isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is started only when this app's activity is on top and the flag says it is
        // not already running.
        if (!isOtherAppOnTop(getApplicationContext())) {
            if (!PlayControlCurrentBoxPlayListStatusService.isRunning) {
                if (startServiceIntent == null) {
                    startServiceIntent = new Intent(this, PlayControlCurrentBoxPlayListStatusService.class);
                }
                startService(startServiceIntent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Delivered on the main thread, so toasts, finish() and handler messages are issued directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 605:
                Message msg = new Message();
                // The 605 payload must be a boolean; it is forwarded through the handler to set
                // the title colours.
                boolean isShow = (boolean) event.getData();
                msg.obj = isShow;
                msg.what = 0x02;
                handler.sendMessage(msg);
                break;

            case 338: {
                // Only result type 3, the type this activity sends when adding files, clears
                // taskList and closes; other types are ignored.
                byte fileOperationResultType = (byte) event.getData();
                if (fileOperationResultType == 3) {
                    DisplayApplication.taskList.clear();
                    finish();
                }
            }
            break;
            // Codes 206 and 200 close the activity without touching the shared lists.
            case 206:{
                finish();
            }
            break;
            case 200:{
                finish();
            }
            break;
            case 335:
                // Success clears the selection before closing, as cancel does.
                Toast.makeText(this, getString(R.string.play_control_create_box_custom_play_list_data_success_label_text), Toast.LENGTH_SHORT).show();
                DisplayApplication.taskHistory.clear();
                finish();
                break;
            case 336:
                // Failure leaves the activity open with its selection so the user can try again.
                Toast.makeText(this, getString(R.string.play_control_create_box_custom_play_list_data_failed_label_text), Toast.LENGTH_SHORT).show();
                break;
            default:break;
        }
    }


    /**
     * Uses replace, so it suits only the first fragment; tab changes go through switchFragment,
     * which hides and shows fragments instead of removing them.
     */
    private void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_play_control_create_play_list_fragment, fragment);
        transaction.commit();
    }

    /**
     * 点击切换Fragment
     * @param from 当前显示fragment
     * @param to 点击需要用户显示的fragment
     */
    public void switchFragment(Fragment from, Fragment to){
        // A tap on the visible tab does nothing. Otherwise the previous fragment is hidden, and
        // the target is added to the container if it is not yet added or shown again if it is.
        if (currentFragment != to){
            currentFragment = to;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()){
                // from may be null, and then nothing is hidden and only the target is
                // handled.
                if (from != null){
                    transaction.hide(from);
                }
                transaction.add(R.id.fl_play_control_create_play_list_fragment, to).commit();
            }else {
                if (from != null){
                    transaction.hide(from);
                }
                transaction.show(to).commit();
            }
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar closes the picker without clearing the shared selection.
        finish();
        return super.onSupportNavigateUp();
    }

}
