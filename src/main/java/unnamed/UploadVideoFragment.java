package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.flatbuffers.FlatBufferBuilder;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.controller.service.PlayControlUploadFileService;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.FunctionActivity;
import com.rennovex.quickshare.phone.view.activity.UploadFileActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload screen's video tab, as the audio tab (UploadAudioFragment) is for audio: the phone's
 * videos (VideoUploadAdapter; at most 9 chosen, none over 1 GiB). A long press starts or ends the
 * selection (510 / 511); the upload screen's bar chooses all (503) or none (502) and uploads the
 * chosen (512): the box is asked first (command 6, type 0), and on its yes (317) the chosen
 * videos are queued in DisplayApplication.pendingChannels and the first is sent. Pause (515),
 * continue (518) and cancel (521) act on the running video upload (DisplayApplication.bitDepth).
 */
public class UploadVideoFragment extends Fragment {
    public static UploadVideoFragment instance;

    public View rootView;
    public RecyclerView recyclerView;
    public View noDataLayout;
    public VideoUploadAdapter adapter;
    public List<VideoItem2> items = new ArrayList<>();
    public boolean selectMode;
    public ExoPlayer player;

    public static UploadVideoFragment getInstance() {
        if (instance == null) {
            instance = new UploadVideoFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_upload_video, container, false);
        EventBus.getDefault().register(this);
        recyclerView = rootView.findViewById(R.id.fragment_upload_video_recycler_view);
        noDataLayout = rootView.findViewById(R.id.fragment_upload_video_rl_no_data);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new VideoUploadAdapter(getActivity(), items);
        adapter.setListener(new VideoUploadAdapter.VideoItemActionListener() {
            @Override
            public void onItemClick(View v, int pos) {
                if (selectMode) {
                    EventBus.getDefault().post(new BusEvent(603, chosen().size() > 0));
                } else {
                    play(pos);
                }
            }

            @Override
            public void onItemDoubleClick(View v, int pos) {
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                setSelectMode(!selectMode);
            }

            @Override
            public void onPreviewClick(View v, int pos) {
                play(pos);
            }
        });
        recyclerView.setAdapter(adapter);
        player = new ExoPlayer.Builder(getActivity()).build();
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (selectMode) {
                setSelectMode(false);
            } else if (UploadFileActivity.uploadProgressLayout.getVisibility() == View.VISIBLE) {
                UploadFileActivity.uploadProgressLayout.setVisibility(View.GONE);
            } else {
                getActivity().finish();
            }
            return true;
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        items = MediaLibrary.queryVideoList(Integer.MAX_VALUE, 0);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        noDataLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (selectMode) {
            setSelectMode(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        player.release();
        player = null;
    }

    private void setSelectMode(boolean on) {
        selectMode = on;
        adapter.setSelectMode(on);
        adapter.unselectAll();
        EventBus.getDefault().post(new BusEvent(on ? 510 : 511));
    }

    private List<VideoItem2> chosen() {
        List<VideoItem2> chosen = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (Boolean.TRUE.equals(adapter.getCheckedMap().get(i))) {
                chosen.add(items.get(i));
            }
        }
        return chosen;
    }

    /** Plays the video on the phone in the video-player dialog. */
    private void play(int position) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogMediaPlayerStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_video_player, null);
        ((PlayerView) view.findViewById(R.id.simpleExoPlayerView)).setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new FileDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File(items.get(position).getPath())))));
        player.prepare();
        player.setPlayWhenReady(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> player.stop());
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) throws IOException {
        switch (event.getCode()) {
            case 502:
                adapter.unselectAll();
                break;
            case 503:
                adapter.toggleAll();
                break;
            case 512: {
                List<VideoItem2> chosen = chosen();
                DisplayApplication.eventDispatcher.refresh();
                long free = DisplayApplication.eventDispatcher.getAvailableSize();
                long size = 0;
                for (VideoItem2 item : chosen) {
                    size += item.getSize();
                }
                if (chosen.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.upload_file_please_select_upload_file_label_text, Toast.LENGTH_SHORT).show();
                } else if (free < 1024 * 1024 * 100) {
                    Toast.makeText(DisplayApplication.appContext, getString(R.string.box_storage_size_too_small_and_please_delete_label_text), Toast.LENGTH_LONG).show();
                } else if (size > free) {
                    Toast.makeText(DisplayApplication.appContext, getString(R.string.delete_files_too_big_and_please_delete_label_text), Toast.LENGTH_LONG).show();
                } else {
                    sendUploadRequest();
                }
                break;
            }
            case 317:
                DisplayApplication.pendingChannels.addAll(chosen());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(new Intent(getActivity(), PlayControlUploadFileService.class));
                }
                try {
                    FunctionActivity.nettyClient.sendVideo(new File(DisplayApplication.pendingChannels.get(0).getPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new BusEvent(304));
                }
                setSelectMode(false);
                break;
            case 318:
                Toast.makeText(getActivity(), R.string.upload_file_ohter_device_upload_label_text, Toast.LENGTH_SHORT).show();
                break;
            case 515:
                DisplayApplication.bitDepth = 6;
                break;
            case 518:
                DisplayApplication.bitDepth = 8;
                FunctionActivity.nettyClient.continueVideoUpload();
                break;
            case 521:
                DisplayApplication.bitDepth = 4;
                FunctionActivity.nettyClient.cancelVideoUpload();
                break;
        }
    }

    /** Asks the box whether the phone may upload (command 6, type 0); it answers with 7. */
    private void sendUploadRequest() {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        ClientInfoTable.startClientInfo(builder);
        ClientInfoTable.addType(builder, (byte) 0);
        PhotoWallFragment.send(builder, (byte) 6, ClientInfoTable.endClientInfo(builder));
    }
}
