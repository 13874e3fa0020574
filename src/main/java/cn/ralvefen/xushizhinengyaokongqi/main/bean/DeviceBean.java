/*
 * Holds a device's id, name and connection flag as public, serializable fields that are set by the
 * constructor and stay writable afterwards.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {

    public DeviceBean(int id, String name, boolean isConnected) {
        this.id = id;
        this.name = name;
        this.isConnected = isConnected;
    }

    public int id;

    public String name;

    public boolean isConnected;
}
