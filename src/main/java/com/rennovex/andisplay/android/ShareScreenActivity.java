/*
 * Runs the screen for one connected receiver. It drives screen sharing through a bound
 * ShareScreenService and reacts to numbered CommandEvent messages from the EventBus. It also
 * publishes a local UPnP device and fills its content directory from the phone's MediaStore.
 * Startup is a chain: a worker thread resolves the Wi-Fi address, handler message 4 binds the UPnP
 * service, that connection creates the local device and starts the library scan, and message 2
 * loads the content grid. Share state reported by the service arrives through stateHandler and is
 * kept in shareState, which gates every action that starts or stops sharing.
 */
package com.rennovex.andisplay.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.activities.TransparentActivity;
import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.andisplay.android.net.IConnectListener;
import com.rennovex.andisplay.android.dialog.ConfirmDialog;
import com.rennovex.andisplay.android.dialog.ConnectingDialog;
import com.rennovex.andisplay.android.dialog.MessageDialog;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.events.RequestEvent;
import com.rennovex.andisplay.android.service.ShareScreenService;
import com.rennovex.andisplay.android.service.ShareScreenService.ShareState;
import com.rennovex.andisplay.android.utils.NetUtils;
import com.rennovex.andisplay.android.snapshot.ScreenSnapper;
import com.rennovex.andisplay.dlna.adapter.LocalContentAdapter;
import com.rennovex.andisplay.dlna.dmp.DmpDevice;
import com.rennovex.andisplay.media.ContentCache;
import com.rennovex.andisplay.content.model.ContentItem;
import com.rennovex.andisplay.media.content.ContentQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.dialog.styled.custom.builder.CustomDialogBuilder;
import lib.dialog.styled.custom.builder.OnButtonClickListener;
import lib.dialog.styled.custom.builder.OnViewCreatedListener;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jupnp.util.MimeType;

import ru.noties.debug.Debug;
import unnamed.ContentEntry;
import unnamed.FileNameUtils;
import unnamed.HostAddressProvider;
import unnamed.MediaContentDao;
import unnamed.MediaThumbUtils;
import unnamed.ObjectRegistry;

public class ShareScreenActivity extends BaseActivity {
    /**
     * Capture-permission result from the MediaProjection prompt. It is static, so it outlives this
     * activity instance. onActivityResult also copies it into ShareShadowActivity, and toggleShare
     * skips the system prompt whenever a stored intent with RESULT_OK exists.
     */
    public static Intent captureResultIntent;
    public static int captureResultCode;
    /**
     * Views bound by ButterKnife in onCreate; they are null until ButterKnife.bind has run, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.mirror)
    Button mMirrorButton;
    @BindView(R.id.capture)
    Button mCaptureButton;
    @BindView(R.id.launch_remote)
    Button mRemoteButton;
    @BindView(R.id.btn_refresh)
    ImageButton mRefreshButton;
    @BindView(R.id.btn_audios)
    Button mAudioButton;
    @BindView(R.id.btn_videos)
    Button mVideoButton;
    @BindView(R.id.btn_pictures)
    Button mPictureButton;
    @BindView(R.id.btn_documents)
    Button mDocumentButton;
    @BindView(R.id.media_layout)
    View mMediaLayout;
    @BindView(R.id.share_btn)
    Button mActionButton;
    @BindView(R.id.device_name)
    TextView mDeviceNameTextView;
    @BindView(R.id.device_ip)
    TextView mDeviceIpTextView;
    @BindView(R.id.status_tip)
    TextView mStatusTextView;
    @BindView(R.id.operation_body)
    View mOperationView;
    @BindView(R.id.module_body)
    View mModuleView;
    @BindView(R.id.tools_snap)
    Button mToolSnapButton;
    @BindView(R.id.snap_container)
    View mSnapContainer;
    @BindView(R.id.tools_rc)
    Button mToolRemoteButton;
    @BindView(R.id.start_mirror)
    Button mStarMirrorButton;
    @BindView(R.id.preparing_progress_bar)
    ProgressBar mProgressBarPreparing;
    @BindView(R.id.content_list)
    RecyclerView mContentLv;
    @BindView(R.id.app_name)
    TextView mTitleView;
    @BindView(2131296476)
    RadioGroup modeRadioGroup;
    /**
     * Set in shareServiceConnection when the bound service connects, and cleared on disconnect or
     * in cleanupShare. Most event cases call it without a null check, so they rely on the binding
     * made in onStart having completed.
     */
    ShareScreenService shareService;

    /**
     * Last state delivered by the service through stateHandler message 2. It stays null until the
     * first report, so comparisons against CONNECTED or SHARING are false before then.
     */
    ShareState shareState;
    ProgressDialog progressDialog;
    @BindView(R.id.radioGroup)
    RadioGroup contentRadioGroup;
    @BindView(R.id.radio_image)
    RadioButton imageRadioBtn;
    @BindView(R.id.radio_audio)
    RadioButton audioRadioBtn;
    @BindView(R.id.radio_video)
    RadioButton videoRadioBtn;
    @BindView(R.id.radio_doc)
    RadioButton docRadioBtn;

    /**
     * Records the controller whose content connectToDevice last loaded; contentHandler message 2
     * consults it before loading again.
     */
    private String lastDeviceName;
    private NotificationManager notificationManager;
    private Notification shareNotification;
    private DisplayApplication displayApplication;
    private ButtonClickReceiver buttonReceiver;
    /**
     * Feature flags filled from the receiver's feature byte in event 20. Only that case assigns
     * them, and only to true, so once enabled they stay enabled for the life of this activity.
     */
    private boolean canMirror = false;
    private boolean canCapture = false;
    /**
     * Credentials from the launching intent. Event 4 answers the receiver's authentication request
     * with devicePassword when fromScan is set and with remotePin when fromCast is set.
     */
    private String devicePassword;
    private boolean fromCast = false;
    private boolean fromScan = false;
    private String remotePin;
    private String remoteName;
    private String remoteIp;
    private String remoteVersion;
    /**
     * Shared by mirror and snapshot requests; each request replaces the reference with a new
     * dialog. It is closed by events 15, 28 and 32 or by onStop.
     */
    private ConnectingDialog loadingDialog;
    /**
     * Folder containers under Images get ids from 4 upward (one above the Images container id
     * "3"). Each new folder met during the image scan adds one, so the first folder is "4", the
     * second "6" (the Documents id "5" is skipped), and so on.
     */
    private int nextContainerId = Integer.valueOf("3") + 1;
    /**
     * Folder of the previous image during the image scan. While it is empty, the next image opens
     * the first folder container.
     */
    String currentFolder = null;
    /**
     * Started just before a snapshot request and stopped when event 15 reports the saved picture.
     */
    private ScreenSnapper screenSnapper;
    private Context context = this;
    /**
     * True between onStop and the next onResume. toggleShare uses it to avoid launching the system
     * capture prompt while the screen is not visible.
     */
    private boolean inBackground;
    /**
     * Media servers (deviceList) and receiver renderers (rendererList) seen by the UPnP registry.
     * Both are changed only on the main thread: the listener posts through runOnUiThread, and
     * onServiceConnected clears them on the main thread.
     */
    private ArrayList<DmpDevice> deviceList = new ArrayList<DmpDevice>();
    private ArrayList<DmpDevice> rendererList = new ArrayList<DmpDevice>();

    private ImageLoader imageLoader;
    /**
     * Static, so the content directory is built once per process. Later instances go straight from
     * loadMediaLibrary to contentHandler message 2.
     */
    private static boolean contentLoaded;
    private LocalContentAdapter contentAdapter;
    /**
     * Result of the port 11022 connection made in onCreate.
     */
    private boolean connectSuccess;

    private DeviceRegistryListener registryListener;
    private AndroidUpnpService upnpService;
    /**
     * Cleared by event 29 when the receiver reports type 9, 10 or 11. While it is false, the
     * bluetooth requests in events 10, 11 and 21 are ignored.
     */
    private boolean operationsAllowed = true;
    private ArrayList<ContentItem> contentItems = new ArrayList<>();
    /**
     * Created once in upnpConnection; its host address is the base of every resource URL built in
     * loadMediaLibrary.
     */
    private HostAddressProvider dlnaDevice;

    /**
     * loadCount counts finished content loads, and contentMap keeps a copy of the item list for
     * each, keyed from 0. Both are reset by connectToDevice and refreshContentList.
     */
    private Integer loadCount = 0;
    private Map<Integer, ArrayList<ContentItem>> contentMap;
    /**
     * Main-thread handler for the startup and content chain, created during construction on the
     * main thread. Worker threads post 4 when the local address is resolved, 2 when the media
     * library is ready and 3 when a device refresh ends. refreshContentList posts 1 after filling
     * the grid.
     */
    private Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 hides the progress bar and stores a copy of contentItems, so later
                    // clears of contentItems leave the saved entry intact. The first load lands
                    // under key 0, because loadCount is incremented before loadCount - 1 is used.
                    Debug.d("handler " + "CONTENT_GET_SUC");
                    mProgressBarPreparing.setVisibility(View.GONE);
                    loadCount++;
                    ArrayList<ContentItem> newContentItems = new ArrayList<ContentItem>();
                    newContentItems.addAll(contentItems);
                    contentMap.put(loadCount - 1, newContentItems);
                    break;
                case 2: {
                    // Message 2 means the library is ready. Content is loaded only when a media
                    // server controller has been chosen and it differs from the one recorded in
                    // lastDeviceName. Without a controller, the user is told to connect first.
                    context = ShareScreenActivity.this;
                    displayApplication = (DisplayApplication) getApplication();
                    if (DisplayApplication.dmpController == null) {
                        Toast.makeText(context, R.string.conn_device_first, Toast.LENGTH_SHORT).show();
                    } else {
                        if (lastDeviceName == null || "" == lastDeviceName) {
                            connectToDevice();
                        } else if (lastDeviceName != DisplayApplication.dmpController.toString()) {
                            connectToDevice();
                        }
                    }
                    break;
                }
                case 3: {
                    // Message 3 ends a manual refresh. The progress dialog closes and, if the
                    // search loop found no matching renderer, a toast says so.
                    if (null != progressDialog) progressDialog.cancel();
                    if (rendererList.size() <= 0) {
                        Toast.makeText(context, R.string.notify_no_device, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 4:
                    // Message 4 creates the listener before binding, and onDestroy relies on that
                    // order: it unbinds the UPnP service only when registryListener is non-null.
                    // Binding goes through the application context, and onDestroy unbinds through
                    // the same context.
                    registryListener = new DeviceRegistryListener();
                    getApplicationContext().bindService(
                            new Intent(getApplicationContext(), AndroidUpnpServiceImpl.class),
                            upnpConnection, Context.BIND_AUTO_CREATE);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ServiceConnection upnpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, IBinder service) {
            // Runs on the main thread each time the UPnP service binds. Clearing both lists first
            // means they reflect only this binding. The service is also published through
            // DisplayApplication for other screens.
            deviceList.clear();
            rendererList.clear();
            upnpService = (AndroidUpnpService) service;
            DisplayApplication.upnpService = upnpService;
            Log.v("RobinTest", "Connected to UPnP Service");
            // create dlna device
            if (dlnaDevice == null) {
                try {
                    // The local device is created once per activity instance, and a rebinding
                    // reuses it. Any failure while creating or registering it shows a toast and
                    // returns before the registry listener is added or a search is started.
                    dlnaDevice = HostAddressProvider.getInstance(ShareScreenActivity.this);
                    upnpService.getRegistry().addDevice(dlnaDevice.getLocalDevice());
                    // The local device also goes through onDeviceAdded, so it appears in
                    // deviceList like any discovered server. On the main thread, runOnUiThread
                    // applies the change at once.
                    DmpDevice dmpdevice = new DmpDevice(dlnaDevice.getLocalDevice());
                    registryListener.onDeviceAdded(dmpdevice);
                    // load media library content database into dlna Device
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The MediaStore scan runs off the main thread. Its completion is
                                // signalled by the message 2 that loadMediaLibrary posts at its
                                // end.
                                loadMediaLibrary();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    Toast.makeText(ShareScreenActivity.this, "create httpserver failed", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            // add the media servers already known to the registry
            for (Device device : upnpService.getRegistry().getDevices()) {
                // Only devices of type schemas-upnp-org MediaServer are picked up here. Renderers
                // already in the registry are not; they reach rendererList only through
                // remoteDeviceAdded.
                if (device.getType().getNamespace().equals("schemas-upnp-org")
                        && device.getType().getType().equals("MediaServer")) {
                    DmpDevice dmpdevice = new DmpDevice(device, device.getDetails().getFriendlyName(),
                            device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
                    registryListener.onDeviceAdded(dmpdevice);

                }
            }

            // The listener is attached after the existing devices are copied, and the search
            // starts after that, so devices found by the search arrive through the listener
            // callbacks.
            upnpService.getRegistry().addListener(registryListener);

            // search asynchronously for devices
            upnpService.getControlPoint().search();

            // use the first known server and renderer as defaults
            if ((deviceList != null && deviceList.size() > 0) && DisplayApplication.dmpController == null) {
                DisplayApplication.dmpController = deviceList.get(0);
            }

            if ((rendererList != null && rendererList.size() > 0) && DisplayApplication.selectedDevice == null) {
                DisplayApplication.selectedDevice = rendererList.get(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    /**
     * Column order matters: the thumbnail scan reads index 0 as the image id and index 1 as the
     * thumbnail path.
     */
    private String[] thumbnailColumns = {MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA};

    private ServiceConnection shareServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Debug.v("onServiceConnected");
            // The binder is cast to the service's LocalBinder, so the service must run in this
            // process. The listener is attached before startConnection so the state changes it
            // causes reach stateHandler. The real display size and density are passed so the
            // capture matches the physical screen.
            ShareScreenService.LocalBinder binder = (ShareScreenService.LocalBinder) service;
            shareService = binder.getService();
            DisplayApplication.shareService = shareService;
            shareService.setShareScreenListener(shareScreenListener);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            Debug.v("metrics.widthPixels:" + metrics.widthPixels + ", metrics.heightPixels:" + metrics.heightPixels);
            shareService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            shareService.startConnection(remoteIp);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is detached and the reference dropped when the connection to the
            // service is lost, so later null checks see it gone.
            Debug.v("onServiceDisconnected");
            shareService.removeShareScreenListener(shareScreenListener);
            shareService = null;
        }
    };
    /**
     * Main-thread handler for share state. Message 1 toggles sharing, 2 applies a ShareState
     * reported by the service, and 3 cancels the share notification.
     */
    private Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    toggleShare();
                    break;
                case 2:
                    ShareState state = (ShareState) msg.obj;
                    // Every state first resets the action button to the start icon; only SHARING
                    // swaps in the sharing icon below.
                    mActionButton.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.selector_start_mirror), null, null);
                    switch (state) {
                        case NONE:
                            mStatusTextView.setText(R.string.share_status_disconnected);
                            mActionButton.setEnabled(false);
                            mMirrorButton.setEnabled(false);
                            mCaptureButton.setEnabled(false);
                            break;
                        case CONNECTING:
                            mStatusTextView.setText(R.string.share_status_connecting);
                            mActionButton.setEnabled(false);
                            mMirrorButton.setEnabled(false);
                            mCaptureButton.setEnabled(false);
                            break;
                        case CONNECTED:
                            mStatusTextView.setText(R.string.share_status_connected);
                            mActionButton.setEnabled(true);
                            mCaptureButton.setEnabled(canCapture);
                            // remoteVersion comes from the launching intent and must be non-null
                            // here. Mirroring is enabled when the version string contains '@' or
                            // when the receiver announced the mirror feature.
                            if (remoteVersion.contains("@") || canMirror) {
                                mMirrorButton.setEnabled(true);
                            } else {
                                mMirrorButton.setEnabled(false);
                            }
                            // Opening from a scan with no password starts sharing right away.
                            // fromScan is cleared first, so this path and event 26, which handles
                            // a non-null password, launch ShareShadowActivity at most once between
                            // them.
                            if (fromScan && ("".equals(devicePassword) || devicePassword == null)) {
                                fromScan = false;
                                Intent loadIntent = new Intent(ShareScreenActivity.this, ShareShadowActivity.class);
                                loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                loadIntent.putExtra("auto_share", true);
                                startActivity(loadIntent);
                            }
                            break;
                        case SHARING:
                            mStatusTextView.setText(R.string.share_status_sharing);
                            mActionButton.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.selector_start_mirror_sharing), null, null);
                            mActionButton.setEnabled(true);
                            mCaptureButton.setEnabled(canCapture);
                            if (remoteVersion.contains("@") || canMirror) {
                                mMirrorButton.setEnabled(true);
                            } else {
                                mMirrorButton.setEnabled(false);
                            }
                            break;
                        case TIME_OUT:
                            // A timeout is reported to the user as failed authentication, and the
                            // activity finishes. Finishing leads to onDestroy, which runs
                            // cleanupShare.
                            mStatusTextView.setText(R.string.share_status_timeout);
                            Toast.makeText(context, getString(R.string.auth_fail_dialog_content), Toast.LENGTH_SHORT).show();
                            mActionButton.setEnabled(false);
                            mMirrorButton.setEnabled(false);
                            finish();
                            break;
                        default:
                            break;
                    }
                    // Visibility follows canMirror after every state change. The snapshot tool
                    // button is made visible only here, on the canMirror branch.
                    if (!canMirror) {
                        mStarMirrorButton.setVisibility(View.INVISIBLE);
                        mDocumentButton.setVisibility(View.INVISIBLE);
                    } else {
                        mToolSnapButton.setVisibility(View.VISIBLE);
                        mStarMirrorButton.setVisibility(View.VISIBLE);
                        mDocumentButton.setVisibility(View.VISIBLE);
                    }
                    // The state is stored after the UI update and also published in
                    // DisplayApplication for other screens.
                    shareState = state;
                    DisplayApplication.shareCallback = shareState;
                    break;
                case 3:
                    // Notification id 200 is cancelled only while the app is in the foreground.
                    // onResume schedules this message one second after the screen returns.
                    if ((notificationManager != null)
                            && DisplayApplication.isForeground) {
                        notificationManager.cancel(200);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Play/pause flag mirrored into the service with setPlay. The notification button flips it,
     * and stopping or starting a share sets it.
     */
    public boolean playing = false;
    private ShareScreenService.ShareScreenListener shareScreenListener = new ShareScreenService.ShareScreenListener() {
        @Override
        public void onStateChanged(ShareState state) {
            // Service callbacks become message 2, so every UI change runs on stateHandler's main
            // thread whatever thread the service reports from.
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = state;
            stateHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1002 is the request code toggleShare uses for the screen-capture prompt. On RESULT_OK
        // the grant is stored both here and in ShareShadowActivity. The current state then
        // decides: CONNECTED starts sharing and SHARING stops it. A denial leaves any stored grant
        // unchanged.
        if (requestCode == 1002) {
            switch (resultCode) {
                case RESULT_OK:
                    Debug.d("get capture permission success!");
                    captureResultCode = ShareShadowActivity.resultCode = resultCode;
                    captureResultIntent = ShareShadowActivity.resultIntent = intent;
                    Debug.d("mResultCode:" + captureResultCode + ",mResultIntent:" + captureResultIntent);

                    if (shareState == ShareState.CONNECTED) {
                        shareService.requestStartShareScreen();
                    } else if (shareState == ShareState.SHARING) {
                        shareService.stopShareScreen();
                    }
                    break;
                default:
                    break;

            }
        }
    }


    public void onClickAll(View v) {
        // Restores the full list in the adapter after a filter. contentAdapter is created by
        // refreshContentList, so every filter assumes the content list has been loaded.
        contentAdapter.setItems(contentItems);
        contentAdapter.notifyDataSetChanged();
    }

    public void onClickExcel(View v) {
        // Each filter rebuilds the one shared filteredItems list from contentItems by exact MIME
        // match, clearing it first, so switching filters never accumulates items. This one keeps
        // the old and new spreadsheet types.
        filteredItems.clear();
        for (ContentItem item : contentItems) {
            if (item.getMimeType().equals("application/vnd.ms-excel")
                    || item.getMimeType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                filteredItems.add(item);
            }
        }
        contentAdapter.setItems(filteredItems);
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * Mirroring needs the receiver's mirror feature; without it, only a notice is shown. While
     * sharing, the user confirms first, because the current share is stopped before the mirror
     * request. The button stays disabled until a later state change re-enables it.
     */
    public void onClickMirror(View view) {
        Debug.v("onClickMirror:" + canMirror);
        if (canMirror) {
            if (shareState == ShareState.SHARING) {
                final ConfirmDialog confirm = new ConfirmDialog(this);
                confirm.setConfirmButton(getString(R.string.mirror_confirm), new ConfirmDialog.ConfirmOkListener() {
                    @Override
                    public void onConfirm() {
                        if (shareState == ShareState.SHARING) shareService.stopShareScreen();
                        loadingDialog = new ConnectingDialog(ShareScreenActivity.this);
                        loadingDialog.setMessage(getString(R.string.requesting_mirror));
                        loadingDialog.show();
                        mMirrorButton.setEnabled(false);
                        shareService.stopShareScreen();
                        shareService.requestMirror();
                        confirm.dismiss();
                    }
                });
                confirm.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmCancelListener() {
                    @Override
                    public void onCancel() {
                        confirm.dismiss();
                    }
                });
                confirm.show();
            } else {
                loadingDialog = new ConnectingDialog(this);
                loadingDialog.setMessage(getString(R.string.requesting_mirror));
                loadingDialog.show();
                mMirrorButton.setEnabled(false);
                shareService.stopShareScreen();
                shareService.requestMirror();
            }
        } else {
            MessageDialog notifyDlg = new MessageDialog(this);
            notifyDlg.setMessage(getString(R.string.enable_mirror_notice));
            notifyDlg.show();
        }
    }

    ArrayList<ContentItem> queriedItems = new ArrayList<>();
    private ArrayList<ContentItem> filteredItems = new ArrayList<>();

    public void onClickPDF(View v) {
        // Same pattern as the spreadsheet filter, matching only application/pdf.
        filteredItems.clear();
        for (ContentItem item : contentItems) {
            if (item.getMimeType().equals("application/pdf")) {
                filteredItems.add(item);
            }
        }
        contentAdapter.setItems(filteredItems);
        contentAdapter.notifyDataSetChanged();
    }

    public void onClickPPT(View v) {
        // Matches the old and new presentation MIME types.
        filteredItems.clear();
        for (ContentItem item : contentItems) {
            if (item.getMimeType().equals("application/vnd.ms-powerpoint")
                    || item.getMimeType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                filteredItems.add(item);
            }
        }
        contentAdapter.setItems(filteredItems);
        contentAdapter.notifyDataSetChanged();
    }


    public void onClickPickDocument(View v) {
        // Documents are offered only when the receiver supports mirroring; otherwise a notice
        // explains why.
        if (canMirror) {
            openMediaDisplay("document");
        } else {
            MessageDialog notifyDlg = new MessageDialog(this);
            notifyDlg.setMessage(getString(R.string.enable_doc_notice));
            notifyDlg.show();
        }
    }


    public void onClickPickImage(View v) {
        // Image, audio and video picks go straight to openMediaDisplay with no feature check.
        openMediaDisplay("image");
    }

    public void onClickPickMusic(View v) {
        openMediaDisplay("audio");
    }

    public void onClickPickVideo(View v) {
        openMediaDisplay("video");
    }

    public void onClickRemoteControl(View v) {
        // Opening the remote control while sharing asks for confirmation and stops the share
        // first; otherwise it opens directly. The receiver address travels in a Bundle stored
        // under data_bundle with the key ipAddr.
        if (shareState == ShareState.SHARING) {
            getString(R.string.no_permission_notice);
            final ConfirmDialog confirm = new ConfirmDialog(this);
            confirm.setConfirmButton(getString(R.string.mirror_confirm), new ConfirmDialog.ConfirmOkListener() {
                @Override
                public void onConfirm() {
                    if (shareState == ShareState.SHARING) shareService.stopShareScreen();
                    Intent toMouseIntent = new Intent(ShareScreenActivity.this, RemoteControlActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ipAddr", remoteIp);
                    toMouseIntent.putExtra("data_bundle", bundle);
                    startActivity(toMouseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    confirm.dismiss();
                }
            });
            confirm.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmCancelListener() {
                @Override
                public void onCancel() {
                    confirm.dismiss();
                }
            });
            confirm.show();
        } else {
            Intent intent = new Intent(ShareScreenActivity.this, RemoteControlActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ipAddr", remoteIp);
            intent.putExtra("data_bundle", bundle);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    public void onClickShare(View v) {
        // Hands off to ShareShadowActivity with the receiver address. Unlike the scan path, it
        // does not set auto_share.
        Intent loadIntent = new Intent(this, ShareShadowActivity.class);
        loadIntent.putExtra("remote_ip", remoteIp);
        loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loadIntent);
    }


    public void onClickSnap(View v) {
        // Snapshots need the capture feature. The snapper starts before the request is posted and
        // is stopped by event 15 when the saved file path arrives. The capture button stays
        // disabled until then.
        Debug.v("onClickSnap:" + canCapture);
        if (canCapture) {
            if (shareState == ShareState.SHARING) {
                final ConfirmDialog confirm = new ConfirmDialog(this);
                confirm.setConfirmButton(getString(R.string.mirror_confirm), new ConfirmDialog.ConfirmOkListener() {
                    @Override
                    public void onConfirm() {
                        if (shareState == ShareState.SHARING) shareService.stopShareScreen();
                        screenSnapper = new ScreenSnapper();
                        screenSnapper.start();
                        loadingDialog = new ConnectingDialog(ShareScreenActivity.this);
                        loadingDialog.setMessage(getString(R.string.requesting_snap));
                        loadingDialog.show();
                        mCaptureButton.setEnabled(false);
                        requestSnapshot();
                    }
                });
                confirm.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmCancelListener() {
                    @Override
                    public void onCancel() {
                        confirm.dismiss();
                    }
                });
                confirm.show();
            } else {
                screenSnapper = new ScreenSnapper();
                screenSnapper.start();
                loadingDialog = new ConnectingDialog(this);
                loadingDialog.setMessage(getString(R.string.requesting_snap));
                loadingDialog.show();
                mCaptureButton.setEnabled(false);
                requestSnapshot();
            }
        } else {
            MessageDialog notifyDlg = new MessageDialog(this);
            notifyDlg.setMessage(getString(R.string.enable_snap_notice));
            notifyDlg.show();
        }
    }



    public void onClickWord(View v) {
        // Matches the old and new word-processing MIME types.
        filteredItems.clear();
        for (ContentItem item : contentItems) {
            if (item.getMimeType().equals("application/msword")
                    || item.getMimeType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                filteredItems.add(item);
            }
        }
        contentAdapter.setItems(filteredItems);
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_share_screen);
        // Views are bound before anything touches them. The address lookup then starts the UPnP
        // chain early, and EventBus registration comes before the service or the connection can
        // post events.
        ButterKnife.bind(this);
        loadLocalAddress();
        Intent intent = getIntent();
        if (intent != null) {
            // All receiver details come from extras: address, name, version, pin, password and
            // whether the screen was opened from casting or scanning. The address is also stored
            // as the connected device name.
            remoteIp = intent.getStringExtra("remote_ip");
            remoteName = intent.getStringExtra("remote_name");
            remoteVersion = intent.getStringExtra("remote_version");
            mDeviceNameTextView.setText(remoteName);
            String ipText = String.format(getResources().getString(R.string.device_ip), remoteIp);
            DisplayApplication.connectedDeviceName = remoteIp;
            mDeviceIpTextView.setText(ipText);
            mDeviceIpTextView.setText(remoteIp);
            remotePin = intent.getStringExtra("remote_pin");
            devicePassword = intent.getStringExtra("dpwd");
            fromCast = intent.getBooleanExtra("from_cast", false);
            fromScan = intent.getBooleanExtra("from_scan", false);
        }

        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The media buttons start hidden and appear only when onRendererAdded finds a renderer
        // belonging to this receiver.
        mMediaLayout.setVisibility(View.GONE);
        registerButtonReceiver();
        // The main share button and stateHandler message 1 both go through toggleShare.
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShare();

            }
        });
        // These direct buttons skip the feature and sharing checks done by onClickMirror and
        // onClickSnap. They rely on stateHandler and event 20 enabling them only when the feature
        // is available.
        mMirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog = new ConnectingDialog(ShareScreenActivity.this);
                loadingDialog.setMessage(getString(R.string.requesting_mirror));
                loadingDialog.show();
                mMirrorButton.setEnabled(false);
                shareService.stopShareScreen();
                shareService.requestMirror();
            }
        });
        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenSnapper = new ScreenSnapper();
                screenSnapper.start();
                loadingDialog = new ConnectingDialog(ShareScreenActivity.this);
                loadingDialog.setMessage(getString(R.string.requesting_snap));
                loadingDialog.show();
                mCaptureButton.setEnabled(false);
                requestSnapshot();
            }
        });
        mRemoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareScreenActivity.this, RemoteControlActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ipAddr", remoteIp);
                intent.putExtra("data_bundle", bundle);
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDevices();
            }
        });
        // The image loader must be initialised before event 15 uses displayImage for the snapshot
        // preview. A default configuration is built for this context.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        if ((deviceList != null && deviceList.size() > 0)) {
            DisplayApplication.dmpController = deviceList.get(0);
        }

        showOverlayPermission();

        // A separate connection to the receiver on port 11022, made through ConnectionManager.
        // Success reveals the remote-control and document buttons; failure hides the
        // remote-control button.
        ConnectionManager.getInstance().connect(remoteIp, 11022, new IConnectListener() {
            @Override
            public void onConnectSuccess() {
                Debug.v("onConnectSuccess");
                mToolRemoteButton.setVisibility(View.VISIBLE);
                mDocumentButton.setVisibility(View.VISIBLE);
                connectSuccess = true;
            }

            @Override
            public void onConnectStarted() {
                Debug.v("onConnectStarted");
            }

            @Override
            public void onConnectFailed(int code) {
                mToolRemoteButton.setVisibility(View.GONE);
                connectSuccess = false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.e("onDestroy");
        // EventBus is unregistered first so no command arrives during teardown. cleanupShare may
        // already have run from event 3 or the password dialog; its null checks make a second run
        // skip the service and receiver steps. The UPnP listener is removed while the service is
        // still bound.
        EventBus.getDefault().unregister(this);
        cleanupShare();
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        if (registryListener != null) {
            getApplicationContext().unbindService(upnpConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommandEvent event) {
        switch (event.type) {
            case 1: {
                Debug.d("receive cmd =====COMMAND_SET_KEY_STATUS====");
                // Type 1 flips sharing exactly like the share button.
                toggleShare();
            }
            break;
            case 2: {
                Debug.d("receive cmd =====COMMAND_SET_DEVICE_STATUS====");
                // Type 2 stops sharing. If the app is not in front, playback is marked paused and
                // the share notification is redrawn, so the user can resume from it.
                if (shareState == ShareState.SHARING) {
                    shareService.stopShareScreen();
                }
                if (!DisplayApplication.isForeground) {
                    playing = false;
                    shareService.setPlay(false);
                    Debug.d(" =====displayShareScreenNotification====");
                    shareService.displayShareScreenNotification();
                }
            }
            break;
            case 3: {
                Debug.d("receive cmd =====COMMAND_SOCKET_DISCONNECTED====");
                // Type 3, lost socket: sharing stops, two broadcasts inform other components, the
                // share is torn down and the screen closes.
                if (shareService != null) {
                    shareService.stopShareScreen();
                }
                sendBroadcast(new Intent("com.rennovex.andisplay.action.STOP_MIRROR"));
                sendBroadcast(new Intent("com.rennovex.action.ACTION_SOCKET_DISCONNECT"));
                cleanupShare();
                finish();
            }
            break;
            case 4:
                // Type 4, authentication request: a cast launch answers with the pin, a scan
                // launch with the stored password, and any other launch asks the user.
                if (fromCast) {
                    Debug.d("COMMAND_SHOW_AUTHENTICATION_DIALOG fromCast");
                    shareService.sendPinCode(remotePin);
                } else if (fromScan) {
                    Debug.d("COMMAND_SHOW_AUTHENTICATION_DIALOG fromScan");
                    shareService.sendAuthenticationCode(devicePassword);
                } else {
                    showPasswordDialog();
                }
                break;
            case 5:
                // authentication failed, ask for the password again
                Toast.makeText(getApplicationContext(), getString(R.string.pwd_error), Toast.LENGTH_SHORT).show();
                showPasswordDialog();
                break;
            case 6: {
                // stop the current mirror
                shareService.requestStopCurrentMirror();
                // Other components learn of the stop through the STOP_MIRROR broadcast, the same
                // action sent on socket loss. toggleShare posts type 6 before starting a share, so
                // any running mirror stops first.
                sendBroadcast(new Intent("com.rennovex.andisplay.action.STOP_MIRROR"));
            }
            break;
            case 7: {
                // Type 7 starts sharing directly, without toggleShare's capture-permission
                // handling.
                shareService.startShareScreen();
            }
            break;
            case 8: {
                // Types 8 and 9 forward home and back key requests to the service.
                shareService.requestSendHomeKeyevent();
            }
            break;
            case 9: {
                shareService.requestSendBackKeyevent();
            }
            break;
            case 10: {
                Debug.v("robin COMMAND_REQUEST_OPEN_BLUETOOTH");
                // Type 10 is ignored once event 29 has disabled operations; otherwise the service
                // is asked to open bluetooth.
                if (operationsAllowed) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    shareService.openBluetooth();
                }
            }
            break;
            case 11: {
                // enable the local bluetooth adapter
                if (operationsAllowed) {
                    // Uses the default adapter directly and enables it only when it is off.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                }
            }
            break;
            case 12: {
                Debug.d("receive COMMAND_REQUEST_MIRROR_START_DISPLAY");
                // Type 12 opens the transparent display activity used for mirroring.
                launchTransparentDisplay();
            }
            break;
            case 15: {
                // Type 15 carries the saved snapshot path in arg1. The loading dialog closes and a
                // preview dialog is built; the snapper then stops and the capture button is
                // re-enabled.
                final String path = (String) event.arg1;
                Debug.v("robin COMMAND_SNAP_PICTURE_DONE:" + path);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this);
                dialogBuilder.setLayout(R.layout.dialog_image_show);
                dialogBuilder.setOnViewCreatedListener(new OnViewCreatedListener() {
                    @Override
                    public void onViewCreated(View view) {
                        ImageView img = (ImageView) view.findViewById(R.id.img);
                        TextView subMsg = (TextView) view.findViewById(R.id.subtitle);
                        Button btnOpen = (Button) view.findViewById(R.id.btn_open);
                        String msg = getString(R.string.pic_saved_in);
                        // The path must contain /Snapshot. For /x/y/Snapshot/s1.png, path1 is /x/y
                        // and fname is /s1.png, leading slash included. The message shows the path
                        // with /x/y replaced by the folder_name string.
                        String path1 = path.substring(0, path.indexOf("/Snapshot"));
                        String fname = path.substring(path.lastIndexOf("/"));
                        Debug.v("fineName:" + fname);
                        String infoMsg = String.format(msg, path.replace(path1, getString(R.string.folder_name)));
                        Uri uri = Uri.parse("file://" + path);
                        imageLoader.displayImage(uri.toString(), img);
                        subMsg.setText(infoMsg);
                        try {
                            // The picture is also inserted into the MediaStore, and a media scan
                            // is requested so gallery apps see it. A missing file is only logged.
                            MediaStore.Images.Media.insertImage(getContentResolver(), path, fname, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        btnOpen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent viewIntent = new Intent();
                                viewIntent.setAction(android.content.Intent.ACTION_VIEW);
                                Uri displayUri = null;
                                if (Build.VERSION.SDK_INT > 23) {
                                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    File f = new File(path);
                                    displayUri = FileProvider.getUriForFile(ShareScreenActivity.this, "com.rennovex.andisplay.fileprovider", f);
                                } else {
                                    displayUri = Uri.parse("file://" + path);
                                }
                                viewIntent.setDataAndType(displayUri, "image/*");
                                startActivity(viewIntent);
                            }
                        });
                    }
                });
                dialogBuilder.setTitle(getString(R.string.open_picture));
                dialogBuilder.setBackgroundColor(R.color.transparent);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setCanceledOnTouchOutside(false);
                dialogBuilder.setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                // Fixed width of 1080. Back presses and outside touches do not cancel the dialog.
                dialogBuilder.setWidth(1080);
                dialogBuilder.build().show();
                if (screenSnapper != null) {
                    screenSnapper.stop();
                }
                mCaptureButton.setEnabled(true);
            }
            break;
            case 20: {
                // Type 20 delivers the feature byte. Bit 0x1 allows mirroring, 0x2 allows
                // snapshots, and 0x10 marks the receiver as not compatible in DisplayApplication.
                // For 0x13 all three hold: canMirror and canCapture become true and isCompatible
                // becomes false. Bit 0x4 is only logged.
                byte[] features = (byte[]) event.arg1;
                Debug.v("val[0] = %d, re-mirror=%b, snapshot=%b, mouse alone=%b,full height=%b",
                        features[0], (features[0] & 0x1) > 0, (features[0] & 0x2) > 0,
                        (features[0] & 0x4) > 0, (features[0] & 0x10) > 0);
                if ((features[0] & 0x1) > 0) {
                    canMirror = true;
                }
                if ((features[0] & 0x2) > 0) {
                    canCapture = true;
                }
                if ((features[0] & 0x10) > 0) {
                    Debug.v("COMMAND_REQUEST_CHECK_FUNCTIONS isSupportFullHeigh false");
                    DisplayApplication.isCompatible = false;
                } else {
                    Debug.v("COMMAND_REQUEST_CHECK_FUNCTIONS isSupportFullHeigh true");
                    DisplayApplication.isCompatible = true;
                }
                mMirrorButton.setEnabled(canMirror);
                mCaptureButton.setEnabled(canCapture);
                // Without capture the snapshot tool is removed, and its whole container goes too
                // when mirroring is also unsupported.
                if (!canCapture) {
                    mToolSnapButton.setVisibility(View.GONE);
                    if (!canMirror) mSnapContainer.setVisibility(View.GONE);
                }
                if (!canMirror) {
                    mStarMirrorButton.setVisibility(View.INVISIBLE);
                    mDocumentButton.setVisibility(View.INVISIBLE);
                } else {
                    mStarMirrorButton.setVisibility(View.VISIBLE);
                    mDocumentButton.setVisibility(View.VISIBLE);
                }
            }
            break;
            case 21: {
                Debug.v("robin COMMAND_REQUEST_DISCONNECT_BLUETOOTH:" + shareState);
                // Type 21 asks the service to disconnect bluetooth, unless operations were
                // disabled.
                if (operationsAllowed) {
                    shareService.disconnectBluetooth();
                }
            }
            break;
            case 22: {
                // Type 22 passes the receiver's integer answer to a share request back to the
                // service.
                int result = (Integer) event.arg1;
                Debug.d("COMMAND_REQUEST_SEND_RESULT:" + result);
                shareService.handleRequestShareScreen(result);
            }
            break;
            case 23: {
                // Type 23 reports the share result. For 1, the share was accepted: the task moves
                // to the back, play turns on, and the floating icon and notification appear. For 2
                // and 0, a notice is shown; other values do nothing.
                int result = (Integer) event.arg1;
                Debug.d("COMMAND_REQUEST_PROCESS_REQUEST_SEND_RESPONE:" + result);
                if (result == 1) {
                    moveToBackground();
                    playing = true;
                    shareService.setPlay(true);
                    shareService.showFloatIcon();
                    shareService.displayShareScreenNotification();
                } else if (result == 2) {
                    Toast.makeText(this, getString(R.string.exit_mirror_notice), Toast.LENGTH_SHORT).show();
                } else if (result == 0) {
                    Toast.makeText(this, getString(R.string.error_on_share), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 24: {
                // start or stop sharing depending on the current state
                if (shareState == ShareState.CONNECTED) {
                    shareService.requestStartShareScreen();
                } else if (shareState == ShareState.SHARING) {
                    shareService.stopShareScreen();
                }
            }
            break;
            case 25: {
                // stop sharing
                shareService.stopShareScreen();
                playing = false;
                shareService.setPlay(false);
                if (!DisplayApplication.isForeground) {
                    shareService.displayShareScreenNotification();
                }
            }
            break;
            case 26: {
                // start sharing automatically when opened from a scan
                if (fromScan && devicePassword != null) {
                    fromScan = false;
                    Intent loadIntent = new Intent(this, ShareShadowActivity.class);
                    loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loadIntent.putExtra("auto_share", true);
                    startActivity(loadIntent);
                }
            }
            break;
            case 28: {
                // Type 28 closes the loading dialog and reports failure with the apk_failed
                // message.
                loadingDialog.dismiss();
                Toast.makeText(this, getString(R.string.apk_failed), Toast.LENGTH_SHORT).show();
            }
            break;
            case 29: {
                // Type 29 carries at least three bytes. val[0] of 10 or 11 hides the mirror,
                // remote-control, snapshot and media controls; 9 keeps mirror but hides the rest.
                // Both clear operationsAllowed, which locks out the bluetooth commands. val[1] and
                // val[2] go to the service as request parameters.
                byte[] val = (byte[]) event.arg1;
                if (val[0] == 10 || val[0] == 11) {
                    mMirrorButton.setVisibility(View.INVISIBLE);
                    mToolRemoteButton.setVisibility(View.INVISIBLE);
                    mToolSnapButton.setVisibility(View.INVISIBLE);
                    mMediaLayout.setVisibility(View.GONE);
                    operationsAllowed = false;
                }
                if (val[0] == 9) {
                    mToolRemoteButton.setVisibility(View.INVISIBLE);
                    mToolSnapButton.setVisibility(View.INVISIBLE);
                    mMediaLayout.setVisibility(View.GONE);
                    operationsAllowed = false;
                }
                Debug.v("COMMAND_REQUEST_GET_RECEIVER_INFO:val1:" + val[1] + ",val2:" + val[2]);
                shareService.setRequestParam(true, val[1], val[2]);
            }
            break;
            case 30: {
                // Type 30 carries two bytes, logged as a frame-rate update, and hands them to
                // setRequestParamAndUpdate.
                byte[] val = (byte[]) event.arg1;
                Debug.v("COMMAND_REQUEST_UPDATE_FRAMERATE:val1:" + val[0] + ",val2:" + val[1]);
                shareService.setRequestParamAndUpdate(true, val[0], val[1]);
            }
            break;
            case 31: {
                Debug.v("COMMAND_REQUEST_SYNC_KEY_FRAME");
                shareService.forceSyncKeyFrame();
            }
            break;
            case 32: {
                Debug.d("receive COMMAND_REQUEST_MIRROR_START_DISPLAY_FAILED");
                // Type 32, the mirror display failed: the loading dialog from the mirror request
                // closes, and the receiver is reported as not supporting mirroring.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, getString(R.string.receiver_not_support_mirror), Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Debug.e("onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.e("onResume");
        // Clears inBackground. When a notification object is held and capture was granted, it
        // posts stateHandler message 3 one second later.
        inBackground = false;
        if (shareNotification != null && captureResultCode == RESULT_OK) {
            stateHandler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.v("onStart");
        // The share service is bound on every start with BIND_AUTO_CREATE, and the connection
        // callback configures it and connects to remoteIp. It is unbound in cleanupShare, not in
        // onStop.
        bindService(new Intent(this, ShareScreenService.class), shareServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.v("onStop");
        // Marks the screen as in the background and closes any pending loading dialog so it does
        // not outlive the visible screen.
        inBackground = true;
        if(loadingDialog!=null&&loadingDialog.isShowing())loadingDialog.dismiss();
    }

    private void loadLocalAddress() {
        // Resolves the Wi-Fi address on a worker thread, since InetAddress.getByName may do a
        // network lookup, which Android forbids on the main thread. The host address serves as
        // both user token and user id. Message 4 is sent after an UnknownHostException too, so
        // UPnP startup continues.
        new Thread() {
            @Override
            public void run() {
                super.run();
                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(NetUtils.getWifiIp(ShareScreenActivity.this));
                    Debug.d("inetAddress:" + inetAddress.toString());
                    String hostName = inetAddress.getHostAddress();
                    String hostAddress = inetAddress.getHostAddress();
                    Debug.d("hostName:" + hostName + "," + "hostAddress:" + hostAddress);
                    DisplayApplication.setLocalAddress(inetAddress);
                    DisplayApplication.setUserToken(hostName);
                    DisplayApplication.setUserId(hostAddress);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                contentHandler.sendEmptyMessage(4);
            }
        }.start();
    }


    /**
     * Loads the content list of the selected media server.
     */
    private void connectToDevice() {
        // Requires DisplayApplication.dmpController to be set, which contentHandler message 2
        // checks. Counters and the saved-list map are reset, and the controller's name goes into
        // the title. lastDeviceName is updated only after the list refresh.
        loadCount = 0;
        if (contentMap == null) {
            contentMap = new HashMap<>();
        } else {
            contentMap.clear();
        }
        upnpService = DisplayApplication.upnpService;
        mTitleView.setText(DisplayApplication.dmpController.toString());
        DisplayApplication.dmpController.getDevice();
        refreshContentList();
        lastDeviceName = DisplayApplication.dmpController.toString();
    }

    private void refreshContentList() {
        // Rebuilds contentItems. Saved items in ContentCache win when present; otherwise the items
        // queried for this device's host address are used and also copied to
        // ContentCache.currentItems. dlnaDevice must already exist, which holds because message 2
        // follows its creation.
        loadCount = 0;
        contentMap.clear();
        contentItems.clear();
        ContentCache.currentItems.clear();
        queriedItems = ContentQuery.queryItems(dlnaDevice.getHostAddress());
        if (ContentCache.savedItems.size() > 0) {
            contentItems.addAll(ContentCache.savedItems);
        } else {
            contentItems.addAll(queriedItems);
            ContentCache.currentItems.addAll(contentItems);
        }
        // Four-column grid, on the list the filter buttons fill.
        mContentLv.setLayoutManager(new GridLayoutManager(this, 4));
        // A new adapter is set on every refresh, and message 1 then records the loaded list.
        contentAdapter = new LocalContentAdapter(this, contentItems);
        mContentLv.setAdapter(contentAdapter);
        contentHandler.sendEmptyMessage(1);
    }

    /**
     * Builds the content directory tree under the registry root: Videos with id 1, Audios 2,
     * Images 3 with one child container per folder, and Documents 5. Each entry is registered in
     * ObjectRegistry by id with its file path, and each item gets an http resource URL on the
     * local host address. Every section has its own try block, so a failure in one still lets the
     * others load.
     */
    private void loadMediaLibrary() {
        // Already built in this process: skip the scan and continue the chain.
        if (contentLoaded) {
            contentHandler.sendEmptyMessage(2);
            return;
        }
        // root entry of the content directory store
        ContentEntry rootEntry = ObjectRegistry.getRoot();

        // add videos
        Container videosContainer = new Container();
        videosContainer
                .setClazz(new org.jupnp.support.model.DIDLObject.Class("object.container"));
        videosContainer.setId("1");
        videosContainer.setParentID("0");
        videosContainer.setTitle("Videos");
        videosContainer.setRestricted(true);
        videosContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
        videosContainer.setChildCount(0);
        rootEntry.getContainer().addContainer(videosContainer);
        // Each container added to the root bumps the root's child count by hand; the count is not
        // derived from the added containers.
        rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
        ObjectRegistry.register("1", new ContentEntry("1", videosContainer));

        try {
            String[] videoProjection = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DESCRIPTION};
            // managedQuery ties the cursor to the activity's lifecycle. All columns read for an
            // item come from this one projection.
            Cursor c = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection, null, null, null);

            if (c.moveToFirst()) {
                do {
                    Res videoRes = null;
                    // gather video information
                    String videoId = "video-item-"
                            + c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                    String videoTitle = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String videoArtist = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String videoData = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String videoMimeType = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    Long videoSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    Long videoDuration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    String videoRes2 = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    String videoDesc = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
                    videoData.substring(videoData.lastIndexOf("/") + 1);
                    try {
                        // The MIME string is split at the first slash, so video/mp4 gives video
                        // and mp4. Without a slash, indexOf returns -1 and substring throws. The
                        // exception is logged, videoRes stays null, and the row is skipped.
                        String mimeType = videoMimeType.substring(0,
                                videoMimeType.indexOf((int) '/'));
                        String mimeSubType = videoMimeType.substring(videoMimeType
                                .indexOf((int) '/') + 1);
                        videoRes = new Res(new MimeType(mimeType, mimeSubType),
                                videoSize, "http://" + dlnaDevice.getHostAddress() + "/" + videoId);
                    } catch (StringIndexOutOfBoundsException sioofe) {
                        Debug.e(sioofe.toString());
                    } catch (Exception e) {
                        Debug.e(e.toString());
                    }
                    if (videoRes != null) {
                        // format duration in millis to meaningful representation
                        StringBuilder videoNiceDuration = new StringBuilder();
                        // Integer division gives hours, minutes and seconds with no zero padding.
                        // For 3725000 ms: 1 hour, 125000 ms left is 2 minutes, 5000 ms left is 5
                        // seconds, so 1:2:5.
                        videoNiceDuration.append(videoDuration / 3600000).append(":")
                                .append((videoDuration % 3600000) / 60000).append(":")
                                .append(((videoDuration % 3600000) % 60000) / 1000);
                        // complete res with duration and resolution
                        videoRes.setDuration(videoNiceDuration.toString());
                        videoRes.setResolution(videoRes2);
                        // create a new item or video object and add it to container
                        VideoItem videoItem = new VideoItem(videoId, "1", videoTitle, videoArtist, videoRes);
                        // set album art
                        String imageId = MediaThumbUtils.thumbPathByName(videoData, videoId);
                        URI artUri = URI.create("http://" + dlnaDevice.getHostAddress() + imageId);
                        videoItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(artUri)});
                        videoItem.setDescription(videoDesc);
                        // add the item to the video container
                        videosContainer.addItem(videoItem);
                        videosContainer.setChildCount(videosContainer.getChildCount() + 1);
                        // put the new item in the didl store
                        ObjectRegistry.register(videoId, new ContentEntry(videoId, videoItem,
                                videoData));
                        Debug.v("added video item " + videoTitle + "from "
                                + videoData);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e(e.toString());
        }

        // add audios
        try {


            // Audios is id 2 under root 0, with a child count starting at 0.
            Container audiosContainer = new Container("2", "0", "Audios", "GNaP MediaServer",
                    new org.jupnp.support.model.DIDLObject.Class("object.container"),
                    0);
            audiosContainer.setRestricted(true);
            audiosContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            rootEntry.getContainer().addContainer(audiosContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
            ObjectRegistry.register("2", new ContentEntry("2", audiosContainer));

            String[] audioProjection = {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM};
            Cursor c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    audioProjection, null, null, null);

            if (c.moveToFirst()) {
                do {
                    Res audioRes = null;
                    // gather audio information
                    String audioId = "audio-item-"
                            + c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    String audioTitle = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String audioArtist = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String audioData = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String audioMimeType = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    Long audioSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    Long audioDuration = c.getLong(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String audioAlbum = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    // create local resource for the item from within the server
                    try {
                        String mimeType = audioMimeType.substring(0, audioMimeType.indexOf((int) '/'));
                        String mimeSubType = audioMimeType.substring(audioMimeType.indexOf((int) '/') + 1);
                        audioRes = new Res(new MimeType(mimeType, mimeSubType), audioSize, "http://" + dlnaDevice.getHostAddress() + "/" + audioId);
                    } catch (StringIndexOutOfBoundsException sioofe) {
                        Debug.e(sioofe.toString());
                    } catch (Exception e) {
                        Debug.e(e.toString());
                    }
                    if (audioRes != null) {
                        // format duration in millis to meaningful representation
                        StringBuilder nicerDuration = new StringBuilder();
                        nicerDuration.append(audioDuration / 3600000).append(":")
                                .append((audioDuration % 3600000) / 60000).append(":")
                                .append(((audioDuration % 3600000) % 60000) / 1000);
                        // complete res with duration
                        audioRes.setDuration(nicerDuration.toString());
                        // create a new music track and add it to container
                        PersonWithRole pwr = new PersonWithRole(audioArtist, "Performer");

                        MusicTrack audioTrack = new MusicTrack(audioId, "2", audioTitle, audioArtist,
                                audioAlbum, pwr, audioRes);
                        audiosContainer.addItem(audioTrack);
                        audiosContainer.setChildCount(audiosContainer.getChildCount() + 1);
                        ObjectRegistry.register(audioId, new ContentEntry(audioId, audioTrack,
                                audioData));
                        Debug.v("added audio item " + audioTitle + "from "
                                + audioData);
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e(e.toString());
        }

        // add images
        try {
            // gather image thumbnails information
            Cursor cursor = managedQuery(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    this.thumbnailColumns, null, null, null);
            // Maps each image id to its thumbnail path so image items can get album art; images
            // without a thumbnail row get none.
            Map<Integer, String> imageThumbs = new HashMap<Integer, String>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int imageId = cursor.getInt(0);
                    String imageThumb = cursor.getString(1);
                    imageThumbs.put(imageId, imageThumb);
                }
                while (cursor.moveToNext());
                // Cursors from managedQuery belong to the activity, and this close is limited to
                // releases before API 14.
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            }

            // add image container to dlna device content directory
            Container imagesContainer = new Container("3", "0", "Images", "GNaP MediaServer",
                    new org.jupnp.support.model.DIDLObject.Class("object.container"),
                    0);
            imagesContainer.setRestricted(true);
            imagesContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            rootEntry.getContainer().addContainer(imagesContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
            ObjectRegistry.register("3", new ContentEntry("3", imagesContainer));
            Container secondContainer = null;
            Container currentContainer = null;

            // gather local images information, sorted by path so each folder gets one container
            String[] imageProjection = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DESCRIPTION};
            // Sorted by file path, so images from the same folder arrive together and each folder
            // change can open a new container.
            Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageProjection, null, null, MediaStore.Images.Media.DATA);
            if (c.moveToFirst()) {
                do {
                    Res imageRes = null;
                    // gather image information
                    int fileid = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    String imageId = "image-item-"
                            + c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    String imageTitle = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    String imageData = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String imageMimeType = c.getString(c
                            .getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    Long imageSize = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    String imageDescription = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));


                    // Unlike audio and video, the image URL embeds the file path itself after the
                    // host.
                    String url = "http://" + dlnaDevice.getHostAddress() + "/" + imageData;
                    try {

                        // Rows with a null MIME type get no resource and are skipped.
                        if (imageMimeType != null) {
                            String mimeType = imageMimeType.substring(0, imageMimeType.indexOf((int) '/'));
                            String mimeSubType = imageMimeType.substring(imageMimeType.indexOf((int) '/') + 1);
                            imageRes = new Res(new MimeType(mimeType, mimeSubType),
                                    imageSize, url);
                        }
                    } catch (StringIndexOutOfBoundsException sioofe) {
                        Debug.e(sioofe.toString());
                    } catch (Exception e) {
                        Debug.e(e.toString());
                    }
                    if (imageRes != null) {
                        // currentContainer takes the folder container made by an earlier row
                        // before this row is classified, so the same-folder branch adds to it. For
                        // a/1, a/2, b/3: row 1 opens the first container, row 2 lands in it
                        // through currentContainer, and row 3 sees folder b and opens the next
                        // one.
                        if (secondContainer != null) {
                            currentContainer = secondContainer;
                        }
                        // First image: its folder name seeds currentFolder, and the first folder
                        // container takes the current nextContainerId.
                        if (TextUtils.isEmpty(currentFolder)) {
                            currentFolder = FileNameUtils.getFolderName(imageData);
                            Debug.d("filePath1:" + imageData + "@folder1:" + currentFolder);
                            secondContainer = new Container(String.valueOf(nextContainerId), "3", currentFolder, "GNaP MediaServer",
                                    new org.jupnp.support.model.DIDLObject.Class("object.container"),
                                    0);
                            secondContainer.setRestricted(true);
                            secondContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
                            imagesContainer.addContainer(secondContainer);
                            imagesContainer.setChildCount(imagesContainer.getChildCount() + 1);
                            ObjectRegistry.register(String.valueOf(nextContainerId),
                                    new ContentEntry(String.valueOf(nextContainerId), secondContainer));
                            ImageItem imageItem = new ImageItem(imageId, String.valueOf(nextContainerId), imageTitle, "unkown", imageRes);
                            if (imageThumbs.containsKey(fileid)) {
                                String thumb = imageThumbs.get(fileid);
                                Debug.d(" image thumb:" + thumb);
                                // Thumbnail paths are appended directly after the host, as for
                                // video album art.
                                URI artworkURI = URI.create("http://" + dlnaDevice.getHostAddress() + thumb);
                                imageItem
                                        .addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(artworkURI)});
                            }
                            imageItem.setDescription(imageDescription);
                            secondContainer.addItem(imageItem);
                            secondContainer
                                    .setChildCount(secondContainer.getChildCount() + 1);
                            ObjectRegistry.register(imageId, new ContentEntry(imageId, imageItem,
                                    imageData));
                        } else if (!currentFolder.equalsIgnoreCase(FileNameUtils
                                .getFolderName(imageData))) {
                            // Folders are compared by the name FileNameUtils.getFolderName
                            // returns, ignoring case. Only adjacent rows share a container, so a
                            // folder name that reappears after a different one gets a new
                            // container.
                            nextContainerId = nextContainerId + 1;
                            if (nextContainerId == 5) {
                                nextContainerId = nextContainerId + 1;
                            }
                            currentFolder = FileNameUtils.getFolderName(imageData);
                            Debug.d("filePath2:" + imageData + "@folder2:" + currentFolder);
                            secondContainer = new Container(String.valueOf(nextContainerId), "3", currentFolder, "GNaP MediaServer",
                                    new org.jupnp.support.model.DIDLObject.Class("object.container"),
                                    0);
                            secondContainer.setRestricted(true);
                            secondContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
                            imagesContainer.addContainer(secondContainer);
                            imagesContainer.setChildCount(imagesContainer.getChildCount() + 1);
                            ObjectRegistry.register(String.valueOf(nextContainerId),
                                    new ContentEntry(String.valueOf(nextContainerId), secondContainer));
                            ImageItem imageItem = new ImageItem(imageId, String.valueOf(nextContainerId), imageTitle, "unkown", imageRes);
                            if (imageThumbs.containsKey(fileid)) {
                                String thumb = imageThumbs.get(fileid);
                                Debug.d(" image thumb:" + thumb);

                                URI artworkURI = URI.create("http://" + dlnaDevice.getHostAddress() + thumb);
                                imageItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(artworkURI)});
                            }
                            imageItem.setDescription(imageDescription);
                            secondContainer.addItem(imageItem);
                            secondContainer
                                    .setChildCount(secondContainer.getChildCount() + 1);
                            ObjectRegistry.register(imageId, new ContentEntry(imageId, imageItem,
                                    imageData));
                        } else {
                            // Same folder: the item joins the current container, and its parent id
                            // is the unchanged nextContainerId.
                            ImageItem imageItem = new ImageItem(imageId, String.valueOf(nextContainerId), imageTitle, "unkown", imageRes);
                            if (imageThumbs.containsKey(fileid)) {
                                String thumb = imageThumbs.get(fileid);
                                Debug.d(" image thumb:" + thumb);
                                URI artworkURI = URI.create("http://" + dlnaDevice.getHostAddress() + thumb);
                                imageItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(artworkURI)});
                            }
                            imageItem.setDescription(imageDescription);
                            currentContainer.addItem(imageItem);
                            currentContainer
                                    .setChildCount(secondContainer.getChildCount() + 1);
                            ObjectRegistry.register(imageId, new ContentEntry(imageId, imageItem,
                                    imageData));
                        }
                        Debug.d("added image item " + imageTitle + "from "
                                + imageData);

                    }
                }
                while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e(e.toString());
        }
        // add documents
        try {

            // Documents take id 5, which the image folder numbering steps over.
            Container documentsContainer = new Container("5", "0", "Documents",
                    "GNaP MediaServer",
                    new org.jupnp.support.model.DIDLObject.Class("object.container"), 0);
            documentsContainer.setRestricted(true);

            documentsContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            rootEntry.getContainer().addContainer(documentsContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);

            ObjectRegistry.register("5", new ContentEntry("5", documentsContainer));

            String[] documentProjection = {MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE};

            Uri contentUri = MediaStore.Files.getContentUri("external");
            // The selection has eight placeholders, so MediaContentDao.DOCUMENT_MIME_TYPES must supply
            // exactly eight values. A null cursor throws into the catch below and skips all
            // documents.
            Cursor c = DisplayApplication.appContext.getContentResolver().query(contentUri, documentProjection,
                    "mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ?",
                    MediaContentDao.DOCUMENT_MIME_TYPES, null);
            try {
            // The cursor starts before the first row, so moveToNext visits every row. The finally
            // block closes it because it is not a managed cursor.
            while (c.moveToNext()) {
                Res documentRes = null;
                // gather document information
                String documentTitle = c.getString(c
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                String documentData = c
                        .getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                Long documentSize = c.getLong(c
                        .getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                String documentMimeType = c
                        .getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

                // documentType puts the format into the id; an unlisted MIME type leaves it empty.
                String documentType = "";
                if (documentMimeType.equals("application/msword")) {
                    documentType = "doc";
                }
                if (documentMimeType
                        .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    documentType = "docx";
                } else if (documentMimeType.equals("application/pdf")) {
                    documentType = "pdf";
                } else if (documentMimeType.equals("application/vnd.ms-excel")) {
                    documentType = "xls";
                } else if (documentMimeType
                        .equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                    documentType = "xlsx";
                } else if (documentMimeType.equals("application/vnd.ms-powerpoint")) {
                    documentType = "ppt";
                } else if (documentMimeType
                        .equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                    documentType = "pptx";
                } else if (documentMimeType.equals("text/plain")) {
                    documentType = "txt";
                }
                String documentId = "text-item-" + documentType
                        + c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                String url = "http://" + dlnaDevice.getHostAddress() + "/" + documentId;

                try {
                    String mimeType = documentMimeType.substring(0,
                            documentMimeType.indexOf((int) '/'));
                    String mimeSubType = documentMimeType.substring(
                            documentMimeType.indexOf((int) '/') + 1);
                    documentRes = new Res(new MimeType(mimeType, mimeSubType), documentSize,
                            url);
                } catch (StringIndexOutOfBoundsException sioofe) {
                    Debug.e(sioofe.toString());
                } catch (Exception e) {
                    Debug.e(e.toString());
                    documentRes = null;
                }

                if (documentRes != null) {
                    TextItem documentItem = new TextItem(documentId, "5", documentTitle,
                            "UNKOWN", documentRes);
                    documentsContainer.addItem(documentItem);
                    documentsContainer.setChildCount(documentsContainer.getChildCount() + 1);
                    ObjectRegistry.register(documentId,
                            new ContentEntry(documentId, documentItem, documentData));
                }
            }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Debug.e(e.toString());
            e.printStackTrace();
        }
        // The flag is set even when some sections failed, so later instances reuse whatever was
        // built.
        contentLoaded = true;
        contentHandler.sendEmptyMessage(2);
    }

    /**
     * Tears down sharing: stops an active share, stops the service connection, unbinds and stops
     * the service, and detaches the listener. It also unregisters the notification receiver and
     * clears shared DisplayApplication fields. The service and receiver are nulled after release,
     * so a repeated call, as from onDestroy after event 3, skips them.
     */
    private void cleanupShare() {
        if (shareState == ShareState.SHARING) {
            shareService.stopShareScreen();
        }
        if (shareService != null) {
            shareService.stopConnection();
            unbindService(shareServiceConnection);
            stopService(new Intent(this, ShareScreenService.class));
            shareService.removeShareScreenListener(shareScreenListener);
            shareService = null;
        }
        if (null != buttonReceiver) {
            unregisterReceiver(buttonReceiver);
            buttonReceiver = null;
        }
        DisplayApplication.connectedDeviceName = null;
        DisplayApplication.resultCode = 0;
        DisplayApplication.shareIntent = null;

    }

    private void requestSnapshot() {
        // Posts RequestEvent type 14 with an empty argument on the EventBus; the saved picture
        // comes back to this screen as CommandEvent type 15.
        RequestEvent event = new RequestEvent();
        event.type = 14;
        event.arg1 = "";
        EventBus.getDefault().post(event);
    }

    private void showPasswordDialog() {
        // Asks for the receiver password. The click handlers passed with the button labels are
        // empty; the work is done in the positive and negative listeners set after them, which
        // receive the dialog view.
        CustomDialogBuilder alertDialog = new CustomDialogBuilder(this);
        alertDialog.setBackgroundColor(R.color.transparent);
        alertDialog.setLayout(R.layout.dialog_input_password_window);
        alertDialog.setOnViewCreatedListener(new OnViewCreatedListener() {

            @Override
            public void onViewCreated(View view) {
                final EditText editText = (EditText) view.findViewById(R.id.pwd_inputs);
                editText.setHint(getString(R.string.pwd_hint));
            }
        });

        alertDialog.setTitle(getString(R.string.pwd_protect));
        alertDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The typed text goes to the service unchecked. A wrong password brings event 5, which
        // shows this dialog again.
        alertDialog.setOnPositiveListener(new OnButtonClickListener() {
            @Override
            public void onClick(View v, View dialog) {
                EditText editText = (EditText) dialog.findViewById(R.id.pwd_inputs);
                shareService.sendAuthenticationCode(editText.getText().toString());
            }

        });
        // Cancel, or dismissing the dialog, stops sharing, tears everything down and closes the
        // screen, since the receiver cannot be used without authentication.
        alertDialog.setOnNegativeListener(new OnButtonClickListener() {
            @Override
            public void onClick(View v, View dialog) {
                if (shareService != null) {
                    shareService.stopShareScreen();
                }
                cleanupShare();
                finish();
            }

        });
        alertDialog.setWidth(400);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (shareService != null) {
                    shareService.stopShareScreen();
                }
                cleanupShare();
                finish();
            }
        });
        alertDialog.build().show();
    }

    private void moveToBackground() {
        // moveTaskToBack(true) sends the whole task back even when this activity is not its root,
        // so sharing keeps running.
        moveTaskToBack(true);
    }

    private void launchTransparentDisplay() {
        // Opens TransparentActivity in mirror mode with a fixed 1920 by 1080 logical and physical
        // size and the receiver address. CLEAR_TOP with SINGLE_TOP reuses an existing instance at
        // the top rather than stacking a new one.
        Intent intent = new Intent(this, TransparentActivity.class);
        intent.putExtra("activity_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("Width", 1920);
        bundle.putInt("Height", 1080);
        bundle.putInt("PhyWidth", 1920);
        bundle.putInt("PhyHeight", 1080);
        bundle.putString("ipAddr", remoteIp);
        intent.putExtra("data_bundle", bundle);
        startActivity(intent);
        onMirrorLaunched();
    }

    // called after the mirror display is launched; does nothing here
    public void onMirrorLaunched() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while sharing moves the task to the back so sharing continues; otherwise the screen
        // finishes. Both paths consume the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (shareState == ShareState.SHARING) {
                    moveToBackground();
                    return true;
                } else {
                    finish();
                    return true;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * refresh devices manually
     */
    protected void refreshDevices() {
        // Ignored until the UPnP service is bound. A worker thread clears remote devices and
        // searches again every 1.5 s until a matching renderer appears or 30 s pass, so about 20
        // rounds at most. Message 3 then closes the dialog.
        if (upnpService == null) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.refreshing_device_title);
        progressDialog.setMessage(getString(R.string.refreshing_devices_msg));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                long searchStart = System.currentTimeMillis();
                while (rendererList.size() <= 0
                        && (System.currentTimeMillis() - searchStart < 30000)) {
                    upnpService.getRegistry().removeAllRemoteDevices();
                    upnpService.getControlPoint().search();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                contentHandler.sendEmptyMessage(3);
            }
        }.start();
    }

    public void showOverlayPermission() {
        // From API 23, drawing over other apps needs a user grant. When it is missing, the user is
        // offered the system settings page for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                final ConfirmDialog confirm = new ConfirmDialog(this);
                confirm.setHeader(getString(R.string.float_permission_notice));
                confirm.setMessage(getString(R.string.overlay_permission_msg));
                confirm.setSubMessage(getString(R.string.overlay_permission_msg_2));
                confirm.setConfirmButton(getString(R.string.ok), new ConfirmDialog.ConfirmOkListener() {
                    @Override
                    public void onConfirm() {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())), 0);
                        confirm.dismiss();
                    }
                });
                confirm.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmCancelListener() {
                    @Override
                    public void onCancel() {
                        confirm.dismiss();
                    }
                });
                confirm.show();
            }
        }
    }

    /**
     * Tracks UPnP media servers and the media renderer of the connected receiver.
     */
    public class DeviceRegistryListener extends DefaultRegistryListener {
        /**
         * Local devices are wrapped like remote ones, with the same (REMOTE) label prefix, and go
         * into deviceList.
         */
        @Override
        public void localDeviceAdded(final Registry registry, final LocalDevice device) {
            Debug.d("localDeviceAdded:" + device.toString() + device.getType().getType());
            DmpDevice d = new DmpDevice(device,
                    device.getDetails().getFriendlyName(), device.getDisplayString(),
                    "(REMOTE) " + device.getType().getDisplayString());
            onDeviceAdded(d);
        }


        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            Debug.e("localDeviceRemoved:" + device.toString() + device.getType().getType());
            // Removal builds a lighter wrapper from the display string; finding it in the list
            // depends on DmpDevice equality.
            DmpDevice d = new DmpDevice(device, device.getDisplayString());
            onDeviceRemoved(d);
        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device,
                                                Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            Debug.e("remoteDeviceAdded:" + device.getIdentity().getDescriptorURL());
            // A remote device can be both a MediaServer and a MediaRenderer. Each check runs on
            // its own, so such a device is added to both lists.
            if (device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaServer")) {
                DmpDevice d = new DmpDevice(device,
                        device.getDetails().getFriendlyName(), device.getDisplayString(),
                        "(REMOTE) " + device.getType().getDisplayString());
                onDeviceAdded(d);
            }
            if (device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaRenderer")) {
                DmpDevice d1 = new DmpDevice(device,
                        device.getDetails().getFriendlyName(), device.getDisplayString(),
                        "(REMOTE) " + device.getType().getDisplayString());
                onRendererAdded(d1);
            }

        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            // Every removed device leaves deviceList; renderers also leave rendererList.
            DmpDevice d = new DmpDevice(device, device.getDisplayString());
            onDeviceRemoved(d);
            if (device.getType().getNamespace().equals("schemas-upnp-org")
                    && device.getType().getType().equals("MediaRenderer")) {
                DmpDevice d1 = new DmpDevice(device,
                        device.getDetails().getFriendlyName(), device.getDisplayString(),
                        "(REMOTE) " + device.getType().getDisplayString());
                onRendererRemoved(d1);
            }
        }

        public void onDeviceAdded(final DmpDevice device) {
            // Registry callbacks are posted to the main thread. contains keeps deviceList free of
            // duplicates as far as DmpDevice equality tells them apart.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Debug.d("deviceAdded:" + device.getDevice().toString());
                    if (!deviceList.contains(device)) {
                        deviceList.add(device);
                    }
                }
            });
        }

        public void onDeviceRemoved(final DmpDevice device) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceList.remove(device);
                }
            });
        }


        public void onRendererAdded(final DmpDevice device) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only remote devices reach this method, so the cast holds. The descriptor URL
                    // decides membership: since && binds tighter than ||, the address with
                    // upnp/dev is enough, and so is the address with port 38388 or 38400. A
                    // matching renderer also turns autoShare off.
                    String deviceDesc = ((RemoteDevice) device.getDevice()).getIdentity().getDescriptorURL().toString();
                    Debug.d("dmrAdded:" + deviceDesc);
                    Debug.d("Descriptor:" + device.getDevice().getDisplayString());
                    String equModelIp = remoteIp;
                    String zb2DlnaIp1 = remoteIp + ":38388";
                    String zb2DlnaIp2 = remoteIp + ":38400";
                    // only accept the renderer that belongs to the connected receiver
                    if (deviceDesc.contains(equModelIp) && deviceDesc.contains("upnp/dev")
                            || deviceDesc.contains(zb2DlnaIp1) || deviceDesc.contains(zb2DlnaIp2)) {
                        // The latest matching renderer becomes the selected device, and the media
                        // buttons appear only once such a renderer is found.
                        DisplayApplication.selectedDevice = device;
                        DisplayApplication.autoShare = false;
                        if (!rendererList.contains(device)) {
                            rendererList.add(device);
                        }
                        mMediaLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public void onRendererRemoved(final DmpDevice device) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    rendererList.remove(device);
                }
            });
        }

    }

    public void registerButtonReceiver() {
        // Listens for the notification button action. From API 33 the receiver is registered as
        // not exported, so only this app's broadcasts reach it; apps targeting Android 14 must
        // choose such a flag.
        buttonReceiver = new ButtonClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.notifications.intent.action.ButtonClick");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(buttonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(buttonReceiver, filter);
        }
    }

    private void openMediaDisplay(final String mediaType) {
        // Opens MediaDisplayActivity with the receiver address and the media type string. While
        // sharing, the user confirms first and the share is stopped.
        getString(R.string.no_permission_notice);
        if (shareState == ShareState.SHARING) {
            final ConfirmDialog confirm = new ConfirmDialog(this);
            confirm.setConfirmButton(getString(R.string.mirror_confirm), new ConfirmDialog.ConfirmOkListener() {
                @Override
                public void onConfirm() {
                    if (shareState == ShareState.SHARING) shareService.stopShareScreen();
                    Intent toDisplayIntent = new Intent(ShareScreenActivity.this, MediaDisplayActivity.class);
                    toDisplayIntent.putExtra("remote_ip", remoteIp);
                    toDisplayIntent.putExtra("media_type", mediaType);
                    toDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(toDisplayIntent);
                    confirm.dismiss();
                }
            });
            confirm.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmCancelListener() {
                @Override
                public void onCancel() {
                    confirm.dismiss();
                }
            });
            confirm.show();
        } else {
            Intent toDisplayIntent = new Intent(this, MediaDisplayActivity.class);
            toDisplayIntent.putExtra("remote_ip", remoteIp);
            toDisplayIntent.putExtra("media_type", mediaType);
            toDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toDisplayIntent);
        }
    }

    public void toggleShare() {
        // Disables the share button until the next state message re-enables it. From CONNECTED it
        // first posts type 6, which this activity handles at once to stop any running mirror. It
        // then starts sharing with a stored capture grant, or asks for one with request code 1002.
        mActionButton.setEnabled(false);
        if (shareState == ShareState.CONNECTED) {
            CommandEvent event = new CommandEvent();
            event.type = 6;
            EventBus.getDefault().post(event);
            if (captureResultIntent != null && captureResultCode == RESULT_OK) {
                if (shareState == ShareState.CONNECTED) {
                    shareService.requestStartShareScreen();
                } else if (shareState == ShareState.SHARING) {
                    shareService.stopShareScreen();
                }

            } else {
                Debug.v("========requestShareScreen startActivityForResult===");
                // From the background it posts type 27 instead of showing the system prompt, and
                // this class's dispatcher has no case for 27.
                if (inBackground) {
                    CommandEvent event1 = new CommandEvent();
                    event1.type = 27;
                    EventBus.getDefault().post(event1);
                    return;
                }
                Intent captureIntent = ((MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
                startActivityForResult(captureIntent, 1002);
            }
        } else if (shareState == ShareState.SHARING) {
            // From SHARING it stops the share, pauses playback and shows the notification when the
            // app is not in front.
            shareService.stopShareScreen();
            playing = false;
            shareService.setPlay(false);
            if (!DisplayApplication.isForeground) {
                shareService.displayShareScreenNotification();
            }

        }
    }

    public class ButtonClickReceiver extends BroadcastReceiver {
        /**
         * ButtonId 2 flips the play flag and tells the service, then toggles sharing and redraws
         * the notification.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // play/pause button of the share notification
            if (intent.getAction().equals("com.notifications.intent.action.ButtonClick")
                    && intent.getIntExtra("ButtonId", 0) == 2) {
                playing = !playing;
                shareService.setPlay(playing);
                toggleShare();
                shareService.displayShareScreenNotification();
            }
        }
    }
}
