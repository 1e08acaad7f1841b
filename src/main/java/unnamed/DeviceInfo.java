package unnamed;

import java.util.Objects;

/**
 * A box found on the network: its address, the name it announces and its id.
 */
public class DeviceInfo {
    private String ipAddress;
    private String deviceName;
    private String deviceId;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The discovery reply carries no version, so a box found on the network has an empty one. */
    public String getVersion() {
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo other = (DeviceInfo) o;
        return Objects.equals(ipAddress, other.ipAddress) && Objects.equals(deviceName, other.deviceName)
                && Objects.equals(deviceId, other.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAddress, deviceName, deviceId);
    }

    @Override
    public String toString() {
        return "DeviceInfo{ip=" + ipAddress + ", name=" + deviceName + ", id=" + deviceId + "}";
    }
}
