/*
 * Shows a remote-control panel: eight buttons send key codes or request the app list through the
 * shared ConnectionManager, and a three-column grid lists apps that open when tapped. The grid's
 * adapter is built on RemoteControlActivity.activityRecords, which onReceiveAppsInfo refills on
 * the main thread before notifying the adapter, closing the loading dialog and posting
 * COMMAND_LOAD_APPS_DONE. The fragment registers as the connection's remote callback in
 * onCreateView and unregisters in onDestroyView, so app lists are only handled while its views
 * exist.
 */
package com.rennovex.andisplay.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennovex.andisplay.android.AppListViewAdapter;
import com.rennovex.andisplay.android.RecyclerItemClickListener;
import com.rennovex.andisplay.android.RemoteControlActivity;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.net.IRemoteCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import unnamed.AppsInfo;
import unnamed.ThumbnailItem;

/**
 * Remote-control panel. The buttons send key codes through ConnectionManager, the grid lists apps
 * to launch, and the app list arrives through IRemoteCallback.
 */
public class AppListFragment extends Fragment implements IRemoteCallback {
    @BindView(R.id.appListView)
    RecyclerView appListView;
    @BindView(R.id.Power)
    Button mPowerBtn;
    @BindView(R.id.Apps)
    Button mAppsBtn;
    @BindView(R.id.VolumeMinus)
    Button mVolumeMinusBtn;
    @BindView(R.id.VolumePlus)
    Button mVolumePlusBtn;
    @BindView(R.id.Write)
    Button mWriteBtn;
    @BindView(R.id.home)
    Button mHomeBtn;
    @BindView(R.id.Mute)
    Button mMuteBtn;
    @BindView(R.id.Menu)
    Button mMenuBtn;

    private List<ThumbnailItem> apps;
    private AppListViewAdapter adapter;
    private ProgressDialog loadingDialog;
    private ConnectionManager presenter;

    public AppListFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.control_layout,container, false);
        ButterKnife.bind(this,view);

        // apps is the same list object as RemoteControlActivity.activityRecords; onReceiveAppsInfo
        // clears and refills that object rather than replacing it.
        apps = RemoteControlActivity.activityRecords;
        adapter = new AppListViewAdapter(getContext(), apps);
        // Three columns: seven apps fill rows of 3, 3 and 1.
        appListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        appListView.setAdapter(adapter);

        appListView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), appListView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is used directly as an index into apps, so that list must
                // not change without the adapter being notified.
                ThumbnailItem ar = apps.get(position);
                presenter.requestOpenApp(ar);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Assigned after the touch listener is installed; that is enough because the listener
        // reads presenter only when a tap arrives, after onCreateView has returned.
        presenter = ConnectionManager.getInstance();
        // Registers for onReceiveAppsInfo; onDestroyView clears the registration again.
        presenter.setRemoteCallback(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the connection stops calling into a fragment whose views are gone.
        presenter.setRemoteCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @OnClick({R.id.Power,R.id.Apps,R.id.VolumeMinus,R.id.VolumePlus, R.id.Write,R.id.home,R.id.Mute, R.id.Menu})
    public void sendControlEventCmd(Button button){
        switch (button.getId()) {
            case R.id.Power:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_POWER);
                break;
            case R.id.Apps:
                // Created once and reused on later taps; the user cannot cancel it, and
                // onReceiveAppsInfo dismisses it when the list arrives.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(getActivity());
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setIndeterminate(true);
                }
                loadingDialog.setMessage("Loading Apps,Please wait a moment...");
                loadingDialog.show();
                presenter.requestAppDataInfo();
                break;
            case R.id.VolumeMinus:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case R.id.VolumePlus:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case R.id.Write:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_ASSIST);
                break;
            case R.id.home:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_HOME);
                break;
            case R.id.Mute:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_VOLUME_MUTE);
                break;
            case R.id.Menu:
                presenter.sendControlEventCmd(KeyEvent.KEYCODE_BACK);
                break;
        }
    }

    @Override
    public void onReceiveAppsInfo(AppsInfo appsResult) {
        // The callback may come from any thread; observeOn moves the list update, adapter
        // notification and dialog dismissal to the main thread, where views may be touched.
        Observable.just(appsResult).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AppsInfo>() {
            @Override
            public void call(AppsInfo appsResult) {
                // Clears and refills the shared list in place, so every holder of this list object
                // sees the new apps; an empty result leaves the grid empty.
                RemoteControlActivity.activityRecords.clear();
                RemoteControlActivity.activityRecords.addAll(appsResult.apps);
                apps = RemoteControlActivity.activityRecords;
                adapter.notifyDataSetChanged();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Posted after the UI update, so subscribers handling COMMAND_LOAD_APPS_DONE
                // already see the new list.
                CommandEvent commandEvent = new CommandEvent();
                commandEvent.type = CommandEvent.COMMAND_LOAD_APPS_DONE;
                EventBus.getDefault().post(commandEvent);
            }
        });
    }

    @Override
    public void onReceiveFailed(int errorCode) {
    }

    /** Asks the box for its apps again (RemoteControlActivity, when its control page is shown). */
    public void refresh() {
        // Unlike the Apps button this shows no loading dialog; presenter is set in onCreateView,
        // so this must run only after the view has been created.
        presenter.requestAppDataInfo();
    }
}
