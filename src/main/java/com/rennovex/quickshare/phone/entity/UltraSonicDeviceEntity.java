/*
 * Carries a device's name, id, IP address, session token and public key, and is Parcelable so it
 * can be passed between Android components. The five strings are written in the order name, id,
 * IP, token, key, and the Parcel constructor reads them back in that same order. This field order
 * differs from ServerDeviceEntity, where the IP comes before the id, so parcels of the two classes
 * cannot be read as each other. All fields are public and can also be changed directly.
 */
package com.rennovex.quickshare.phone.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UltraSonicDeviceEntity implements Parcelable {


    public String deviceName;
    public String deviceId;
    public String ipAddress;
    public String sessionToken;
    public String publicKey;

    /**
     * Arguments come in the same order as the parcel layout: name, id, ip, token, key.
     */
    public UltraSonicDeviceEntity(String name, String id, String ip, String sessionToken, String publicKey) {
        this.deviceName = name;
        this.deviceId = id;
        this.ipAddress = ip;
        this.sessionToken = sessionToken;
        this.publicKey = publicKey;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the five fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order is name, id, IP, token, key. Any new field has to be appended at the same
        // position here and in the Parcel constructor.
        parcel.writeString(deviceName);
        parcel.writeString(deviceId);
        parcel.writeString(ipAddress);
        parcel.writeString(sessionToken);
        parcel.writeString(publicKey);
    }

    /**
     * Each readString consumes the next value, so this sequence must stay in step with
     * writeToParcel. A mismatch would silently shift values, for example putting the token into
     * publicKey.
     */
    public UltraSonicDeviceEntity(Parcel in) {
        deviceName = in.readString();
        deviceId = in.readString();
        ipAddress = in.readString();
        sessionToken = in.readString();
        publicKey = in.readString();
    }

    public static final Creator<UltraSonicDeviceEntity> CREATOR = new Creator<UltraSonicDeviceEntity>() {
        @Override
        public UltraSonicDeviceEntity createFromParcel(Parcel in) {
            return new UltraSonicDeviceEntity(in);
        }

        @Override
        public UltraSonicDeviceEntity[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Android fills when reading
            // arrays from a Parcel.
            return new UltraSonicDeviceEntity[size];
        }
    };

}
