package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * The play-control screen's file manager: the box's videos (RemoteVideoFragment), audio files
 * (AudioListFragment) and photos, with the box's storage figures. It holds the selection bar the
 * lists open when a file is pressed long (events 510 and 511): delete (501 videos, 504 audio),
 * select all (503 / 506) or none (502 / 505), and cancel (539). The box's answers on a delete are
 * handed to the lists: whether it lets the phone delete (event 319: 0 yes, else it is playing) as
 * 320 or 321, and what the deletion of videos (310) or audio (311) came to as 401 / 403 (done) or
 * 402 / 404 (not done: the list is asked for again).
 */
public class RemoteFileManagementFragment extends Fragment implements View.OnClickListener {
    public static final int TAB_VIDEO = 0;
    public static final int TAB_AUDIO = 1;
    public static final int TAB_PHOTO = 2;

    public static RemoteFileManagementFragment instance;

    public View rootView;
    public RadioButton videoTab, audioTab, photoTab;
    public int mediaType = TAB_VIDEO;
    public View selectBar;
    public Button deleteButton, cancelButton;
    public CheckBox selectAllBox;
    public ProgressBar storageBar;
    public TextView usedText, totalText;
    public View photoLayout, photoNoData;
    public GridView photoWall;
    public PhotoGridAdapter photoAdapter;

    public static RemoteFileManagementFragment getInstance() {
        if (instance == null) {
            instance = new RemoteFileManagementFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remote_file_management, container, false);
        videoTab = rootView.findViewById(R.id.actionbar_tab_video);
        audioTab = rootView.findViewById(R.id.actionbar_tab_audio);
        photoTab = rootView.findViewById(R.id.actionbar_tab_photo);
        selectBar = rootView.findViewById(R.id.ll_select);
        deleteButton = rootView.findViewById(R.id.btn_select_delete);
        cancelButton = rootView.findViewById(R.id.btn_select_cancel);
        selectAllBox = rootView.findViewById(R.id.checkbox_select_all);
        storageBar = rootView.findViewById(R.id.server_storage_info_progressbar);
        usedText = rootView.findViewById(R.id.server_storage_info_progressbar_sd_available_size_textview);
        totalText = rootView.findViewById(R.id.server_storage_info_progressbar_sd_total_size_textview);
        photoLayout = rootView.findViewById(R.id.rl_photo_wall);
        photoNoData = rootView.findViewById(R.id.fragment_remote_file_photo_rl_no_data);
        photoWall = rootView.findViewById(R.id.photo_wall);
        photoAdapter = new PhotoGridAdapter(getActivity(), R.layout.item_play_control_on_demand_photo_wall, new PhotoItem[0], photoWall);
        photoWall.setAdapter(photoAdapter);
        for (View view : new View[]{videoTab, audioTab, photoTab, deleteButton, cancelButton, selectAllBox}) {
            view.setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        showTab(mediaType);
        showStorage();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == videoTab) {
            showTab(TAB_VIDEO);
        } else if (v == audioTab) {
            showTab(TAB_AUDIO);
        } else if (v == photoTab) {
            showTab(TAB_PHOTO);
        } else if (v == deleteButton) {
            EventBus.getDefault().post(new BusEvent(mediaType == TAB_VIDEO ? 501 : 504));
        } else if (v == cancelButton) {
            EventBus.getDefault().post(new BusEvent(539));
        } else if (v == selectAllBox) {
            int code = selectAllBox.isChecked() ? (mediaType == TAB_VIDEO ? 503 : 506) : (mediaType == TAB_VIDEO ? 502 : 505);
            EventBus.getDefault().post(new BusEvent(code));
        }
    }

    /**
     * Shows one kind of file: the video or audio list in the fragment's frame, or the photo wall,
     * whose list is asked for here (the two lists ask for theirs when they resume).
     */
    private void showTab(int type) {
        mediaType = type;
        videoTab.setChecked(type == TAB_VIDEO);
        audioTab.setChecked(type == TAB_AUDIO);
        photoTab.setChecked(type == TAB_PHOTO);
        selectBar.setVisibility(View.GONE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (type == TAB_VIDEO) {
            transaction.replace(R.id.fl_play_control_remote_file_management_fragment, RemoteVideoFragment.getInstance());
        } else if (type == TAB_AUDIO) {
            transaction.replace(R.id.fl_play_control_remote_file_management_fragment, AudioListFragment.getInstance());
        } else {
            Fragment current = getChildFragmentManager().findFragmentById(R.id.fl_play_control_remote_file_management_fragment);
            if (current != null) {
                transaction.remove(current);
            }
        }
        transaction.commit();
        photoLayout.setVisibility(type == TAB_PHOTO ? View.VISIBLE : View.GONE);
        if (type == TAB_PHOTO) {
            PhotoWallFragment.showPhotos(photoAdapter, photoWall, photoNoData);
            AddAudioToPlayListFragment.requestList((byte) TAB_PHOTO);
        }
    }

    /**
     * The box's storage as it last reported it: the share in use on the bar, used and total in
     * the labels.
     */
    private void showStorage() {
        FileList storage = DisplayApplication.eventDispatcher;
        storageBar.setMax(100);
        storageBar.setProgress(storage.getTotal() > 0 ? (int) (storage.getUsed() * 100 / storage.getTotal()) : 0);
        usedText.setText(getString(R.string.remote_file_used_storage_space_auto_label_text, SizeFormatter.format(storage.getUsed())));
        totalText.setText(getString(R.string.remote_file_total_storage_space_auto_label_text, SizeFormatter.format(storage.getTotal())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 308:
                PhotoWallFragment.showPhotos(photoAdapter, photoWall, photoNoData);
                break;
            case 309:
                showStorage();
                break;
            case 510:
                selectAllBox.setChecked(false);
                selectBar.setVisibility(View.VISIBLE);
                break;
            case 511:
                selectBar.setVisibility(View.GONE);
                break;
            case 602:
                deleteButton.setEnabled((Boolean) event.getData());
                break;
            case 604:
                selectAllBox.setChecked(!(Boolean) event.getData());
                break;
            case 319:
                EventBus.getDefault().post(new BusEvent((Byte) event.getData() == 0 ? 320 : 321));
                break;
            case 310:
                EventBus.getDefault().post(new BusEvent((Byte) event.getData() == 0 ? 401 : 402));
                break;
            case 311:
                EventBus.getDefault().post(new BusEvent((Byte) event.getData() == 0 ? 403 : 404));
                break;
        }
    }
}
