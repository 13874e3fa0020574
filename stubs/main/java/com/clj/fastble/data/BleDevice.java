package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the FastBle library's BleDevice (com.clj.fastble, served by no registry here); see
 * BleManager. Keeps name and mac, so it survives a Parcel or Gson round trip, and finds its
 * BluetoothDevice again by mac.
 */
public class BleDevice implements Parcelable {

    private String mName;
    private String mMac;
    private transient BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        this(device.getName(), device.getAddress());
        mDevice = device;
    }

    private BleDevice(String name, String mac) {
        mName = name;
        mMac = mac;
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mMac;
    }

    public String getKey() {
        return mName + mMac;
    }

    public BluetoothDevice getDevice() {
        if (mDevice == null) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac);
        }
        return mDevice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mMac);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source.readString(), source.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
