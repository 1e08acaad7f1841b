/*
 * Two nested event types: a found-device event with a code and a payload, and an empty timeout
 * signal.
 */
package com.rennovex.andisplay.android.events;

public class DeviceFinderEvent {
    public static class OnFoundDeviceEvent {
        public int type;
        public Object arg1;
    }

    public static class OnDeviceTimeoutEvent {
    }
}
