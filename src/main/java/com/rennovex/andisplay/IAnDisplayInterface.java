/*
 * Binder-facing operations for display sharing: listener registration, enabled and lock state,
 * connected devices, and switching the target device.
 */
package com.rennovex.andisplay;

import android.os.IInterface;

import java.util.List;

public interface IAnDisplayInterface extends IInterface {
	void addAnDisplayListener(IAnDisplayListener listener);

	void removeAnDisplayListener(IAnDisplayListener listener);

	boolean isAnDisplayEnabled();

	void setAnDisplayLocked(boolean lock);

	List<AnDisplayDevice> getAllConnectedDevices();

	void switchAnDisplayDevice(AnDisplayDevice device);
}
