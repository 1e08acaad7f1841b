package com.rennovex.andisplay.data.entity;

/**
 * A box the phone has joined by its code: its name and address, its Wi-Fi network with that
 * network's password, and the box's own password.
 */
public class HistoryDevice {
    private String name;
    private String ip;
    private String ssid;
    private String ssidPassword;
    private String devicePassword;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsidPassword() {
        return ssidPassword;
    }

    public void setSsidPassword(String ssidPassword) {
        this.ssidPassword = ssidPassword;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }
}
