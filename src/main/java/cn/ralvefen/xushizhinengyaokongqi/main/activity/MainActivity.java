/*
 * Drives a Bluetooth LE remote with movement, temperature and shake (律动) controls by turning UI
 * actions into fixed hex command frames that MyFastBleManager writes to the connected BleDevice.
 * Clicks and held arrow buttons post WHAT_* codes to mHandlerHolder, and handlerMessage turns each
 * code into a write or a toast. A 250 ms java.util.Timer repeats the held code and, while
 * connected, posts a temperature query every 5 s. Connection state lives in isConnected and
 * mDeviceBean, which are set only once the connection callback has enabled notifications;
 * setViewUI resets the controls on connect and on an unrequested disconnect. Temperature and shake
 * each run a CountDownTimer that updates its countdown text and switches the feature off when it
 * ends.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.ralvefen.commonlibrary.utils.ResUtil;
import cn.ralvefen.xushizhinengyaokongqi.R;
import cn.ralvefen.xushizhinengyaokongqi.base.BaseActivity;
import cn.ralvefen.xushizhinengyaokongqi.fastble.ButtonUtil;
import cn.ralvefen.xushizhinengyaokongqi.fastble.ByteUtil;
import cn.ralvefen.xushizhinengyaokongqi.fastble.HandlerUtil;
import cn.ralvefen.xushizhinengyaokongqi.fastble.LocationManager;
import cn.ralvefen.xushizhinengyaokongqi.fastble.MyFastBleManager;
import cn.ralvefen.xushizhinengyaokongqi.fastble.WriteAndReadEventListener;
import cn.ralvefen.xushizhinengyaokongqi.main.widget.ConnectDeviceDialog;
import cn.ralvefen.xushizhinengyaokongqi.main.widget.OtherHelper;
import cn.ralvefen.xushizhinengyaokongqi.main.widget.TemperatureSelectedDialog;
import cn.ralvefen.xushizhinengyaokongqi.main.widget.TimeSelectedDialog;
import cn.ralvefen.xushizhinengyaokongqi.utils.MyDevicesSPHelper;
import cn.ralvefen.xushizhinengyaokongqi.utils.UserHelper;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements HandlerUtil.OnReceiveMessageListener {
    @BindView(R.id.btn_connect)
    CardView mBtnConnect;
    @BindView(R.id.tv_move_tip)
    TextView mTvMoveTip;
    @BindView(R.id.tv_temp_tip)
    TextView mTvTempTip;
    @BindView(R.id.iv_header_up)
    ImageView mIvHeaderUp;
    @BindView(R.id.tv_header)
    TextView mTvHeader;
    @BindView(R.id.iv_header_down)
    ImageView mIvHeaderDown;
    @BindView(R.id.iv_header_footer_up1)
    ImageView mIvHeaderFooterUp1;
    @BindView(R.id.iv_header_footer_up2)
    ImageView mIvHeaderFooterUp2;
    @BindView(R.id.tv_header_footer)
    TextView mTvHeaderFooter;
    @BindView(R.id.iv_header_footer_down1)
    ImageView mIvHeaderFooterDown1;
    @BindView(R.id.iv_header_footer_down2)
    ImageView mIvHeaderFooterDown2;
    @BindView(R.id.tv_footer)
    TextView mTvFooter;
    @BindView(R.id.iv_footer_up)
    ImageView mIvFooterUp;
    @BindView(R.id.iv_footer_down)
    ImageView mIvFooterDown;
    @BindView(R.id.btn_select_temp)
    ImageView mBtnSelectTemp;
    @BindView(R.id.tv_connect_tip)
    TextView mTvConnectTip;
    @BindView(R.id.tv_connect)
    TextView mTvConnect;
    @BindView(R.id.tv_temp)
    TextView mTvTemp;
    @BindView(R.id.tv_set_temp)
    TextView mTvSetTemp;
    @BindView(R.id.tv_temp_time)
    TextView mTvTempTime;
    @BindView(R.id.tv_set_time)
    TextView mTvSetTime;
    @BindView(R.id.tv_time_finish)
    TextView mTvTimeFinish;
    @BindView(R.id.tv_shake_tip)
    TextView mTvShakeTip;
    @BindView(R.id.btn_select_shake)
    ImageView mBtnSelectShake;
    @BindView(R.id.tv_shake_strong)
    TextView mTvShakeStrong;
    @BindView(R.id.tv_shake_weak)
    TextView mTvShakeWeak;
    @BindView(R.id.tv_shake)
    TextView mTvShake;
    @BindView(R.id.tv_set_shake_time)
    TextView mTvSetShakeTime;

    private long exittime = 0;  // 记录第一次点击时的时间
    private Context mContext;
    private Activity mActivity;
    /**
     * Target of every command write; set in onNotifySuccess from mConnectBleDevice, so it stays
     * null until a connection has had notifications enabled.
     */
    private BleDevice mDeviceBean;
    /**
     * Gate checked by every control before it does anything; assigned only through setViewUI.
     */
    private boolean isConnected = false;
    /**
     * Mirrors the last setTempUI argument; the temperature and hour dialogs refuse to open while
     * it is false.
     */
    private boolean isOpenTemp = false;
    /**
     * Mirrors the last setShakeUI argument; the shake time dialog and the strength buttons refuse
     * to act while it is false.
     */
    private boolean isOpenShake = false;
    /**
     * Formats remaining milliseconds of the shake countdown; mm:ss is enough for the 15 to 25
     * minute spans chosen here, e.g. 1,200,000 ms prints "20:00".
     */
    private SimpleDateFormat shakeFormat = new SimpleDateFormat("mm:ss");
    /**
     * Formats remaining milliseconds of the temperature countdown as hours and minutes, which
     * setTempCountDownTimer parses back into a whole hour count.
     */
    private SimpleDateFormat tempFormat = new SimpleDateFormat("H:mm");
    /**
     * Temperature duration in hours; the dialog offers 1 to 8 and setViewUI restores 8 on each
     * connect.
     */
    private int mTempHour = 8;
    /**
     * Shake duration in minutes, loaded from UserHelper with 15 as the fallback; used when shake
     * is switched on or off.
     */
    private int mShakeMin = 15;
    private ConnectDeviceDialog mConnectDeviceDialog;
    /**
     * Request code for ConnectDeviceActivity, started in toConnectDevice.
     */
    private int REQUEST_CODE_CONNECT = 10000;
    private HandlerUtil.HandlerHolder mHandlerHolder;
    /**
     * Message codes handled by handlerMessage. The timer posts mOrderCode directly as a message
     * code, so a held command only has an effect when its code equals one of these values.
     */
    public static final int WHAT_SHAKE_STRONG = 1;
    public static final int WHAT_SHAKE_WEAK = 2;
    public static final int WHAT_HEADER_UP = 3;
    public static final int WHAT_HEADER_DOWN = 4;
    public static final int WHAT_FOOTER_UP = 5;
    public static final int WHAT_FOOTER_DOWN = 6;
    public static final int WHAT_HEADER_FOOTER_UP = 7;
    public static final int WHAT_HEADER_FOOTER_DOWN = 8;
    public static final int WHAT_DISCONNECT = 9;
    public static final int WHAT_QUERY_TEMP = 10;
    public static final int WHAT_DELAY = 11;
    public static final int WHAT_DEVICE_DISCONNECT = 12;
    public static final int WHAT_SCONNECT_FINAL_SUCCESS = 13;

    /**
     * Shake strength step: only 0 (weak) and 1 (strong) are reachable, since setShakeToggle resets
     * it to 0 and the strong and weak handlers move it by one within that range; getLevelInt maps
     * it to the device value.
     */
    private int mShakeLevel = 0;
    /**
     * Minutes sent with every strength change; follows the time dialog's choice and is reset to
     * mShakeMin by setShakeToggle.
     */
    private int mShakeSelectTime = 15;
    /**
     * Device from onConnectSuccess, held until onNotifySuccess promotes it to mDeviceBean.
     */
    private BleDevice mConnectBleDevice;
    private CountDownTimer mShakeCountDownTimer;
    private CountDownTimer mTempCountDownTimer;
    /**
     * 0 means no repeating command. Nothing resets it after a touch, so from then on
     * mIsPause alone gates the repeat.
     */
    private int mOrderCode = 0;
    /**
     * When true, the 250 ms timer stops repeating mOrderCode; set from touchDown and forced true
     * 250 ms after any finger lift via WHAT_DELAY.
     */
    private boolean mIsPause = false;
    /**
     * Background java.util.Timer that drives both the press-and-hold repeat and the temperature
     * query; created in startTimer and cancelled in stopTimer.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Milliseconds of connected time counted in 250 ms steps; the query fires whenever it is a
     * multiple of intervalTime, and setViewUI(false) resets it so the count restarts after a
     * reconnect.
     */
    private long queryTempTotalTime = 0;

    private static final long intervalTime = 5*1000;
    /**
     * Target temperature in ℃, default 40 and restored to 40 on connect; the dialog accepts 10 to
     * 70.
     */
    private int mSettingTemp=40;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    /**
     * Order matters: the handler holder must exist before initBle's callbacks or the timer can
     * post to it. setViewUI(false, null) runs before any device exists, which works because its
     * disconnected branch writes nothing to the device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty saved value falls back to 15 minutes; otherwise the saved string is parsed as
        // the minute count.
        mShakeMin = TextUtils.isEmpty(UserHelper.get().getShakeTime()) ? 15 : Integer.valueOf(UserHelper.get().getShakeTime());
        // The hour that setTempCountDownTimer reads comes from this formatter, so the zone set
        // here decides the offset applied to a remaining duration before it is printed.
        tempFormat.setTimeZone(TimeZone.getTimeZone("shanghai"));
        mContext = this;
        mActivity= this;
        // Built with this activity as its listener; handlerMessage handles the WHAT_* codes posted
        // to it.
        mHandlerHolder=new HandlerUtil.HandlerHolder(this);

        setViewUI(false,null);

        initBle();
        showConnectDeviceDialog();
        setViewTouchEventListener();
        startTimer();
    }

    /**
     * Registers one listener on the MyFastBleManager singleton. A connection completes in two
     * stages: onConnectSuccess only stores the device and asks for notifications, and the UI
     * switches to connected in onNotifySuccess, so a link whose notifications fail to open stays
     * shown as disconnected.
     */
    private void initBle(){
        MyFastBleManager.getInstance().setWriteAndReadEventListener(new WriteAndReadEventListener() {
            @Override
            public void onStartConnect() {
                Log.e("print", "MainActivity-->"+"蓝牙开始连接 ");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                dismissWaitingDialog();
                Log.e("print", "MainActivity-->"+"蓝牙连接失败 ");
                // The failure toast is routed through the handler as WHAT_DISCONNECT, 100 ms
                // later.
                mHandlerHolder.sendEmptyMessageDelayed(WHAT_DISCONNECT,100);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                dismissWaitingDialog();
                Log.e("print", "MainActivity-->"+"蓝牙连接成功 ");
                mConnectBleDevice=bleDevice;
                MyFastBleManager.getInstance().notifyData(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e("print", "MainActivity-->"+"是否主动断开： "+isActiveDisConnected);
                // Only a disconnect the app did not request resets the controls and shows a toast;
                // an active disconnect leaves the UI unchanged.
                if(!isActiveDisConnected){
                    setViewUI(false, null);
                    mHandlerHolder.sendEmptyMessageDelayed(WHAT_DEVICE_DISCONNECT,100);
                }
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.e("print","写入成功: "+ByteUtil.bytes2HexStr(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e("print","写入失败: "+exception.getDescription());
            }

            @Override
            public void onNotifySuccess() {
                Log.e("print","通知打开成功");
                // mDeviceBean becomes the write target only here. setViewUI(true) then immediately
                // sends the temperature-off and shake-off frames to it through toggleTemp(false)
                // and toggleShake(false).
                mDeviceBean = mConnectBleDevice;
                MyDevicesSPHelper.saveDevice(mConnectBleDevice);
                setViewUI(true, mDeviceBean.getName());

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_SCONNECT_FINAL_SUCCESS,0);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                Log.e("print","通知打开失败："+exception.getDescription());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Log.e("print","收到通知："+ByteUtil.bytes2HexStr(data,0,data.length));
            }
        });
    }

    private void setViewUI(boolean isConnected, String deviceName) {
        MainActivity.this.isConnected = isConnected;

        // Both feature areas are cleared first, so isOpenTemp and isOpenShake start false
        // whichever branch runs.
        setTempUI(false);
        setShakeUI(false);

        if (isConnected) {
            mTvConnectTip.setText(String.format(ResUtil.getString(R.string.zhengzailianjie_), deviceName));
            mTvConnect.setText("");
            mBtnSelectTemp.setVisibility(View.VISIBLE);
            mBtnSelectShake.setVisibility(View.VISIBLE);

            // Set before toggleTemp(false), which writes mSettingTemp and mTempHour into the
            // temperature views; this gives mTvTemp the numeric "n℃" text that the dialogs later
            // parse.
            mSettingTemp = 40;
            mTempHour = 8;

            mTvTempTime.setText(""+mTempHour);
            mTvShake.setText(mShakeMin + ":00");

            // Both off-switches send their off frames to the newly promoted device and reset the
            // countdown texts.
            toggleTemp(false);
            toggleShake(false);

            setMoveUI(true);

        } else {
            // Cancelled so that a running countdown's onFinish cannot later call toggleTemp or
            // toggleShake and write while disconnected.
            if (mTempCountDownTimer != null)
                mTempCountDownTimer.cancel();

            if (mShakeCountDownTimer != null)
                mShakeCountDownTimer.cancel();

            mTvConnectTip.setText(ResUtil.getString(R.string.qinglianjieshebei));
            mTvConnect.setText(ResUtil.getString(R.string.qulianjie));
            mBtnSelectTemp.setVisibility(View.GONE);
            mBtnSelectShake.setVisibility(View.GONE);
            mTvTemp.setText("-℃");
            mTvTempTime.setText("-");
            mTvShake.setText("--:--");
            setMoveUI(false);

            queryTempTotalTime=0;
        }
    }

    /**
     * 控制温度区域变色
     */
    private void setTempUI(boolean isBlack) {
        // Besides selecting the views, records the state in isOpenTemp, the flag the temperature
        // dialogs check.
        isOpenTemp = isBlack;
        mTvTempTip.setSelected(isBlack);
        mTvTemp.setSelected(isBlack);
        mTvSetTemp.setSelected(isBlack);
        mTvTempTime.setSelected(isBlack);
        mTvTimeFinish.setSelected(isBlack);
        mTvSetTime.setSelected(isBlack);
    }

    /**
     * 控制振动区域变色
     */
    private void setShakeUI(boolean isBlack) {
        // setShakeUI(true) selects both strength labels; setShakeToggle then deselects strong, so
        // only weak stays selected for level 0.
        isOpenShake = isBlack;
        mTvShakeTip.setSelected(isBlack);
        mTvShake.setSelected(isBlack);
        mTvSetShakeTime.setSelected(isBlack);
        mTvShakeStrong.setSelected(isBlack);
        mTvShakeWeak.setSelected(isBlack);
    }

    /**
     * 控制运动区域变色
     */
    private void setMoveUI(boolean isBlack) {
        mTvMoveTip.setSelected(isBlack);
        mTvHeader.setSelected(isBlack);
        mIvHeaderUp.setSelected(isBlack);
        mIvHeaderDown.setSelected(isBlack);
        mTvHeaderFooter.setSelected(isBlack);
        mIvHeaderFooterUp1.setSelected(isBlack);
        mIvHeaderFooterUp2.setSelected(isBlack);
        mIvHeaderFooterDown1.setSelected(isBlack);
        mIvHeaderFooterDown2.setSelected(isBlack);
        mTvFooter.setSelected(isBlack);
        mIvFooterUp.setSelected(isBlack);
        mIvFooterDown.setSelected(isBlack);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }




    /**
     * A new dialog replaces the field on every call, so the dismiss in checkLocationPermission
     * closes only the latest one; onClickCancel adds no action of its own.
     */
    private void showConnectDeviceDialog() {
        mConnectDeviceDialog = new ConnectDeviceDialog(mContext);
        mConnectDeviceDialog.setOnClickSureListener(new ConnectDeviceDialog.OnClickSureListener() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onClickSure() {
                checkLocationPermission();
            }
        });
        mConnectDeviceDialog.show();
    }


    /**
     * 判断位置权限是否打开
     */
    private void checkLocationPermission() {
        // The LocationManager callbacks choose the next step: with permission, the dialog closes
        // and the connect screen opens; without it, a toast appears; with Bluetooth off, a toast
        // appears and the system Bluetooth settings open.
        new LocationManager(mActivity, new LocationManager.LocationPermissionListener() {
            @Override
            public void hasPermissions() {
                mConnectDeviceDialog.dismiss();
                toConnectDevice();
            }

            @Override
            public void noPermissions() {
                showOneToast("请打开定位权限！");
            }

            @Override
            public void openBlueToothSetting() {
                Toast.makeText(mActivity, "请打开蓝牙", Toast.LENGTH_SHORT).show();
                openSetting();
            }
        });
    }

    @OnClick({R.id.btn_connect, R.id.tv_set_temp, R.id.btn_select_temp, R.id.tv_set_time, R.id.tv_set_shake_time, R.id.btn_select_shake, R.id.tv_shake_strong, R.id.tv_shake_weak, R.id.iv_header_up,R.id.iv_header_down,R.id.iv_header_footer_up1,R.id.iv_header_footer_up2,R.id.iv_header_footer_down1,R.id.iv_header_footer_down2,R.id.iv_footer_up,R.id.iv_footer_down})
    public void onViewClicked(View view) {
        // Clicks that ButtonUtil.isFastDoubleClick flags for the same view id are ignored.
        if(ButtonUtil.isFastDoubleClick(view.getId()))return;

        // Every control except btn_connect requires a connection and otherwise shows the connect
        // dialog; the strength buttons also require shake to be on. Arrow clicks post one command
        // each, separate from the hold-to-repeat path driven by touchDown and the timer.
        switch (view.getId()) {
            case R.id.btn_connect:
                checkLocationPermission();
                break;
            case R.id.btn_select_shake:
                setShakeToggle();
                break;
            case R.id.btn_select_temp:
                setTempToggle();
                break;
            case R.id.tv_set_temp:
                showSelectTempDialog();
                break;
            case R.id.tv_set_time:
                showSelectTempTime();
                break;
            case R.id.tv_set_shake_time:
                showSelectShakeTime();
                break;
            case R.id.tv_shake_strong:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }
                if(!isOpenShake){
                    showOneToast("请先打开律动开关！");
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_SHAKE_STRONG,0);
                break;
            case R.id.tv_shake_weak:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }
                if(!isOpenShake){
                    showOneToast("请先打开律动开关！");
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_SHAKE_WEAK,0);
                break;
            case R.id.iv_header_up:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_HEADER_UP,0);
                break;
            case R.id.iv_header_down:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_HEADER_DOWN,0);
                break;
            case R.id.iv_header_footer_up1:
            // Both header-footer up views send the same command code, and the same holds for the
            // two down views below.
            case R.id.iv_header_footer_up2:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_HEADER_FOOTER_UP,0);
                break;
            case R.id.iv_header_footer_down1:
            case R.id.iv_header_footer_down2:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_HEADER_FOOTER_DOWN,0);
                break;
            case R.id.iv_footer_up:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_FOOTER_UP,0);
                break;
            case R.id.iv_footer_down:
                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mHandlerHolder.sendEmptyMessageDelayed(WHAT_FOOTER_DOWN,0);
                break;
        }
    }

    /**
     * The current device is passed only when BleManager itself still reports it connected, not
     * just when the isConnected flag is set; the result comes back under REQUEST_CODE_CONNECT.
     */
    private void toConnectDevice() {
        Intent intent = new Intent(MainActivity.this, ConnectDeviceActivity.class);
        if (isConnected && mDeviceBean != null && BleManager.getInstance().isConnected(mDeviceBean)) {
            intent.putExtra("device", mDeviceBean);
        }
        startActivityForResult(intent, REQUEST_CODE_CONNECT);
    }

    /**
     * 选择温度时间和点击底部温度控制区域弹出
     */
    private void showSelectTempTime() {

        if(!isConnected){
            showConnectDeviceDialog();
            return;
        }

        if(!isOpenTemp){
            showOneToast("请先打开温度开关！");
            return;
        }

        // Opens at the current mTempHour, with 1 to 8 hours as the choices.
        TimeSelectedDialog timeSelectedDialog = new TimeSelectedDialog(mContext, mTempHour);
        List<Integer> times = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            times.add(i);
        }
        timeSelectedDialog.setTimeRange(times, "定时", "小时");
        timeSelectedDialog.setOnClickListener(new TimeSelectedDialog.OnClickListener() {
            @Override
            public void onClickSubmit(int time) {
                mTvTempTime.setText("" + time);

                mTempHour = time;

                // The countdown restarts in int arithmetic, which fits here: 8 h gives 8 *
                // 3,600,000 = 28,800,000 ms.
                setTempCountDownTimer(time * 60 * 60 * 1000);

                // The target temperature is read back from mTvTemp's "n℃" text. It and the chosen
                // hours are converted by decimal2fitHex and spliced into the fixed frame, which
                // hexStr2bytes turns into the bytes written.
                String temp = ByteUtil.decimal2fitHex(Integer.valueOf(mTvTemp.getText().toString().replace("℃", "")));
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format("885A0601%s%s0000000055AA0B", temp, ByteUtil.decimal2fitHex(mTempHour))));
            }
        });
        timeSelectedDialog.show();
    }

    /**
     * 选择振动时间和点击底部按摩时间区域弹出
     */
    private void showSelectShakeTime() {

        if(!isConnected){
            showConnectDeviceDialog();
            return;
        }

        if(!isOpenShake){
            showOneToast("请先打开律动开关！");
            return;
        }

        // The initial selection is the saved shake time, not mShakeSelectTime.
        TimeSelectedDialog timeSelectedDialog = new TimeSelectedDialog(mContext, TextUtils.isEmpty(UserHelper.get().getShakeTime()) ? 15 : Integer.valueOf(UserHelper.get().getShakeTime()));
        List<Integer> times = new ArrayList<>();
        times.add(15);
        times.add(20);
        times.add(25);
        timeSelectedDialog.setTimeRange(times, "时间", "分钟");
        timeSelectedDialog.setOnClickListener(new TimeSelectedDialog.OnClickListener() {
            @Override
            public void onClickSubmit(int time) {
                // The saved value is what onCreate and setShakeToggle load into mShakeMin.
                UserHelper.get().saveShakeTime("" + time);
                mShakeSelectTime = time;
                mTvShake.setText(time + ":00");

                // The countdown restarts from the chosen length, e.g. 20 min gives 1,200,000 ms.
                // The frame carries the current strength value together with the new minutes.
                setShakeCountDownTimer(time * 60 * 1000);

                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format(
                        "885A0501%s%s0000000055AA0B",
                        ByteUtil.decimal2fitHex(getLevelInt(mShakeLevel)), ByteUtil.decimal2fitHex(time))));
            }
        });
        timeSelectedDialog.show();
    }

    private void setShakeCountDownTimer(long totalTime) {
        if (mShakeCountDownTimer != null) {
            mShakeCountDownTimer.cancel();
        }

        // The extra 50 ms makes the first tick, which fires right after start, read the full time
        // ("15:00", not "14:59").
        mShakeCountDownTimer = new CountDownTimer(totalTime + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick prints the remaining time, e.g. 899,000 ms as "14:59".
                mTvShake.setText(shakeFormat.format(millisUntilFinished));

            }

            @Override
            public void onFinish() {
                // When time runs out, shake is switched off, which also sends the shake-off frame.
                toggleShake(false);
            }
        };
        mShakeCountDownTimer.start();
    }

    private void setTempCountDownTimer(long totalTime) {
        if (mTempCountDownTimer != null) {
            mTempCountDownTimer.cancel();
        }

        mTempCountDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 剩余时间按"时.分"向上取整为小时数
                String[] split = tempFormat.format(millisUntilFinished).split(":");
                String floatStr=split[0]+"."+split[1];
                // E.g. 7 h 30 min formats as "7:30", becomes 7.30 and rounds up to 8, while "2:00"
                // stays 2; any leftover minutes push the count up one hour.
                int tempHour=(int)Math.ceil(Double.valueOf(floatStr));
                // With under a minute left the text is "0:00", which parses to 0; the display is
                // held at 1 so it never shows 0 before onFinish.
                if(tempHour==0)tempHour=1;
                mTvTempTime.setText(""+tempHour);
            }

            @Override
            public void onFinish() {
                // Switching temperature off here sends the temperature-off frame and restores the
                // stored values in the views.
                toggleTemp(false);

            }
        };
        mTempCountDownTimer.start();
    }


    /**
     * 选择温度和点击底部当前温度后弹窗
     */
    private void showSelectTempDialog() {
        if(!isConnected){
            showConnectDeviceDialog();
            return;
        }

        if(!isOpenTemp){
            showOneToast("请先打开温度开关！");
            return;
        }

        // Parsing relies on mTvTemp holding "n℃". The isConnected check above ensures
        // setViewUI(true) and its toggleTemp(false) have replaced the "-℃" placeholder.
        Integer settingTemp = Integer.valueOf(mTvTemp.getText().toString().replace("℃", ""));
        TemperatureSelectedDialog dialog = new TemperatureSelectedDialog(mContext, settingTemp);
        dialog.setOnClickListener(new TemperatureSelectedDialog.OnClickListener() {
            @Override
            public void onClickSubmit(int temp) {
                // Values outside 10..70 only show a toast, and nothing is stored or written.
                if (temp >= 10 && temp <= 70) {
                    mSettingTemp=temp;
                    mTvTemp.setText(temp + "℃");
                    // Sends the new temperature with the current mTempHour; the countdown keeps
                    // running without a restart.
                    MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format("885A0601%s%s0000000055AA0B", ByteUtil.decimal2fitHex(temp), ByteUtil.decimal2fitHex(mTempHour))));
                } else {
                    showOneToast("温度设置允许范围10℃~70℃");
                }
            }
        });
        dialog.show();
    }


    /**
     * 设置律动强度
     */
    private void setShakeStrongOrWeak(boolean isStrong) {
        // Selects exactly one strength label, then sends the level that handlerMessage has already
        // updated, together with the current mShakeSelectTime.
        mTvShakeStrong.setSelected(isStrong);
        mTvShakeWeak.setSelected(!isStrong);

        MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format(
                "885A0501%s%s0000000055AA0B",
                ByteUtil.decimal2fitHex(getLevelInt(mShakeLevel)), ByteUtil.decimal2fitHex(mShakeSelectTime))));
    }

    private void setShakeToggle() {
        if(!isConnected){
            showConnectDeviceDialog();
            return;
        }

        // Every switch, on or off, first resets strength to level 0 and reloads the saved minutes,
        // so each new shake session starts weak with the stored duration.
        mShakeLevel=0;
        mShakeMin = TextUtils.isEmpty(UserHelper.get().getShakeTime()) ? 15 : Integer.valueOf(UserHelper.get().getShakeTime());
        mShakeSelectTime = mShakeMin;
        // The button's selected state decides whether this click means on or off.
        if (mBtnSelectShake.isSelected()) {
            toggleShake(false);
        } else {
            toggleShake(true);
            mTvShakeStrong.setSelected(false);
        }

    }

    /**
     * 打开和关闭律动
     */
    private void toggleShake(boolean isOpen) {
        mBtnSelectShake.setSelected(isOpen);
        setShakeUI(isOpen);
        if (isOpen) {
            // Counts mShakeMin down, e.g. 15 min gives 900,000 ms. The on frame uses
            // getLevelInt(0), which is 85, whatever mShakeLevel holds.
            setShakeCountDownTimer(mShakeMin * 60 * 1000);

            MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format(
                    "885A0501%s%s0000000055AA0B",
                    ByteUtil.decimal2fitHex(getLevelInt(0)), ByteUtil.decimal2fitHex(mShakeMin))));
        } else {
            if (mShakeCountDownTimer != null)
                mShakeCountDownTimer.cancel();

            mTvShake.setText(mShakeMin + ":00");

            // The off frame is a fixed string that does not depend on level or minutes.
            MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A050000000000000055AA0B"));


        }
    }

    /**
     * 设置是否使用温度
     *
     */
    private void setTempToggle() {

        if(!isConnected){
            showConnectDeviceDialog();
            return;
        }

        // The button's selected state decides whether this click means on or off.
        if (mBtnSelectTemp.isSelected())
            toggleTemp(false);
        else
            toggleTemp(true);
    }

    /**
     * 打开和关闭温度
     */
    private void toggleTemp(boolean isOpen) {
        mBtnSelectTemp.setSelected(isOpen);
        setTempUI(isOpen);

        if (isOpen){
            // Counts down from mTempHour, e.g. 8 h gives 28,800,000 ms, and sends mSettingTemp and
            // mTempHour in the on frame.
            setTempCountDownTimer(mTempHour * 60 * 60 * 1000);

            MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format(
                    "885A0601%s%s0000000055AA0B",
                    ByteUtil.decimal2fitHex(mSettingTemp), ByteUtil.decimal2fitHex(mTempHour))));
        }
        else {
            if (mTempCountDownTimer != null)
                mTempCountDownTimer.cancel();

            // The views return to the stored values, but the off frame always carries 40 and 1
            // rather than the current settings.
            mTvTempTime.setText(""+mTempHour);
            mTvTemp.setText(mSettingTemp+"℃");
            MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes(String.format(
                    "885A0600%s%s0000000055AA0B",
                    ByteUtil.decimal2fitHex(40), ByteUtil.decimal2fitHex(1))));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BLE devices, cancels both countdowns so their onFinish cannot write
        // afterwards, and stops the Timer so its background thread stops posting.
        MyFastBleManager.getInstance().destoryAllDevice();

        if (mTempCountDownTimer != null)
            mTempCountDownTimer.cancel();

        if (mShakeCountDownTimer != null)
            mShakeCountDownTimer.cancel();

        stopTimer();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super is skipped for the back key, so the default back handling does not run and exit
        // decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit(){
        // Two presses within 1000 ms finish: after a press recorded at 10,000, a press at 10,600
        // finishes, while one at 11,200 shows the toast again and becomes the new reference.
        // exittime starts at 0, so the first press always shows the toast.
        if ((System.currentTimeMillis()-exittime) > 1000){
            showToast("再按一次退出程序");
            exittime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Maps the strength step to the value sent in the shake frame: 1 gives 170, 0 gives 85, and
     * any other step gives 55.
     */
    private int getLevelInt(int shakeLevel) {
        int levelData = 55;
        switch (shakeLevel) {
            case 1:
                levelData = 170;
                break;
            case 0:
                levelData = 85;
                break;
        }
        return levelData;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SHAKE_STRONG:
                // Strong acts only from level 0 (0 to 1); a second strong tap at level 1 changes
                // and sends nothing. Weak mirrors it, going from 1 to 0 and doing nothing at 0.
                if (mShakeLevel <= 0) {
                    ++mShakeLevel;
                    setShakeStrongOrWeak(true);
                }
                break;
            case WHAT_SHAKE_WEAK:
                if (mShakeLevel > 0) {
                    --mShakeLevel;
                    setShakeStrongOrWeak(false);
                }
                break;
            case WHAT_HEADER_UP:
                // Movement frames are fixed strings; the same codes arrive here from single clicks
                // and from the 250 ms hold repeat.
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A010102000000000055AA0B"));
                break;
            case WHAT_HEADER_DOWN:
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A020102000000000055AA0B"));
                break;
            case WHAT_FOOTER_UP:
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A030102000000000055AA0B"));
                break;
            case WHAT_FOOTER_DOWN:
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A040102000000000055AA0B"));
                break;
            case WHAT_HEADER_FOOTER_UP:
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A130102000000000055AA0B"));
                break;
            case WHAT_HEADER_FOOTER_DOWN:
                MyFastBleManager.getInstance().writeData(mDeviceBean, ByteUtil.hexStr2bytes("885A240102000000000055AA0B"));
                break;
            case WHAT_DISCONNECT:
                showOneToast("设备连接失败~");
                break;
            case WHAT_QUERY_TEMP:
                Log.e("print","发送查询温度的指令");
                // Posted by the timer every intervalTime while connected.
                MyFastBleManager.getInstance().writeData(mDeviceBean,ByteUtil.hexStr2bytes("885A070000000000000055AA0B"));
                break;
            case WHAT_DELAY:
                // Ends a hold: from its next run, the timer stops repeating mOrderCode.
                mIsPause = true;
                break;
            case WHAT_DEVICE_DISCONNECT:
                showOneToast("设备断开连接了~");
                break;
            case WHAT_SCONNECT_FINAL_SUCCESS:
                showOneToast("设备连接成功！");
                break;
            default:
                break;
        }
    }

    private void setViewTouchEventListener(){

        // OtherHelper watches the eight arrow views, and touchDown hands over the pause flag and
        // the command code that the timer repeats. When disconnected, touchDown shows the connect
        // dialog and leaves mIsPause and mOrderCode as they were.
        OtherHelper otherHelper = new OtherHelper(mIvHeaderUp, mIvHeaderDown, mIvHeaderFooterUp1, mIvHeaderFooterUp2, mIvHeaderFooterDown1,mIvHeaderFooterDown2,mIvFooterUp,mIvFooterDown);
        otherHelper.setTouchViewListener(new OtherHelper.TouchViewListener() {
            @Override
            public void touchDown(boolean isPause,int orderCode) {

                if(!isConnected){
                    showConnectDeviceDialog();
                    return;
                }

                mIsPause=isPause;
                mOrderCode = orderCode;
            }

            // Release is handled in dispatchTouchEvent, which sees every finger lift in the
            // window.
            @Override
            public void touchUp(boolean isPause) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                // Any ACTION_UP anywhere in the window schedules WHAT_DELAY 250 ms later, so a
                // held command can repeat for about one more timer period after the lift. The
                // arrows are then reset to match the connection state, and super still dispatches
                // the event normally.
                mHandlerHolder.sendEmptyMessageDelayed(WHAT_DELAY,250);

                setArrowsView(isConnected);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The task runs on the Timer's own thread every 250 ms starting at once, and it only posts
     * messages, so the writes happen in handlerMessage. Fields are created only when null, so a
     * call after stopTimer builds a fresh Timer and task, since a cancelled TimerTask cannot be
     * scheduled again.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    //定时执行的代码
                    if (!mIsPause && mOrderCode!=0) {
                        mHandlerHolder.sendEmptyMessageDelayed(mOrderCode,0);
                    }
                    // 连接时每 intervalTime 查询一次温度
                    if (isConnected && (queryTempTotalTime += 250) % intervalTime == 0) {
                        mHandlerHolder.sendEmptyMessageDelayed(WHAT_QUERY_TEMP,0);
                    }
                }
            };
        }
        if(mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, 0, 250);   //每隔0.25s执行一次
    }

    /**
     * Cancels and clears both, so no further run posts to the handler after destroy.
     */
    private void stopTimer(){

        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void openSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK starts the settings screen in its own task; if no activity handles the intent,
        // the exception is only printed and nothing else happens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects or clears only the eight arrow images, not the labels that setMoveUI also covers.
     */
    private void setArrowsView(boolean isSelected){
        mIvHeaderUp.setSelected(isSelected);
        mIvHeaderDown.setSelected(isSelected);
        mIvHeaderFooterUp1.setSelected(isSelected);
        mIvHeaderFooterUp2.setSelected(isSelected);
        mIvHeaderFooterDown1.setSelected(isSelected);
        mIvHeaderFooterDown2.setSelected(isSelected);
        mIvFooterUp.setSelected(isSelected);
        mIvFooterDown.setSelected(isSelected);
    }
}
