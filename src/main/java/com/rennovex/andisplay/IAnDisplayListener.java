/*
 * Callbacks fired when a device connects, disconnects or has its details change.
 */
package com.rennovex.andisplay;

import android.os.IInterface;

public interface IAnDisplayListener extends IInterface {
	void onDeviceConnected(AnDisplayDevice device);

	void onDeviceDisconnected(AnDisplayDevice device);

	void onDeviceInfoUpdated(AnDisplayDevice device);
}
