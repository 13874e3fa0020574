/*
 * Keeps a history of BLE devices in default preferences as two JSON lists, one of whole device
 * records and one of names, newest first. Every save reads the full stored list, edits it in
 * memory and writes all of it back, and nothing here trims the lists. The getters return a new
 * empty list when the key holds nothing, and clear() overwrites both keys with null.
 */
package cn.ralvefen.xushizhinengyaokongqi.utils;

import cn.ralvefen.commonlibrary.utils.PrefUtil;

import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyDevicesSPHelper {

    private static Gson mGson = new Gson();
    private static final String HISTORY_DEVICE_KEYWORD = "HISTORY_DEVICE_KEYWORD";
    private static final String HISTORY_DEVICE_NAME = "HISTORY_DEVICE_NAME";

    public static void saveDevice(BleDevice device) {
        if (device != null) {
            List<BleDevice> list = getBleDevices();
            if (list.size() >= 0) {
                // A device whose MAC is null never matches an entry, so it is added on every call.
                boolean isSave = true;
                for (BleDevice device1 : list) {
                    // A device counts as already saved when one with the same MAC exists; then
                    // neither list changes.
                    if (device.getMac() != null&&device.getMac().equals(device1.getMac())) {
                        isSave = false;
                        break;
                    }
                }
                if (isSave) {
                    // Index 0 keeps the newest device first; the whole list is then serialized
                    // again.
                    list.add(0, device);
                    String userJson = mGson.toJson(list);
                    PrefUtil.getDefault().putString(HISTORY_DEVICE_KEYWORD, userJson).apply();
                    // The names list only grows here, so it gains one entry per newly saved
                    // device that has a name.
                    saveDeviceNames(device.getName());
                }
            }

        }
    }

    public static List<BleDevice> getBleDevices() {
        List<BleDevice> datalist = new ArrayList<>();
        // A missing key leaves the empty ArrayList above, so callers can iterate without a null
        // check.
        String dateJson = PrefUtil.getDefault().getString(HISTORY_DEVICE_KEYWORD, null);
        if (dateJson != null) {
            Type type = new TypeToken<List<BleDevice>>() {
            }.getType();
            datalist = mGson.fromJson(dateJson, type);
        }
        return datalist;
    }

    public static void saveDeviceNames(String name) {
        if (name != null) {
            List<String> list = getBleDeviceNames();
            if (list.size() >= 0) {
                // Names are prepended with no duplicate check, unlike devices.
                list.add(0, name);
                String userJson = mGson.toJson(list);
                PrefUtil.getDefault().putString(HISTORY_DEVICE_NAME, userJson).apply();
            }
        }
    }

    public static List<String> getBleDeviceNames() {
        List<String> datalist = new ArrayList<>();
        String dateJson = PrefUtil.getDefault().getString(HISTORY_DEVICE_NAME, null);
        if (dateJson != null) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            datalist = mGson.fromJson(dateJson, type);
        }
        return datalist;
    }
    /**
     * Both keys are written together so the device and name lists are cleared as a pair.
     */
    public static void clear(){
        PrefUtil.getDefault().putString(HISTORY_DEVICE_KEYWORD, null).apply();
        PrefUtil.getDefault().putString(HISTORY_DEVICE_NAME, null).apply();
    }
}
