/*
 * Keeps one shared instance that passes BleManager's scan, connection, notification and write
 * callbacks to whichever listeners are set when each event arrives. Notifications and writes both
 * use the one service and characteristic pair in the constants. Scan events go only to the scan
 * listener, and notification and write events go only to the write-and-read listener. For
 * connection events, the scan listener is told before the other one. destoryAllDevice ends every
 * connection and releases BleManager.
 */
package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;

/**
 * Scans, connects, turns on notifications and writes frames through BleManager, and hands every
 * event to the listeners that are set. Connection events reach both listeners, so the main screen
 * learns of a connection made on the device list.
 */
public class MyFastBleManager {

    // 床的串口服务，写和通知同一个特征值
    private static final String UUID_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String UUID_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Created when the class loads and shared by every caller, so setting a listener replaces the
     * one another screen set.
     */
    private static MyFastBleManager instance = new MyFastBleManager();
    /**
     * Read at each callback, not captured when a scan or connection starts. Clearing it stops
     * events even for a connection already running.
     */
    private ScanEventListener mScanEventListener;
    /**
     * This listener belongs to the screen that reads and writes. No method clears it, so it stays
     * until replaced.
     */
    private WriteAndReadEventListener mWriteAndReadEventListener;

    public static MyFastBleManager getInstance() {
        return instance;
    }

    public void setScanEventListener(ScanEventListener listener) {
        mScanEventListener = listener;
    }

    /**
     * Leaves the write-and-read listener in place, so from then on connection events reach only
     * that one.
     */
    public void recycleScanEventListener() {
        mScanEventListener = null;
    }

    public void setWriteAndReadEventListener(WriteAndReadEventListener listener) {
        mWriteAndReadEventListener = listener;
    }

    /**
     * 扫描规则, null 不过滤
     */
    public void setScanRule(String[] names, String mac, boolean isAutoConnect) {
        BleManager.getInstance().initScanRule(names, mac, isAutoConnect);
    }

    public void startScan() {
        // Each scan gets a new callback. Results found while no scan listener is set are dropped,
        // not kept for later.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (mScanEventListener != null) {
                    mScanEventListener.onScanStarted(success);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (mScanEventListener != null) {
                    mScanEventListener.onScanning(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (mScanEventListener != null) {
                    mScanEventListener.onScanFinished(scanResultList);
                }
            }
        });
    }

    public void connectBle(BleDevice bleDevice) {
        // Each connection event checks the two listeners separately, scan listener first, so
        // either one may be absent.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                if (mScanEventListener != null) {
                    mScanEventListener.onStartConnect();
                }
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (mScanEventListener != null) {
                    mScanEventListener.onConnectFail(bleDevice, exception);
                }
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onConnectFail(bleDevice, exception);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (mScanEventListener != null) {
                    mScanEventListener.onConnectSuccess(bleDevice, gatt, status);
                }
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onConnectSuccess(bleDevice, gatt, status);
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                if (mScanEventListener != null) {
                    mScanEventListener.onDisConnected(isActiveDisConnected, device, gatt, status);
                }
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onDisConnected(isActiveDisConnected, device, gatt, status);
                }
            }
        });
    }

    public void notifyData(BleDevice bleDevice) {
        // Subscribes to the characteristic. Incoming data reaches only the write-and-read
        // listener, as raw bytes through onCharacteristicChanged.
        BleManager.getInstance().notify(bleDevice, UUID_SERVICE, UUID_CHARACTERISTIC, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onNotifySuccess();
                }
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onNotifyFailure(exception);
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onCharacteristicChanged(data);
                }
            }
        });
    }

    public void writeData(BleDevice bleDevice, byte[] data) {
        // Success and failure go only to the write-and-read listener. After destoryAllDevice, a
        // write reports onWriteFailure.
        BleManager.getInstance().write(bleDevice, UUID_SERVICE, UUID_CHARACTERISTIC, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (mWriteAndReadEventListener != null) {
                    // current, total and the bytes just written are passed on unchanged from
                    // BleManager's callback.
                    mWriteAndReadEventListener.onWriteSuccess(current, total, justWrite);
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                if (mWriteAndReadEventListener != null) {
                    mWriteAndReadEventListener.onWriteFailure(exception);
                }
            }
        });
    }

    /**
     * 断开所有设备并释放
     */
    public void destoryAllDevice() {
        // The disconnect is reported through onDisConnected to the listeners still set, and writes
        // fail afterwards.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
}
