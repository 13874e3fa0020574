/*
 * Lets the user choose a Bluetooth LE device from two lists: devices stored locally from earlier
 * connections, and devices found by a fresh scan. onCreate loads the stored devices and names,
 * then posts delayed messages through a HandlerHolder, and handlerMessage turns those messages
 * into starting the scan, filling the local list, showing toasts and closing the page. Scan and
 * connection events arrive on an anonymous ScanEventListener registered with MyFastBleManager and
 * are forwarded as messages. onDestroy releases that listener, nulls the holder so later callbacks
 * post nothing, and cancels the scan.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.ralvefen.commonlibrary.ui.adapter.BaseRecyclerAdapter;
import cn.ralvefen.commonlibrary.ui.widget.EmptyView;
import cn.ralvefen.commonlibrary.ui.widget.TitleBar;
import cn.ralvefen.commonlibrary.utils.rv_tool.EmptyRecyclerView;
import cn.ralvefen.xushizhinengyaokongqi.R;
import cn.ralvefen.xushizhinengyaokongqi.base.BaseActivity;
import cn.ralvefen.xushizhinengyaokongqi.fastble.HandlerUtil;
import cn.ralvefen.xushizhinengyaokongqi.fastble.MyFastBleManager;
import cn.ralvefen.xushizhinengyaokongqi.fastble.ScanEventListener;
import cn.ralvefen.xushizhinengyaokongqi.main.adapter.DeviceListAdapter;
import cn.ralvefen.xushizhinengyaokongqi.main.widget.ConnectDeviceDialog;
import cn.ralvefen.xushizhinengyaokongqi.utils.MyDevicesSPHelper;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 连接蓝牙设备
 */
public class ConnectDeviceActivity extends BaseActivity implements HandlerUtil.OnReceiveMessageListener {
    @BindView(R.id.titleBar)
    TitleBar mTitleBar;
    @BindView(R.id.emptyView_my)
    TextView mEmptyViewMy;
    @BindView(R.id.recyclerView_my)
    RecyclerView mRecyclerViewMy;
    @BindView(R.id.emptyView_other)
    EmptyView mEmptyViewOther;
    @BindView(R.id.recyclerView_other)
    RecyclerView mRecyclerViewOther;
    private Context mContext;
    private Activity mActivity;
    private DeviceListAdapter mMyDeviceListAdapter;
    private DeviceListAdapter mOtherDeviceListAdapter;
    /**
     * Routes delayed work back to handlerMessage; it is set to null in onDestroy, and every
     * callback that posts checks it for null first.
     */
    private HandlerUtil.HandlerHolder mHandlerHolder;
    /**
     * Device passed in the intent extra "device", or null when the extra is absent; it is handed
     * to the local list adapter and used to refuse a scanned device that has the same name.
     */
    private BleDevice mSelectDevice;
    /**
     * Stored devices read in onCreate; they reach the "my devices" list only when
     * WHAT_DELAY_ADD_DATA fires.
     */
    private List<BleDevice> mLocalBleDevices;
    /**
     * Name prefix a scanned device must carry before it can be connected from the other list.
     */
    private static final String BLE_HEADER = "XSKJ";
    /**
     * Names already stored or listed; onScanning adds a device only when Set.add returns true, so
     * each name appears at most once and stored names never show in the scan list.
     */
    private Set<String> bleNames = new HashSet<>();

    /**
     * Message codes dispatched in handlerMessage, one for each step that runs on the handler.
     */
    private static final int WHAT_CONNECT_FAIL = 1;
    private static final int WHAT_DISCONNECT = 2;
    private static final int WHAT_DELAY_ADD_DATA = 3;
    private static final int WHAT_DELAY_FINISH = 4;
    private static final int WHAT_SCAN_NO_DEVICE = 5;
    private static final int WHAT_FILTER_LOCATIONDEVICE = 6;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_connect_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The holder must exist before handleLocalDevices, which posts through it.
        mHandlerHolder = new HandlerUtil.HandlerHolder(this);
        //初始化标题栏
        mTitleBar.leftExit(this);
        //获取连接的设备
        this.mSelectDevice = getIntent().getParcelableExtra("device");

        mLocalBleDevices = MyDevicesSPHelper.getBleDevices();
        //初始化设备列表
        initRecyclerView();
        //获取本地连接过的设备名
        handleLocalDevices();
    }

    /**
     * 记录本地连接过的设备名，扫描时跳过这些设备，稍后开始扫描
     */
    private void handleLocalDevices() {
        List<String> bleDeviceNames = MyDevicesSPHelper.getBleDeviceNames();
        for (String name : bleDeviceNames) {
            bleNames.add(name);
        }
        // The scan starts 500 ms later, through WHAT_FILTER_LOCATIONDEVICE and initBle, by which
        // point every stored name is already in bleNames and so filters even the first scan
        // result.
        mHandlerHolder.sendEmptyMessageDelayed(WHAT_FILTER_LOCATIONDEVICE, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this page shows the waiting dialog again and
        // posts another local list load 5 s later.
        getLocationDeviceDelay();
    }

    /**
     * 显示搜索提示，延时加载本地设备列表
     */
    private void getLocationDeviceDelay() {
        showWaitingDialog("搜索附近蓝牙...", true);
        // After 5 s the waiting dialog closes and the local list is filled.
        mHandlerHolder.sendEmptyMessageDelayed(WHAT_DELAY_ADD_DATA, 5 * 1000);
    }

    /**
     * 扫描附近的蓝牙设备
     */
    private void initBle() {
        // Registered on the shared manager before startScan, so no scan event can arrive before
        // the listener is set.
        MyFastBleManager.getInstance().setScanEventListener(new ScanEventListener() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e("print", "ConnectDeviceActivity-->onScanStarted: " + success );
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.e("print", "ConnectDeviceActivity-->onScanning: " + bleDevice.getName() + "<--->" + bleDevice.getMac() + "<--->" + bleDevice.getKey());

                // Nameless devices are skipped because the name is the de-duplication key; for
                // example, two results named "XSKJ01" add one row, since the second Set.add
                // returns false.
                if (!TextUtils.isEmpty(bleDevice.getName())) {
                    if (bleNames.add(bleDevice.getName())) {
                        mOtherDeviceListAdapter.addData(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e("print", "ConnectDeviceActivity-->onScanFinished: " + (scanResultList != null ? scanResultList.size() : "没有设备"));
                // A null list is only logged; an empty list posts WHAT_SCAN_NO_DEVICE, which asks
                // the user to check location permission or restart Bluetooth.
                if (scanResultList != null) {
                    if (scanResultList.size() == 0) {
                        //没有扫描到设备,需要检查BLE的定位权限
                        if (mHandlerHolder != null) {
                            mHandlerHolder.sendEmptyMessage(WHAT_SCAN_NO_DEVICE);
                        }
                    }
                }
            }

            @Override
            public void onStartConnect() {
                Log.e("print", "ConnectDeviceActivity-->蓝牙开始连接 ");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {

                Log.e("print", "ConnectDeviceActivity-->蓝牙连接失败: " + exception.getDescription());
                // The waiting dialog shown when the connection began is closed here;
                // WHAT_CONNECT_FAIL then shows a toast and closes the page.
                dismissWaitingDialog();
                if (mHandlerHolder != null) {
                    mHandlerHolder.sendEmptyMessage(WHAT_CONNECT_FAIL);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("print", "ConnectDeviceActivity-->蓝牙连接成功 ");
                dismissWaitingDialog();
                //连接成功，延时关闭页面
                if (mHandlerHolder != null) {
                    // Closes the page 500 ms after success; once onDestroy has nulled the holder,
                    // finish is called directly instead.
                    mHandlerHolder.sendEmptyMessageDelayed(WHAT_DELAY_FINISH,500);
                } else {
                    finish();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("print", "ConnectDeviceActivity-->是否主动断开： " + isActiveDisConnected);
                //true 主动断开
                //false 异常断开
                if (!isActiveDisConnected) {
                    if (mHandlerHolder != null) {
                        mHandlerHolder.sendEmptyMessage(WHAT_DISCONNECT);
                    }
                }
            }
        });
        MyFastBleManager.getInstance().setScanRule(null, null, false);
        //开始扫描
        MyFastBleManager.getInstance().startScan();
    }

    /**
     * Builds both lists with vertical layouts, focus off and nested scrolling off, and binds each
     * to its empty view; the stored list's adapter is built with true and the scan list's adapter
     * with false.
     */
    private void initRecyclerView() {
        //我连接过的设备
        mRecyclerViewMy.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mMyDeviceListAdapter = new DeviceListAdapter(getActivity(), true);
        mRecyclerViewMy.setAdapter(mMyDeviceListAdapter);
        mRecyclerViewMy.setFocusable(false);
        mRecyclerViewMy.setNestedScrollingEnabled(false);
        mMyDeviceListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, BaseRecyclerAdapter.CommonHolder holder, int position) {
                //选择连接
                BleDevice item = mMyDeviceListAdapter.getItem(position);
                // Stored devices go straight to the connect dialog, without the prefix and
                // same-name checks that scanned devices must pass.
                showConnectDialog(item);
            }
        });
        EmptyRecyclerView.bind(mRecyclerViewMy, mEmptyViewMy);
        //搜寻过的其他设备
        mRecyclerViewOther.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mOtherDeviceListAdapter = new DeviceListAdapter(getActivity(), false);
        mRecyclerViewOther.setAdapter(mOtherDeviceListAdapter);
        mRecyclerViewOther.setFocusable(false);
        mRecyclerViewOther.setNestedScrollingEnabled(false);
        mOtherDeviceListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, BaseRecyclerAdapter.CommonHolder holder, int position) {
                //选择连接
                BleDevice item = mOtherDeviceListAdapter.getItem(position);
                // For example, "XSKJ-A1" passes, while "ABC" or a device with no name gets a toast
                // and is not connected.
                if (TextUtils.isEmpty(item.getName()) || !item.getName().startsWith(BLE_HEADER)) {
                    showOneToast("非XSKJ开头的相关设备，无法连接");
                    return;
                }
                // The match is by name, not MAC, so any scanned device that shares the current
                // device's name is refused.
                if (mSelectDevice != null) {
                    if (item.getName().equals(mSelectDevice.getName())) {
                        Toast.makeText(mActivity, "已连接此设备", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                showConnectDialog(item);
            }
        });
        EmptyRecyclerView.bind(mRecyclerViewOther, mEmptyViewOther);
    }

    /**
     * If Bluetooth is off, shows a toast and opens the system settings; if BleManager reports the
     * device as already connected, only shows a toast; otherwise asks for confirmation before
     * connecting, and the result arrives later in onConnectSuccess or onConnectFail.
     */
    private void showConnectDialog(BleDevice item) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            //没有开启蓝牙，去提醒打开
            Toast.makeText(mActivity, "请打开蓝牙", Toast.LENGTH_SHORT).show();
            openSetting();
        } else {
            //蓝牙已开启,检查连接设备
            if (BleManager.getInstance().isConnected(item)) {
                //已经连接了，弹出一个提示框
                Toast.makeText(mActivity, "已连接此设备", Toast.LENGTH_SHORT).show();
            } else {
                //连接设备
                ConnectDeviceDialog deviceDialog = new ConnectDeviceDialog(this);
                deviceDialog.setUi("设备\n" + item.getName(), "连接设备");
                deviceDialog.setOnClickSureListener(new ConnectDeviceDialog.OnClickSureListener() {
                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void onClickSure() {
                        deviceDialog.dismiss();
                        // The dialog stays up until onConnectSuccess or onConnectFail dismisses
                        // it.
                        showWaitingDialog("设备连接中...", true);
                        //开始连接
                        MyFastBleManager.getInstance().connectBle(item);
                    }
                });
                deviceDialog.show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is released and the holder nulled before the scan is cancelled, so
        // callbacks that come in during teardown post no messages.
        MyFastBleManager.getInstance().recycleScanEventListener();
        mHandlerHolder = null;
        // Any exception from cancelScan is swallowed so teardown always completes.
        try {
            //取消扫描
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        // A connection failure and an unexpected disconnect both show a toast and close the page;
        // the WHAT_DELAY_ADD_DATA case closes the waiting dialog and fills the stored list,
        // passing mSelectDevice along with it.
        switch (msg.what) {
            case WHAT_CONNECT_FAIL:
                //连接失败
                showOneToast("蓝牙连接失败,请尝试再次连接");
                finish();
                break;
            case WHAT_DISCONNECT:
                //蓝牙异常断开
                showOneToast("蓝牙异常断开，请重新连接设备！");
                finish();
                break;
            case WHAT_DELAY_ADD_DATA:
                dismissWaitingDialog();
                mMyDeviceListAdapter.addNewDatas(mLocalBleDevices, mSelectDevice);
                break;
            case WHAT_DELAY_FINISH:
                finish();
                break;
            case WHAT_SCAN_NO_DEVICE:
                showOneToast("请检查定位权限或重启开启蓝牙");
                break;
            case WHAT_FILTER_LOCATIONDEVICE:
                // This is the only place the scan starts, 500 ms after handleLocalDevices posts
                // the message.
                initBle();
                break;
        }
    }

    /**
     * 打开蓝牙设置界面
     */
    private void openSetting(){
        // Opens the system Bluetooth settings page in a new task; if no activity can handle the
        // intent, the stack trace is printed and the page stays as it is.
        Intent intent = new Intent();
        //系统蓝牙设置页面
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
