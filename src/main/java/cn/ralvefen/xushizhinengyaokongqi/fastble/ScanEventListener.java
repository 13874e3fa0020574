/*
 * Callback contract for Bluetooth LE scan and connection events from the FastBle library: scan
 * start, each device found, the final result list, then connection start, failure, success and
 * disconnect. ConnectDeviceActivity registers an anonymous implementation with MyFastBleManager
 * and turns these calls into handler messages.
 */
package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

public interface ScanEventListener {

    // 扫描开始
    void onScanStarted(boolean success);

    // 扫描中
    void onScanning(BleDevice result);

    //扫描结束
    void onScanFinished(List<BleDevice> scanResultList);

    /*********************************连接回调************************************/
    void onStartConnect();

    void onConnectFail(BleDevice bleDevice, BleException exception);

    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * 是否是自己操作断开连接
     * true 断开连接
     * false 自动断开连接
     *
     * @param isActiveDisConnected
     * @param device
     * @param gatt
     * @param status
     */
    void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
