/*
 * Holds which remote device this video view is showing and whether sending is active. startSending
 * stores the device, its ip and the flag. stopSending clears only the flag, and clearSending
 * clears all three. getSendingHostIp gives the ip only while the flag is set, and an empty string
 * otherwise.
 */
package com.rennovex.andisplay.activities.four;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.rennovex.andisplay.model.DeviceInfo;

import ru.noties.debug.Debug;

public class BaseVideoView extends TextureView {
	protected boolean sending = false;

	protected String hostIp;
	protected DeviceInfo sendingDevice;

	public BaseVideoView(Context context) {
		super(context);
	}

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startSending(DeviceInfo deviceInfo) {
		sendingDevice = deviceInfo;
		hostIp = deviceInfo.ip;
		sending = true;
	}

	/**
	 * The device and ip are kept here, so getSendingDevice still returns the device while
	 * getSendingHostIp already returns an empty string.
	 */
	public void stopSending() {
		Debug.v( "stopSend:%s", hostIp);
		sending=false;
	}

	public DeviceInfo getSendingDevice() {
		return sendingDevice;
	}

	public void clearSending() {
		sendingDevice = null;
		sending = false;
		hostIp = "";
	}

	public String getSendingHostIp() {
		if (sending) {
			return hostIp;
		} else {
			return "";
		}
	}

}
