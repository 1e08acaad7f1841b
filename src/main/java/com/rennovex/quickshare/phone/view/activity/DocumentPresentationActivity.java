/*
 * Lists documents of one chosen type found on the device, starts playback of a tapped one on the
 * selected remote device and then opens the remote control screen. The action bar, list and five
 * type tabs are built in onCreate, or in onActivityResult once all-files access is granted on API
 * 30 and later. Selecting a tab starts a thread that runs loadDocuments. That method queries
 * MediaContentDao and hands results back through mUiHandler messages and posted runnables, so
 * documentList, mAdapter and view visibility change only on the main thread. onItemClick indexes
 * documentList and builds a DlnaPlayController from static fields of DisplayApplication.
 */
package com.rennovex.quickshare.phone.view.activity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.Nullable;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.rennovex.andisplay.android.RemoteControlActivity;
import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.ValidationException;
import org.jupnp.util.MimeType;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BusEvent;
import unnamed.DeviceItem;
import unnamed.DialogFactory;
import unnamed.DidlMetadata;
import unnamed.DlnaPlayController;
import unnamed.DocumentAdapter;
import unnamed.HostAddressProvider;
import unnamed.MediaContentDao;
import unnamed.MediaItem;
import unnamed.CastDialog;

/**
 * The type Document presentation activity.
 */
public class DocumentPresentationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	//ActionBar
	/**
	 * The Action bar.
	 */
	public ActionBar mActionBar;
	
	//Connection:
	/**
	 * The Local device helper.
	 */
	public HostAddressProvider mLocalDeviceHelper;
	/**
	 * The Remote device.
	 */
	public DeviceItem mRemoteDevice = null;
	/**
	 * The Upnp service.
	 */
	public AndroidUpnpService mUpnpService = null;
	/**
	 * The Mime type.
	 */
	public String mMimeType = "";
	/**
	 * The Playback controller.
	 */
	public DlnaPlayController mPlaybackController = null;
	
	//Policy
	/**
	 * The mode.
	 */
	public int mMode  = 7;
	/**
	 * The Transfer task.
	 */
	public CastDialog mTransferTask = null;
	
	//Activity handler
	/**
	 * ui handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mUiHandler = new Handler(){
		// The no-argument Handler constructor binds to the looper of the thread creating the
		// activity, which is the main thread, so every case may touch views. Codes 0 and 3 come
		// from loadDocuments, and code 1 comes from onItemClick two seconds after a tap.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				// documents loaded
				case 0:
					getNoDataLayout(DocumentPresentationActivity.this).setVisibility(View.GONE);
					getListView(DocumentPresentationActivity.this).setVisibility(View.VISIBLE);
					// Refresh is the only adapter call here, because the items are added by the
					// runnable that loadDocuments posts just before sending this code.
					mAdapter.refresh();
					break;
				// dismiss loading dialog
				case 1:
					// Dismisses whichever dialog was stored last, either by code 2 or by
					// onItemClick.
					DialogFactory.dismissDialog(getLoadingDialog(DocumentPresentationActivity.this));
					break;
				// no documents found
				case 3:
					getNoDataLayout(DocumentPresentationActivity.this).setVisibility(View.VISIBLE);
					getListView(DocumentPresentationActivity.this).setVisibility(View.GONE);
					break;
				// searching documents
				case 2:
					// Hides stale rows while searching, and stores the new dialog so that a later
					// code 1 can dismiss it.
					getNoDataLayout(DocumentPresentationActivity.this).setVisibility(View.VISIBLE);
					getListView(DocumentPresentationActivity.this).setVisibility(View.GONE);
					//Show loading dialog
					setLoadingDialog(DocumentPresentationActivity.this, DialogFactory.showLoadingDialog(
							DocumentPresentationActivity.this,
							getString(R.string.document_search_loading_label_text),
							false, true));
					break;
				default:
					break;
			}
		}
	};
	
    /**
     * Holds the most recently created instance, assigned in onCreate; nothing in this file resets
     * it.
     */
    public static Activity activeInstance;
	public static final String ACTION_MEDIA_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
	public RelativeLayout noDataLayout;
	public ListView listView;
	public List<MediaItem> documentList;
	public Dialog loadingDialog;
	/**
	 * These static accessors take the activity explicitly; mUiHandler uses them to reach the views
	 * and the loading dialog.
	 */
	public static ListView getListView(DocumentPresentationActivity thiz) {
		return thiz.listView;
	}
	public static Dialog getLoadingDialog(DocumentPresentationActivity thiz) {
		return thiz.loadingDialog;
	}
	
	public static RelativeLayout getNoDataLayout(DocumentPresentationActivity thiz) {
		return thiz.noDataLayout;
	}
	
	public static void setLoadingDialog(DocumentPresentationActivity thiz, Dialog dialog) {
		thiz.loadingDialog = dialog;
	}
	// doc types
	public static final int TYPE_WORD = 0;
	/**
	 * Together with TYPE_WORD, these are the tab positions passed to loadDocuments; the text tab
	 * passes the literal 4 instead of a named constant.
	 */
	public static final int TYPE_EXCEL = 1;
	public static final int TYPE_PPT = 2;
	public static final int TYPE_PDF = 3;
	public static final int MAX_ITEMS = 10;
	public DocumentAdapter mAdapter;
    /**
     * The adapter starts from this empty list; each later load changes the adapter only through
     * clear and addItems.
     */
    public List<MediaItem> scanResults = new ArrayList<>();
	
	/**
	 * Shows a dialog while the system media scanner runs and a toast when it finishes. The builder
	 * and dialog are fields of this anonymous receiver so that the finished branch can reach the
	 * dialog the started branch created.
	 */
	public BroadcastReceiver mediaScanReceiver = new BroadcastReceiver() {
		public AlertDialog.Builder scanDialogBuilder;
		public AlertDialog scanDialog;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				// A new dialog is built for every started broadcast, replacing the reference to
				// any earlier one.
				scanDialogBuilder = new AlertDialog.Builder(context);
				scanDialogBuilder.setMessage("正在扫描...");
				scanDialog = scanDialogBuilder.create();
				scanDialog.show();
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				// the scan may have started before this receiver was registered
				if (scanDialog != null) {
					scanDialog.dismiss();
				}
				Toast.makeText(context, "扫描完毕", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * scan the SD card
	 */
	public final void scanExternalStorage() {
		// Requests a scan of the external storage root, given as a file: URI. setPackage limits
		// delivery to this app, and the permission argument lets only receivers holding that
		// permission get the intent.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
		scanIntent.setPackage(getPackageName());
		sendBroadcast(scanIntent,"com.rennovex.andisplay.safeBroadcastReceiver");
	}

	/**
	 * load the documents belong to a type.
	 *
	 * @param position the position
	 */
	public final void loadDocuments(int position){
		// This method runs on a worker thread started by a tab, so every view and adapter change
		// goes through mUiHandler. documentList is replaced on the UI thread by each call, and
		// onItemClick indexes into it.
		// 在后台加载文档
		final List<MediaItem> loadedList = new ArrayList<>();
		// Starts empty, so an unmatched position such as 5 falls through the default case and ends
		// on the empty path, sending code 3.
		List<MediaItem> typeItemList = new ArrayList<>();
		// The scan request is sent before the host check, so a scan is requested even when the
		// load stops early.
		scanExternalStorage();
		// Every query below needs the host address, so without the helper the empty layout is
		// shown and documentList keeps its previous value.
		if (mLocalDeviceHelper == null) {
			mUiHandler.sendEmptyMessage(3);
			return;
		}
		// Each position picks one MIME list; for example, position 2 queries PPT_MIME_TYPES
		// together with the local host address.
		switch (position) {
			case TYPE_WORD:
				typeItemList = MediaContentDao.getDocumentItems(MediaContentDao.WORD_MIME_TYPES, mLocalDeviceHelper.getHostAddress());
				break;
			case TYPE_EXCEL:
				typeItemList = MediaContentDao.getDocumentItems(MediaContentDao.EXCEL_MIME_TYPES, mLocalDeviceHelper.getHostAddress());
				break;
			case TYPE_PPT:
				typeItemList = MediaContentDao.getDocumentItems(MediaContentDao.PPT_MIME_TYPES, mLocalDeviceHelper.getHostAddress());
				break;
			case TYPE_PDF:
				typeItemList = MediaContentDao.getDocumentItems(MediaContentDao.PDF_MIME_TYPES, mLocalDeviceHelper.getHostAddress());
				break;
			case 4:
				typeItemList = MediaContentDao.getDocumentItems(MediaContentDao.TEXT_MIME_TYPES, mLocalDeviceHelper.getHostAddress());
				break;
			default:
				break;
		}
		// Copied into a final local list so that the posted runnable can capture it.
		loadedList.addAll(typeItemList);
		// Posted before the status message below, and both go in order to the same main-thread
		// queue, so code 0 refreshes an adapter that already holds these items.
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				documentList = loadedList;
				mAdapter.clear();
				// clear runs even on an empty result, so rows from the previous tab disappear.
				if (!loadedList.isEmpty()) {
					mAdapter.addItems(loadedList);
				}
			}
		});
		// Read on the worker thread; loadedList is not changed after posting, so this test matches
		// what the runnable saw.
		if (loadedList.isEmpty()) {
			//显示没有文档的提示布局
			Message msg = Message.obtain();
			msg.what = 3;
			mUiHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 0;
			mUiHandler.sendMessage(msg);
		}
	}

    /**
     * Handles the return from the all-files-access settings screen that onCreate opens with
     * request code 0. If access is now granted, it builds the same action bar, list and tabs that
     * onCreate builds when access was already present; otherwise the activity finishes. Below API
     * 30 nothing happens here, since onCreate opens that screen only on API 30 and later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    //已经获得权限
                    Log.d("权限判断--------》", "含有权限");
					//Init ActionBar
					mActionBar = getSupportActionBar();
					// This setup is reached only when access was missing at creation time, because
					// onCreate returned before building the UI.
					mActionBar.setDisplayHomeAsUpEnabled(true);
					mActionBar.setHomeButtonEnabled(true);
					mActionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
					mActionBar.setDisplayShowTitleEnabled(false);
					mActionBar.setDisplayShowCustomEnabled(true);
					TextView title = new TextView(this);
					title.setText(R.string.actionbar_title_document_presentation_label_text);
					title.setTextSize(18.0f);
					title.setTextColor(Color.BLACK);
					LinearLayout layout = new LinearLayout(this);
					mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					ActionBar.LayoutParams params = (ActionBar.LayoutParams) layout.getLayoutParams();
					params.gravity = Gravity.CENTER_HORIZONTAL | (params.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK);
					layout.addView(title);
					mActionBar.setCustomView(layout, params);

                    //Init views
                    mAdapter = new DocumentAdapter(DocumentPresentationActivity.this, R.layout.item_second_document, scanResults);
                    listView = (ListView) findViewById(R.id.lv_document);
                    listView.setAdapter(mAdapter);
                    listView.setOnItemClickListener(DocumentPresentationActivity.this);
                    noDataLayout = ((RelativeLayout) findViewById(R.id.rl_document_no_data));

                    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

                    //Add Word tab item
                    mActionBar.addTab(
                            mActionBar.newTab().setText(R.string.document_type_word_label_text)
                                    .setTabListener(new ActionBar.TabListener() {
										@Override
										public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadDocuments(0);
                                                }
                                            }).start();
                                        }
										@Override
										public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                        @Override
										public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                    }));

                    //Add EXCEL tab item
                    mActionBar.addTab(
                            mActionBar.newTab().setText(R.string.document_type_excel_label_text)
                                    .setTabListener(new ActionBar.TabListener() {
										@Override
										public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadDocuments(1);
                                                }
                                            }).start();
                                        }
										@Override
										public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                        @Override
										public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                    }));

                    //Add PPT tab item
                    mActionBar.addTab(
                            mActionBar.newTab().setText(R.string.document_type_ppt_label_text)
                                    .setTabListener(new ActionBar.TabListener() {
										@Override
										public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadDocuments(2);
                                                }
                                            }).start();
                                        }
										@Override
										public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                        @Override
										public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                    }));

                    //Add PDF tab item
                    mActionBar.addTab(
                            mActionBar.newTab().setText(R.string.document_type_pdf_label_text)
                                    .setTabListener(new ActionBar.TabListener() {
										@Override
										public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadDocuments(3);
                                                }
                                            }).start();
                                        }
										@Override
										public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                        @Override
										public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
                                    }));

					//Add TXT tab item
					mActionBar.addTab(
							mActionBar.newTab().setText(R.string.document_type_txt_label_text)
									.setTabListener(new ActionBar.TabListener() {
										@Override
										public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
											new Thread(new Runnable() {
												@Override
												public void run() {
													loadDocuments(4);
												}
											}).start();
										}
										@Override
										public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
										@Override
										public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
									}));

                } else {
                    // Without all-files access there is nothing to list, so the screen closes.
                    Log.d("权限判断--------》", "获取权限失败");
                    finish();
                }
            }
        }
    }

    /**
     * Sets up shared state first: screen kept on, EventBus registration, the host helper and the
     * scan receiver. On API 30 and later without all-files access, it opens the settings screen
     * and returns, leaving the UI to onActivityResult.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_document_presentation);
		//DEL the shadow of ActionBar
		getSupportActionBar().setElevation(0);
		//Register EventBus
		EventBus.getDefault().register(this);

		//Local helper
		try {
			// On ValidationException, mLocalDeviceHelper stays null, and loadDocuments then shows
			// the no-data layout.
			mLocalDeviceHelper = HostAddressProvider.getInstance(this);
		} catch (ValidationException e) {
			e.printStackTrace();
		}

        //Register Scan Receiver
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Scanner broadcasts carry a file: URI, and a filter with no data scheme would not match
        // intents that carry data.
        scanFilter.addDataScheme("file");
        // From API 33, a receiver registered at runtime must declare whether it is exported; the
        // permission argument still limits senders to holders of that permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mediaScanReceiver, scanFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mediaScanReceiver, scanFilter, "com.rennovex.andisplay.safeBroadcastReceiver", null);
        }

		if (Build.VERSION.SDK_INT >= 30) {
			if (!Environment.isExternalStorageManager()) {
				//申请所有文件访问权限
				Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
				// Request code 0 is the value onActivityResult checks.
				startActivityForResult(intent, 0);
				// Returning here skips UI setup, so mActionBar, listView and mAdapter stay null
				// until onActivityResult builds them.
				return;
			}
		}
		//Init ActionBar
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setHomeAsUpIndicator(R.drawable.ripple_actionbar_back_btn);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		TextView title = new TextView(this);
		title.setText(R.string.actionbar_title_document_presentation_label_text);
		title.setTextSize(18.0f);
		title.setTextColor(Color.BLACK);
		LinearLayout layout = new LinearLayout(this);
		// The first setCustomView attaches the layout so that getLayoutParams returns
		// ActionBar.LayoutParams; the second call reapplies them after the gravity edit.
		mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ActionBar.LayoutParams params = (ActionBar.LayoutParams) layout.getLayoutParams();
		// Keeps the vertical gravity bits and replaces the horizontal ones; for example,
		// START|CENTER_VERTICAL becomes CENTER_HORIZONTAL|CENTER_VERTICAL, which centers the
		// title.
		params.gravity = Gravity.CENTER_HORIZONTAL | (params.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK);
		layout.addView(title);
		mActionBar.setCustomView(layout, params);

		//Init views
		mAdapter = new DocumentAdapter(DocumentPresentationActivity.this, R.layout.item_second_document, scanResults);
		listView = (ListView) findViewById(R.id.lv_document);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(DocumentPresentationActivity.this);
		noDataLayout = ((RelativeLayout) findViewById(R.id.rl_document_no_data));

		// Adding the first tab selects it, so its listener runs and the Word load starts as soon
		// as setup finishes.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		//Add Word tab item
		mActionBar.addTab(
				mActionBar.newTab().setText(R.string.document_type_word_label_text)
						.setTabListener(new ActionBar.TabListener() {
							@Override
							public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
								// Each selection starts a new thread, keeping the MediaContentDao
								// query off the main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadDocuments(0);
									}
								}).start();
							}
							@Override
							public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
							@Override
							public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
						}));

		//Add EXCEL tab item
		mActionBar.addTab(
				mActionBar.newTab().setText(R.string.document_type_excel_label_text)
						.setTabListener(new ActionBar.TabListener() {
							@Override
							public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadDocuments(1);
									}
								}).start();
							}
							@Override
							public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
							@Override
							public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
						}));

		//Add PPT tab item
		mActionBar.addTab(
				mActionBar.newTab().setText(R.string.document_type_ppt_label_text)
						.setTabListener(new ActionBar.TabListener() {
							@Override
							public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadDocuments(2);
									}
								}).start();
							}
							@Override
							public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
							@Override
							public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
						}));

		//Add PDF tab item
		mActionBar.addTab(
				mActionBar.newTab().setText(R.string.document_type_pdf_label_text)
						.setTabListener(new ActionBar.TabListener() {
							@Override
							public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadDocuments(3);
									}
								}).start();
							}
							@Override
							public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
							@Override
							public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
						}));

		//Add TXT tab item
		mActionBar.addTab(
				mActionBar.newTab().setText(R.string.document_type_txt_label_text)
						.setTabListener(new ActionBar.TabListener() {
							@Override
							public void onTabSelected(ActionBar.Tab f, FragmentTransaction transaction) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										loadDocuments(4);
									}
								}).start();
							}
							@Override
							public void onTabUnselected(ActionBar.Tab f, FragmentTransaction transaction) { }
							@Override
							public void onTabReselected(ActionBar.Tab f, FragmentTransaction transaction) { }
						}));
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return super.onSupportNavigateUp();
	}

    /**
	 * On destroy.
	 */
	@Override
	public void onDestroy() {
        // Static flag on DlnaPlayController, set here on destroy and cleared again in onResume.
        DlnaPlayController.stopped = true;
		//UnRegister receiver
        unregisterReceiver(mediaScanReceiver);
        //UnRegister EventBus
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Method of event bus.
	 *
	 * @param eventMessage data.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSubscribeEvent(BusEvent eventMessage)
	{
		// Only code 701 closes this screen, and other codes are ignored; ThreadMode.MAIN delivers
		// the event on the main thread.
		switch(eventMessage.getCode())
		{
			case 701:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Plays the clicked document on the remote device.
	 *
	 * @param parent   the parent
	 * @param view     the view
	 * @param position the position
	 * @param id       the id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Show loading dialog
		loadingDialog = DialogFactory.showLoadingDialog(
				DocumentPresentationActivity.this,
				getString(R.string.waiting_dialog_content_label_text),
				false, true);
		// Code 1 dismisses the dialog after 2000 ms whatever happens next, including the early
		// returns below.
		mUiHandler.sendEmptyMessageDelayed(1, 2 * 1000);
		// position is the row index of the list view and is used directly as an index into the
		// list from the last load.
		MediaItem item = documentList.get(position);
		// Only the first resource's protocol info decides the MIME type; a null format or type
		// returns without playback and without opening the remote control screen.
		MimeType contentFormat = item.getItem().getResources().get(0).getProtocolInfo().getContentFormatMimeType();
		if (contentFormat == null) {
			return;
		}
		String type = contentFormat.getType();
		if (type == null) {
			return;
		}
		// The full type/subtype string, for example application/pdf, is later passed to start.
		mMimeType = contentFormat.toString();
		new StringBuilder().append("MIMEtype:").append(mMimeType).append(",type:").append(type);
		// Playback needs a resource URI and DIDL metadata; if either is missing, a toast is shown,
		// but the remote control screen still opens below.
		if (item.getItem().getFirstResource().getValue() == null
				|| mMimeType == null
				|| DidlMetadata.build(item.getItem()) == null) {
			Toast.makeText(
					DocumentPresentationActivity.this,
					getString(R.string.av_get_data_err_label_text),
					Toast.LENGTH_SHORT).show();
		} else {
			// Read fresh from DisplayApplication's static fields on each click.
			mRemoteDevice = DisplayApplication.selectedDevice;
			mUpnpService = DisplayApplication.upnpService;

			mPlaybackController = new DlnaPlayController(
					this,
					3,
					mRemoteDevice,
					mUpnpService,
					item.getItem().getFirstResource().getValue(),
					DidlMetadata.build(item.getItem()));
			mPlaybackController.start(mMimeType);
		}
		// Runs after both branches above; the remote control activity gets the connected device
		// name under key ipAddr, inside a bundle stored under data_bundle.
		Bundle box = new Bundle();
		box.putString("ipAddr", DisplayApplication.connectedDeviceName);
		startActivity(new Intent(this, RemoteControlActivity.class).putExtra("data_bundle", box));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
	    // Cleared before super.onResume, undoing the flag that onDestroy sets.
	    DlnaPlayController.stopped = false;
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
