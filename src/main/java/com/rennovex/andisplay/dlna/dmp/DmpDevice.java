package com.rennovex.andisplay.dlna.dmp;

import org.jupnp.model.meta.Device;

import unnamed.DeviceItem;

/**
 * A UPnP device the older client found (a media server or the box's renderer), shown by its name.
 * Two are equal when they stand for the same device.
 */
public class DmpDevice extends DeviceItem {
    private String name;
    private final String display;

    public DmpDevice(Device device) {
        this(device, device.getDetails().getFriendlyName(), device.getDisplayString(), null);
    }

    public DmpDevice(Device device, String display) {
        this(device, null, display, null);
    }

    public DmpDevice(Device device, String name, String display, String type) {
        super(device);
        this.name = name;
        this.display = display;
    }

    /** Takes the name the device gives now. */
    public void refresh() {
        name = getDevice().getDetails().getFriendlyName();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DmpDevice && ((DmpDevice) other).getDevice().getIdentity().getUdn().equals(getDevice().getIdentity().getUdn());
    }

    @Override
    public int hashCode() {
        return getDevice().getIdentity().getUdn().hashCode();
    }

    @Override
    public String toString() {
        return name != null ? name : display;
    }
}
