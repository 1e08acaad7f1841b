/*
 * Holds one display device's IP address, name and status, and moves it between processes as an
 * Android Parcelable that CREATOR rebuilds from the parcel.
 */
package com.rennovex.andisplay;

import android.os.Parcel;
import android.os.Parcelable;

public class AnDisplayDevice implements Parcelable {
	/**
	 * Values for status; a device built with the empty constructor keeps status 0, which matches
	 * neither.
	 */
	public static final int STATUS_READY = 1;
	public static final int STATUS_SHARING = 2;

	public String ipAddr;
	public String deviceName;
	public int status;


	public static final Creator<AnDisplayDevice> CREATOR = new Creator<AnDisplayDevice>()
	{
		@Override
		public AnDisplayDevice createFromParcel(Parcel source)
		{
			return new AnDisplayDevice(source);
		}

		@Override
		public AnDisplayDevice[] newArray(int size)
		{
			return new AnDisplayDevice[size];
		}
	};

	protected AnDisplayDevice(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Must read in exactly the writeToParcel order (string, string, int), or values land in the
	 * wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		ipAddr = in.readString();
		deviceName = in.readString();
		status = in.readInt();

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ipAddr);
		dest.writeString(deviceName);
		dest.writeInt(status);
	}

	public AnDisplayDevice() {
	}

	public AnDisplayDevice(AnDisplayDevice source)
	{
		this.ipAddr = source.ipAddr;
		this.deviceName = source.deviceName;
		this.status = source.status;
	}

}
