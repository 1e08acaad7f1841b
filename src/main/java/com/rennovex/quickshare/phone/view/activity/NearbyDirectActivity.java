package com.rennovex.quickshare.phone.view.activity;

/**
 * Not finished yet: the Wi-Fi Direct ("nearby") transfer screen the start screen opens; the
 * issue that brings in the Nearby job writes it.
 */
public class NearbyDirectActivity extends BaseActivity {
}
