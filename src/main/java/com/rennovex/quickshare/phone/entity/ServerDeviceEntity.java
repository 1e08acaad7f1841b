/*
 * Holds a server device's name, IP address and id, and lets the object travel between Android
 * components as a Parcelable. writeToParcel writes the three strings in the order name, IP, id,
 * and the Parcel constructor reads them back in that same order. The two methods must change
 * together. CREATOR is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.rennovex.quickshare.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerDeviceEntity implements Parcelable {
    /**
     * Fields are public and mutable, so callers can change them without going through the setters.
     */
    public String deviceName;
    public String ipAddress;
    public String deviceId;

    public ServerDeviceEntity(String deviceName, String ipAddress, String deviceId) {
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.deviceId = deviceId;
    }


    public String getIpAddress() {
        return ipAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setIpAddress(String ip) {
        this.ipAddress = ip;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceName);
        parcel.writeString(ipAddress);
        parcel.writeString(deviceId);
    }

    /**
     * Reads must mirror the order in writeToParcel. Because every field is a String, swapping two
     * reads would not fail; it would silently put the IP into deviceName.
     */
    public ServerDeviceEntity(Parcel in) {
        deviceName = in.readString();
        ipAddress = in.readString();
        deviceId = in.readString();
    }

    public static final Creator<ServerDeviceEntity> CREATOR = new Creator<ServerDeviceEntity>() {
        @Override
        public ServerDeviceEntity createFromParcel(Parcel in) {
            return new ServerDeviceEntity(in);
        }

        @Override
        public ServerDeviceEntity[] newArray(int size) {
            // Returns an array of nulls of the requested length, for use when reading arrays from
            // a Parcel.
            return new ServerDeviceEntity[size];
        }
    };

}
