package unnamed;

import org.jupnp.model.meta.Device;

/**
 * A UPnP device the app found: the box's media renderer, which the media screens play on.
 */
public class DeviceItem {
    private final Device device;

    public DeviceItem(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
