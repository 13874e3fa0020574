/*
 * Imitates FastBle's BleManager singleton as a small layer over android.bluetooth. Scans filter by
 * the rule's mac and exact names, report each mac once and end after ten seconds. Connect
 * registers a device only once its services are discovered, notify writes the client configuration
 * descriptor, and writes wait in a per-connection queue, one at a time. Every callback is posted
 * to the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the FastBle library's BleManager (com.clj.fastble, served by no registry here): a
 * small working replacement over android.bluetooth with only what the app calls. Scans for a set
 * time, connects and discovers services, turns on notifications, queues writes; every callback
 * reaches the app on the main thread.
 */
public class BleManager {

    private static final long SCAN_TIME = 10 * 1000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager sInstance = new BleManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // connected devices by mac
    private final Map<String, Connection> mConnections = new HashMap<>();
    private Application mContext;
    private ScanCallback mScanCallback;
    private Runnable mScanEnd;
    private String[] mScanNames;
    private String mScanMac;
    private boolean mAutoConnect;

    public static BleManager getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
    }

    /**
     * Only devices of these names and this mac are scanned, null meaning any.
     */
    public void initScanRule(String[] names, String mac, boolean isAutoConnect) {
        mScanNames = names;
        mScanMac = mac;
        mAutoConnect = isAutoConnect;
    }

    public boolean isConnected(BleDevice device) {
        return device != null && mConnections.containsKey(device.getMac());
    }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice());
                if ((mScanMac != null && !mScanMac.equalsIgnoreCase(device.getMac()))
                        || (mScanNames != null && !Arrays.asList(mScanNames).contains(device.getName()))) {
                    return;
                }
                for (BleDevice bleDevice : found) {
                    if (bleDevice.getMac().equals(device.getMac())) {
                        return;
                    }
                }
                found.add(device);
                callback.onScanning(device);
            }
        };
        mScanEnd = new Runnable() {
            @Override
            public void run() {
                cancelScan();
                callback.onScanFinished(found);
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(mScanCallback);
        mHandler.postDelayed(mScanEnd, SCAN_TIME);
    }

    public void cancelScan() {
        if (mScanCallback == null) {
            return;
        }
        mHandler.removeCallbacks(mScanEnd);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanCallback = null;
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        callback.onStartConnect();
        new Connection(device, callback);
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection connection = mConnections.get(device.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidNotify);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null || !connection.mGatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("此设备不支持通知"));
            return;
        }
        connection.mNotifyCallback = callback;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!connection.mGatt.writeDescriptor(descriptor)) {
            callback.onNotifyFailure(new BleException("通知描述符写入失败"));
        }
    }

    /**
     * Writes wait in a queue, one at a time, each reported to its own callback.
     */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Connection connection = device == null ? null : mConnections.get(device.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.find(uuidService, uuidWrite);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("设备未连接"));
            return;
        }
        // The data goes out as one packet of any length and is always reported as packet 1 of 1.
        // FastBle's write, by default, splits data longer than 20 bytes into packets and reports
        // each one.
        connection.mWrites.add(new PendingWrite(characteristic, data, callback));
        if (connection.mWrites.size() == 1) {
            connection.writeNext();
        }
    }

    /**
     * Each device reports onDisConnected with the active flag true.
     */
    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(mConnections.values())) {
            connection.mIsActiveDisconnect = true;
            connection.mGatt.disconnect();
        }
    }

    public void destroy() {
        cancelScan();
        initScanRule(null, null, false);
    }

    private static class PendingWrite {
        final BluetoothGattCharacteristic mCharacteristic;
        final byte[] mData;
        final BleWriteCallback mCallback;

        PendingWrite(BluetoothGattCharacteristic characteristic, byte[] data, BleWriteCallback callback) {
            mCharacteristic = characteristic;
            mData = data;
            mCallback = callback;
        }
    }

    /**
     * One device's link; the system's callbacks are handled on the main thread.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice mDevice;
        final BleGattCallback mGattCallback;
        final LinkedList<PendingWrite> mWrites = new LinkedList<>();
        BluetoothGatt mGatt;
        BleNotifyCallback mNotifyCallback;
        boolean mIsActiveDisconnect;

        Connection(BleDevice device, BleGattCallback callback) {
            mDevice = device;
            mGattCallback = callback;
            mGatt = device.getDevice().connectGatt(mContext, mAutoConnect, this);
        }

        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void writeNext() {
            PendingWrite write = mWrites.peek();
            if (write == null) {
                return;
            }
            write.mCharacteristic.setValue(write.mData);
            if (!mGatt.writeCharacteristic(write.mCharacteristic)) {
                finishWrite(false);
            }
        }

        void finishWrite(boolean success) {
            PendingWrite write = mWrites.poll();
            if (success) {
                write.mCallback.onWriteSuccess(1, 1, write.mData);
            } else {
                write.mCallback.onWriteFailure(new BleException("写入失败"));
            }
            writeNext();
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // no services: give the link up, which reports the failure below
                        if (!gatt.discoverServices()) {
                            gatt.disconnect();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.close();
                        if (mConnections.remove(mDevice.getMac()) == Connection.this) {
                            mGattCallback.onDisConnected(mIsActiveDisconnect, mDevice, gatt, status);
                        } else {
                            mGattCallback.onConnectFail(mDevice, new BleException("连接失败, status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mConnections.put(mDevice.getMac(), Connection.this);
                        mGattCallback.onConnectSuccess(mDevice, gatt, status);
                    } else {
                        gatt.disconnect();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mNotifyCallback.onNotifySuccess();
                    } else {
                        mNotifyCallback.onNotifyFailure(new BleException("通知打开失败, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNotifyCallback != null) {
                        mNotifyCallback.onCharacteristicChanged(value);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishWrite(status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    }
}
