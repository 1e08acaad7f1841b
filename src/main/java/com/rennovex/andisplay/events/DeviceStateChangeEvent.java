package com.rennovex.andisplay.events;

import com.rennovex.andisplay.model.DeviceInfo;

/**
 * A box's picture comes (mType 1) or goes (mType 2).
 */
public class DeviceStateChangeEvent {
    public int mType;
    public DeviceInfo mDevice;
}
