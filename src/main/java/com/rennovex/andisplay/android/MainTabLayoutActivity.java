/*
 * Hosts a three-tab pager, shows the current Wi-Fi network name, and acts on the result of request
 * 1001. onCreate binds views, builds the tabs, creates the DeviceFinder, then registers with
 * EventBus and a network-state receiver, and onDestroy undoes the last two. The finder runs only
 * between onStart and onStop, and each device it finds is reposted on EventBus. A request 1001
 * result is decoded in one of three payload formats and either opens ScanActivity or launches the
 * image selector. The selector's own result then reuses the port, type and ips fields stored
 * during that decode to open SendFilesActivity.
 */
package com.rennovex.andisplay.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.protobuf.InvalidProtocolBufferException;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;
import com.rennovex.andisplay.android.fragments.DevicesFragment;
import com.rennovex.andisplay.android.fragments.FilesFragment;
import com.rennovex.andisplay.android.fragments.HomeFragment;
import com.rennovex.andisplay.android.adapters.MainPagerAdapter;
import com.rennovex.andisplay.android.dialogs.HelpDialog;
import com.rennovex.andisplay.android.net.DeviceFinder;
import com.rennovex.andisplay.data.entity.HistoryDevice;
import com.rennovex.andisplay.events.CancelDialogEvent;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;
import com.rennovex.quickshare.phone.view.activity.SettingActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.debug.Debug;
import unnamed.DeviceInfo;
import unnamed.QrCodeProto;

public class MainTabLayoutActivity extends AppCompatActivity{

	WifiStateReceiver wifiReceiver;

	@BindView(R.id.view_pager)
	ViewPager mViewPager;
	@BindView(R.id.tablayout)
	TabLayout mTabLayout;
	@BindView(R.id.ssid)
	TextView mSsidName;
	@BindView(R.id.help)
	ImageButton mHelpBtn;
	private String[] titles;
	private List<Fragment> fragments;
	/**
	 * Indexed by tab position in initViews, so it needs at least as many entries as
	 * R.array.tab_titles or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private int[] tabIcons = {
			R.drawable.tab_devices,
			R.drawable.tab_home,
			R.drawable.tab_files
	};
	private DeviceFinder deviceFinder;
	private HelpDialog helpDialog;
	private ArrayList<String> selectedPhotos = new ArrayList<String>();
	private WifiManager wifiManager;

	/**
	 * Reads titles[0] to titles[2], so titles must already be loaded and hold at least three
	 * entries; initViews keeps that order.
	 */
	private void setupFragments() {
		fragments = new ArrayList<>();
		fragments.add(DevicesFragment.newInstance(titles[0]));
		fragments.add(HomeFragment.newInstance(titles[1]));
		fragments.add(FilesFragment.newInstance(titles[2]));
	}

	private void initViews() {
		titles = getResources().getStringArray(R.array.tab_titles);
		setupFragments();
		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		// Opens on index 1, which setupFragments fills with HomeFragment.
		mViewPager.setCurrentItem(1);
		// Creates the tabs from the pager's adapter; the loop below fetches those tabs by index,
		// so this call has to come first.
		mTabLayout.setupWithViewPager(mViewPager);
		for (int i = 0; i < titles.length; i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.iv_tab);
			TextView textView = (TextView) v.findViewById(R.id.tv_tab);
			textView.setText(titles[i]);
			imageView.setImageResource(tabIcons[i]);
			mTabLayout.getTabAt(i).setCustomView(v);
		}
		mSsidName.setText(currentSsid(this));
	}

	@OnClick(R.id.settings)
	public void onClickSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		// NEW_TASK is set on the intent before it is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Acts only when data and its extras are present; result_type 1 carries a string to
		// decode, 2 only shows a parse error, and any other value does nothing.
		if (requestCode == 1001) {

			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					return;
				}

				if (bundle.getInt("result_type") == 1) {
					String result = bundle.getString("result_string");
					//					这几行代码结合服务端。

					if (result.startsWith("http://203.0.113.10/q/v?p=")) {
						// The prefix checked above contains the first '=' in the string, so json
						// is everything after "p=".
						String json = result.substring(result.indexOf("=") + 1);
						Debug.v("result==>" + json);
						String data64 = null;
						try {
							byte[] data1 = android.util.Base64.decode(json, android.util.Base64.URL_SAFE);
							data64 = new String(data1, "UTF-8");
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
							return;
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
							if (json.startsWith("http://")) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(json);
								intent.setData(uri);
								startActivity(intent);
							} else {
								Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
							}
							return;
						}
						Debug.v("result==>" + data64);

						ArrayList<String> ips = new ArrayList<String>();
						try {
							// Expects an object with a "data" object holding five string fields;
							// any missing key throws JSONException and ends in the parse-error
							// toast. The device is saved through SimpleDaoHelper.addServer before
							// ScanActivity starts.
							JSONObject resultJson = new JSONObject(data64);
							JSONObject dataJson = resultJson.getJSONObject("data");
							String ssid = dataJson.getString("ssid");
							String spwd = dataJson.getString("spwd");
							String name = dataJson.getString("name");
							String ip = dataJson.getString("ip");
							String dpwd = dataJson.getString("dpwd");
							Debug.v("ssid:" + ssid + ",name:" + name + ",ip:" + ip);
							Intent serverIntent = new Intent(this, ScanActivity.class);
							serverIntent.putExtra("name", name);
							serverIntent.putExtra("ip", ip);
							serverIntent.putExtra("ssid", ssid);
							serverIntent.putExtra("spwd", spwd);
							serverIntent.putExtra("dpwd", dpwd);

							HistoryDevice historyDevice = new HistoryDevice();
							historyDevice.setSsidPassword(spwd);
							historyDevice.setDevicePassword(dpwd);
							historyDevice.setIp(ip);
							historyDevice.setName(name);
							historyDevice.setSsid(ssid);
							SimpleDaoHelper.addServer(historyDevice);
							startActivity(serverIntent);
						} catch(JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
							return;
						}
					} else if (isShareUrl(result)) {
						Debug.v("before result==>" + result+"index"+result.indexOf("/v/"));
						String json = result.substring(result.indexOf("/v/")+3);
						Debug.v("after result:"+json);
						try {
							// This branch also passes NO_WRAP, unlike the other two decoders.
							byte[] data1 = android.util.Base64.decode(json, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
							QrCodeProto.QrCode msg = QrCodeProto.QrCode.parseFrom(data1);
							QrCodeProto.QrCode.QrDataCase dataCase = msg.getQrDataCase();
							Debug.v("dataCase.getNumber():" + dataCase.getNumber());
							// Only case number 3 is acted on; any other case ends the method
							// without feedback.
							if (dataCase.getNumber() == 3) {
								QrCodeProto.MirrorQrCodeData infoMessage = msg.getMirrorData();
								String ssid = infoMessage.getSsid();
								String spwd = infoMessage.getSsidPwd();
								String dpwd = infoMessage.getDevicePwd();
								String host = infoMessage.getIp();
								Debug.v("ssid=%s, deviceName=%s, ipAddress=%s", ssid, ssid, host);
								Intent serverIntent = new Intent(this, ScanActivity.class);
								// The SSID is used both as the name extra and as the stored device
								// name.
								serverIntent.putExtra("name", ssid);
								serverIntent.putExtra("ip", host);
								serverIntent.putExtra("ssid", ssid);
								serverIntent.putExtra("spwd", spwd);
								serverIntent.putExtra("dpwd", dpwd);

								HistoryDevice historyDevice = new HistoryDevice();
								historyDevice.setSsidPassword(spwd);
								historyDevice.setDevicePassword(dpwd);
								historyDevice.setIp(host);
								historyDevice.setName(ssid);
								historyDevice.setSsid(ssid);
								SimpleDaoHelper.addServer(historyDevice);
								startActivity(serverIntent);
							}
						} catch(InvalidProtocolBufferException e) {
							Debug.e("Error:" + e.toString());
							e.printStackTrace();
							return;
						} catch(IllegalArgumentException e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						// The whole result string is decoded directly, with the same fallbacks as
						// the first branch.
						Debug.v("result==>" + result);
						String data64 = null;
						try {
							byte[] data1 = android.util.Base64.decode(result, android.util.Base64.URL_SAFE);
							data64 = new String(data1, "UTF-8");
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
							return;
						} catch(IllegalArgumentException e) {
							if (result.startsWith("http://")) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(result);
								intent.setData(uri);
								startActivity(intent);
							} else {
								Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
							}
							e.printStackTrace();
							return;
						}

						// This assigns the field, not a local, so the list survives until the
						// image selector returns.
						ips = new ArrayList<String>();
						try {
							JSONObject jsonObject = new JSONObject(data64);
							port = jsonObject.getInt("port");
							type = jsonObject.getInt("type");
							JSONArray jsonArray = jsonObject.getJSONArray("ips");
							// Stops at the first entry that MainActivity.isValidIp accepts, so ips
							// ends with zero or one address.
							for(int i = 0; i < jsonArray.length(); i++) {
								String ip = jsonArray.getString(i);
								if (MainActivity.isValidIp(ip)) {
									ips.add(ip);
									break;
								}
							}
							// When no address passes, the user sees the no-network toast and the
							// selector is not opened.
							if (ips.size() < 1) {
								Toast.makeText(MainTabLayoutActivity.this, getString(R.string.no_network_error), Toast.LENGTH_LONG).show();
								return;
							}
						} catch(JSONException e) {
							e.printStackTrace();
							Toast.makeText(MainTabLayoutActivity.this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
							return;
						}

						Intent intent = new Intent(this, MultiImageSelectorActivity.class);
						// whether show camera
						intent.putExtra("show_camera", false);
						// max select image amount
						intent.putExtra("max_select_count", 9);
						// select mode
						intent.putExtra("select_count_mode", 1);
						// default select images (support array list)
						intent.putStringArrayListExtra("default_list", selectedPhotos);
						// Uses REQUEST_IMAGE so that its result takes the second block below
						// instead of the 1001 branch.
						startActivityForResult(intent, REQUEST_IMAGE);
					}

				} else if (bundle.getInt("result_type") == 2) {
					Toast.makeText(this, getString(R.string.parse_error), Toast.LENGTH_LONG).show();
				}
			}
		}

		// 获取选择照片
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// port, type and ips come from the last decode in the third format; if none has run,
			// they are still 0, 0 and null.
			ArrayList<String> paths = data.getStringArrayListExtra("select_result");
			String pathstr = null;
			for (String path : paths) {
				pathstr = pathstr + "," + path;
			}
			Intent intent = new Intent(this, SendFilesActivity.class);
			intent.putExtra("port", port);
			intent.putExtra("type", type);
			intent.putStringArrayListExtra("ips", ips);
			intent.putStringArrayListExtra("photo_list", paths);
			startActivity(intent);
		}
	}

	/**
	 * Distinct from 1001, so the two result paths in onActivityResult never both match.
	 */
	private static final int REQUEST_IMAGE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_layout);
		// Must run before initViews, which uses the bound pager, tab layout and SSID label.
		ButterKnife.bind(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		initViews();
		// Has to happen in onCreate because onStart dereferences deviceFinder without a check.
		initDeviceFinder();
		EventBus.getDefault().register(this);
		if (wifiReceiver == null) {
			wifiReceiver = new WifiStateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations made in onCreate so that neither EventBus nor the receiver
		// keeps calling into a destroyed activity.
		EventBus.getDefault().unregister(this);
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
	}

	/**
	 * Runs on the main thread because it dismisses a dialog; the reference is cleared so that a
	 * later event does nothing.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEventMainThread(CancelDialogEvent event) {
		if (helpDialog != null) {
			helpDialog.dismiss();
			helpDialog = null;
		}
	}

	@OnClick(R.id.help)
	public void onOpenHelpPager() {
		// Each click makes a new dialog and replaces the reference that the cancel event
		// dismisses.
		helpDialog = new HelpDialog(this);
		helpDialog.show();
	}

	@OnClick(R.id.ssid)
	public void onOpenWifiSettings() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is attached before start, and onStop removes it before stop, so devices are
		// forwarded only while the activity is started.
		deviceFinder.setDeviceFinderListener(finderListener);
		deviceFinder.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		deviceFinder.setDeviceFinderListener(null);
		deviceFinder.stop();
	}

	private void initDeviceFinder() {
		if (deviceFinder == null) {
			deviceFinder = new DeviceFinder(this);
		}
	}

	/**
	 * Forwards each found device as an OnFoundDeviceEvent so that any EventBus subscriber receives
	 * it; the no-network callback is ignored.
	 */
	DeviceFinder.IDeviceFinderListener finderListener = new DeviceFinder.IDeviceFinderListener() {
		@Override
		public void onFindDevice(DeviceInfo device) {
			Debug.v("onFindDevice:" + device);
			DeviceFinderEvent.OnFoundDeviceEvent event = new DeviceFinderEvent.OnFoundDeviceEvent();
			event.arg1 = device;
			EventBus.getDefault().post(event);
		}

		@Override
		public void onNoNetworkError() {
		}
	};
	/**
	 * State shared between the two onActivityResult calls: written while decoding the third
	 * format, read when the selector returns.
	 */
	ArrayList<String> ips = null;
	int port = 0;
	int type = 0;

	/**
	 * On model "OD103" the SSID comes straight from the connection info; on other models it is
	 * matched in the configured networks by networkId, falling back to the connection info.
	 */
	private String currentSsid(Context context) {
		WifiManager wifiManage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		if ("OD103".equals(Build.MODEL)) {
			ssid = wifiManage != null ? wifiManage.getConnectionInfo().getSSID() : "";
			Debug.d("OD103 after:" + ssid);
		} else {
			if (wifiManage != null) {
				WifiInfo info = wifiManage.getConnectionInfo();
				int networkId = info.getNetworkId();
				// Matched by networkId; if no configured entry matches, the connection info is used.
				List<WifiConfiguration> configuration = wifiManage.getConfiguredNetworks();
				if (configuration != null) {
					for (WifiConfiguration conf : configuration) {
						if (conf.networkId == networkId) {
							ssid = conf.SSID;
							break;
						}
					}
					// Covers both a matched entry whose SSID is null or empty and no match at all,
					// where ssid is still "".
					if (ssid == null || ssid.isEmpty()) {
						ssid = info.getSSID();
					}
				} else {
					ssid = info.getSSID();
				}
			}
		}
		// Removes every double quote, for example the value "\"Office\"" becomes Office.
		if (ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * Updates the label only when Wi-Fi is enabled and the broadcast carries Wi-Fi info; when
	 * Wi-Fi is disabled, it shows the disabled text and posts OnDeviceTimeoutEvent.
	 */
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				final Parcelable networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				if (networkInfo != null) {
					((NetworkInfo)networkInfo).getState();
					// Reads the name through currentSsid rather than from wifiInfo, so the label
					// gets the same quote stripping as at startup.
					String ssid = currentSsid(MainTabLayoutActivity.this);
					if (MainTabLayoutActivity.this.wifiManager.isWifiEnabled()) {
						if (wifiInfo != null) {
							Log.d("WifiTest", "SSID:" + ssid);
							mSsidName.setText(ssid);
						}
					}else {
						mSsidName.setText(MainTabLayoutActivity.this.getString(R.string.network_disabled));
						DeviceFinderEvent.OnDeviceTimeoutEvent event = new DeviceFinderEvent.OnDeviceTimeoutEvent();
						EventBus.getDefault().post(event);
					}
				}
			}
		}
	}

	private final static String REGEX = "^http[s]*://(www.)*share.example/v/";

	public static boolean isShareUrl(String url) {
		// The pattern is compiled again on every call, and find with the "^" anchor matches only
		// at the start of url.
		return Pattern.compile(REGEX).matcher(url).find();
	}
}
