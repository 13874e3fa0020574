package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Connection callbacks plus write, notify and incoming-data callbacks.
 */
public interface WriteAndReadEventListener {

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

    /************************写入、读取回调***********************************/

    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);

    void onNotifySuccess();

    void onNotifyFailure(BleException exception);

    // 在notify后，蓝牙设备返回的数据会来到这里
    void onCharacteristicChanged(byte[] data);
}
