/*
 * Robolectric tests of the main remote screen, both before and after a bed is connected through
 * the shared AppTest helpers. Each test drives buttons, pickers, touches and back keys, then
 * checks the screen texts, the toasts and dialogs, and the frames mBed records as written to the
 * bed. Frames are compared as whole hex strings, and the tests show only which parts change with
 * temperature, hours, shake level and minutes. The countdowns are moved forward with pass, while
 * held-arrow repeats and the periodic temperature query are awaited with real sleeps followed by
 * idle.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.ralvefen.xushizhinengyaokongqi.AppTest;
import cn.ralvefen.xushizhinengyaokongqi.R;
import cn.ralvefen.xushizhinengyaokongqi.utils.MyDevicesSPHelper;
import cn.ralvefen.xushizhinengyaokongqi.utils.UserHelper;

public class MainActivityTest extends AppTest {

    /**
     * These are the frames written on connect to switch heating and shake off; they are also
     * expected as the last frame after either switch is turned off.
     */
    private static final String HEAT_OFF = "885A060028010000000055AA0B";
    private static final String SHAKE_OFF = "885A050000000000000055AA0B";

    @Test
    public void startsDisconnectedWithTheConnectPromptOpen() {
        MainActivity activity = launch(MainActivity.class, null);

        // Before any connection, every reading shows a placeholder, the heating switch is hidden
        // and a dialog asks to connect.
        assertEquals("请连接设备", text(activity.findViewById(R.id.tv_connect_tip)));
        assertEquals("去连接", text(activity.findViewById(R.id.tv_connect)));
        assertEquals("-℃", text(activity.findViewById(R.id.tv_temp)));
        assertEquals("-", text(activity.findViewById(R.id.tv_temp_time)));
        assertEquals("--:--", text(activity.findViewById(R.id.tv_shake)));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_select_temp).getVisibility());
        assertTrue(dialog().isShowing());
        assertEquals("请连接设备", text(dialog().findViewById(R.id.message)));
    }

    @Test
    public void connectButtonChecksBluetoothThenPermissionThenOpensTheDeviceList() {
        // Bluetooth is checked first: with it off, the click only toasts and opens the system
        // Bluetooth settings.
        BluetoothAdapter.getDefaultAdapter().disable();
        MainActivity activity = launch(MainActivity.class, null);
        click(activity.findViewById(R.id.btn_connect));
        assertEquals("请打开蓝牙", toast());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        BluetoothAdapter.getDefaultAdapter().enable();
        click(activity.findViewById(R.id.btn_connect));
        // With Bluetooth on but no location permission, the click requests ACCESS_FINE_LOCATION.
        assertEquals("请打开定位权限！", toast());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, the open prompt's sure button closes it and starts
        // ConnectDeviceActivity for a result.
        Dialog prompt = dialog();
        click(prompt.findViewById(R.id.sure));
        assertFalse(prompt.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConnectDeviceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void connectingTurnsOnNotificationsSavesTheDeviceAndSwitchesOff() {
        MainActivity activity = launch(MainActivity.class, null);
        // Frames from launch are cleared so that only those written by the connection are
        // compared.
        mBed.frames().clear();
        connectBed();

        assertEquals("正在连接：XSKJ-001", text(activity.findViewById(R.id.tv_connect_tip)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_select_shake).getVisibility());
        // On connect the app writes exactly two frames, heating off and then shake off. It also
        // saves the bed's name to the device history.
        assertEquals(Arrays.asList(HEAT_OFF, SHAKE_OFF), mBed.frames());
        assertEquals(Arrays.asList("XSKJ-001"), MyDevicesSPHelper.getBleDeviceNames());
        assertEquals("设备连接成功！", toast());

        // A notification from the bed is logged under tag print with its hex text.
        mBed.send(BED, "885A070100000000000055AA0B");
        idle();
        assertTrue(ShadowLog.getLogsForTag("print").stream().anyMatch(log -> log.msg.equals("收到通知：885A070100000000000055AA0B")));
    }

    @Test
    public void heatingSwitchSendsTemperatureAndHoursAndCountsDown() {
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.btn_select_temp));
        // Turning heating on writes one frame; the default 8 hours appears in it as 08 and on
        // screen as 8.
        assertEquals(Arrays.asList("885A060128080000000055AA0B"), mBed.frames());
        assertEquals("8", text(activity.findViewById(R.id.tv_temp_time)));
        // 8 h less 1 h 1 s leaves 6 h 59 min 59 s, yet 7 shows, so the remaining hours are shown
        // rounded up.
        pass(Duration.ofHours(1).plusSeconds(1));
        assertEquals("7", text(activity.findViewById(R.id.tv_temp_time)));

        click(activity.findViewById(R.id.btn_select_temp));
        // Switching heating off sends HEAT_OFF and resets the shown hours to 8.
        assertEquals(HEAT_OFF, last());
        assertEquals("8", text(activity.findViewById(R.id.tv_temp_time)));
    }

    @Test
    public void temperaturePickerAcceptsTenToSeventy() {
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.tv_set_temp));
        // The temperature picker opens only while heating is on; before that, a toast asks to
        // switch it on.
        assertEquals("请先打开温度开关！", toast());

        click(activity.findViewById(R.id.btn_select_temp));
        // Tens position 5 and units position 5 give 55℃, which the frame carries as 37, the hex
        // form of 55.
        assertEquals("55℃", pickTemperature(activity, 5, 5));
        assertEquals("885A060137080000000055AA0B", last());
        // Positions 7 and 5 would give 75, outside 10 to 70, so the range toast shows and the
        // display stays at 55℃.
        assertEquals("55℃", pickTemperature(activity, 7, 5));
        assertEquals("温度设置允许范围10℃~70℃", toast());
        // Positions 0 and 9 are refused as well, leaving the display and the last frame at 55℃.
        assertEquals("55℃", pickTemperature(activity, 0, 9));
        assertEquals("885A060137080000000055AA0B", last());
    }

    /**
     * Opens the temperature picker, sets both wheels by position and submits. It returns what the
     * screen shows afterwards.
     */
    private String pickTemperature(MainActivity activity, int tens, int units) {
        click(activity.findViewById(R.id.tv_set_temp));
        Dialog picker = dialog();
        ((WheelPicker) picker.findViewById(R.id.wheel_picker_max)).setSelectedItemPosition(tens);
        ((WheelPicker) picker.findViewById(R.id.wheel_picker_min)).setSelectedItemPosition(units);
        click(picker.findViewById(R.id.tv_submit));
        return text(activity.findViewById(R.id.tv_temp));
    }

    @Test
    public void controlsAskToConnectWhileDisconnected() {
        MainActivity activity = launch(MainActivity.class, null);
        // The connect prompt shown at launch is closed first, so each control's own dialog can be
        // checked.
        dialog().dismiss();
        for (int id : new int[]{R.id.btn_select_temp, R.id.tv_set_temp, R.id.tv_set_time, R.id.btn_select_shake,
                R.id.tv_set_shake_time, R.id.tv_shake_strong}) {
            click(activity.findViewById(id));
            assertTrue(dialog().isShowing());
            dialog().dismiss();
        }
        // A held arrow also asks to connect, and no control writes a frame while disconnected.
        press(activity.findViewById(R.id.iv_footer_up));
        assertTrue(dialog().isShowing());
        assertTrue(mBed.frames().isEmpty());
    }

    @Test
    public void heatingTimePickerSendsTheHoursAndRestartsTheCountdown() {
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.btn_select_temp));
        click(activity.findViewById(R.id.tv_set_time));
        WheelPicker wheel = dialog().findViewById(R.id.wheel_picker_min);
        // The hours wheel starts at position 7 while 8 hours is set, so position n means n + 1
        // hours; position 2 sends 03.
        assertEquals(7, wheel.getCurrentItemPosition());
        wheel.setSelectedItemPosition(2);
        click(dialog().findViewById(R.id.tv_submit));

        assertEquals("885A060128030000000055AA0B", last());
        // 3 h less 90 min leaves 1.5 h, shown as 2, which proves the countdown restarted from the
        // new hours.
        pass(Duration.ofMinutes(90));
        assertEquals("2", text(activity.findViewById(R.id.tv_temp_time)));
    }

    @Test
    public void shakeSwitchCountsDownFifteenMinutesThenTurnsOff() {
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.btn_select_shake));
        // Switching shake on writes one frame with the default 15 minutes as 0F and shows 15:00.
        assertEquals(Arrays.asList("885A0501550F0000000055AA0B"), mBed.frames());
        assertEquals("15:00", text(activity.findViewById(R.id.tv_shake)));
        pass(Duration.ofSeconds(61));
        // 61 s after 15:00, the display reads 13:59.
        assertEquals("13:59", text(activity.findViewById(R.id.tv_shake)));

        // At 15:01 in total the countdown has run out. The app writes SHAKE_OFF itself, clears the
        // switch and shows the full 15:00 again.
        pass(Duration.ofMinutes(14));
        assertEquals(SHAKE_OFF, last());
        assertFalse(activity.findViewById(R.id.btn_select_shake).isSelected());
        assertEquals("15:00", text(activity.findViewById(R.id.tv_shake)));

        // Turning shake on and then off by hand also ends with SHAKE_OFF.
        click(activity.findViewById(R.id.btn_select_shake));
        click(activity.findViewById(R.id.btn_select_shake));
        assertEquals(SHAKE_OFF, last());
    }

    @Test
    public void shakeTimePickerStoresTheMinutesAndSendsThem() {
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.btn_select_shake));
        click(activity.findViewById(R.id.tv_set_shake_time));
        WheelPicker wheel = dialog().findViewById(R.id.wheel_picker_min);
        // The minutes wheel starts at position 0 for the default 15; position 1 means 20 minutes.
        assertEquals(0, wheel.getCurrentItemPosition());
        wheel.setSelectedItemPosition(1);
        click(dialog().findViewById(R.id.tv_submit));

        // The chosen minutes are stored as text through UserHelper, sent as 14 (20 in hex) and
        // shown as 20:00. The wheel then reopens at the stored position.
        assertEquals("20", UserHelper.get().getShakeTime());
        assertEquals("885A050155140000000055AA0B", last());
        assertEquals("20:00", text(activity.findViewById(R.id.tv_shake)));
        click(activity.findViewById(R.id.tv_set_shake_time));
        assertEquals(1, ((WheelPicker) dialog().findViewById(R.id.wheel_picker_min)).getCurrentItemPosition());
    }

    @Test
    public void shakeStrongAndWeakSendTheLevelWithTheStoredMinutes() {
        // 20 minutes are stored before launch, so the level frames carry 14 without using the
        // picker.
        UserHelper.get().saveShakeTime("20");
        MainActivity activity = launchConnected();
        click(activity.findViewById(R.id.tv_shake_strong));
        // While shake is off, the level buttons only toast and write nothing.
        assertEquals("请先打开律动开关！", toast());
        assertTrue(mBed.frames().isEmpty());

        click(activity.findViewById(R.id.btn_select_shake));
        click(activity.findViewById(R.id.tv_shake_strong));
        // Strong and weak differ only in the level byte, AA against 55; both carry the stored
        // minutes.
        assertEquals("885A0501AA140000000055AA0B", last());
        click(activity.findViewById(R.id.tv_shake_weak));
        assertEquals("885A050155140000000055AA0B", last());
        // There are three frames in all: the switch-on frame and the two level changes.
        assertEquals(3, mBed.frames().size());
    }

    @Test
    public void arrowsRepeatTheirFrameWhileHeld() throws InterruptedException {
        MainActivity activity = launchConnected();
        int[] arrows = {R.id.iv_header_up, R.id.iv_header_down, R.id.iv_footer_up, R.id.iv_footer_down,
                R.id.iv_header_footer_up2, R.id.iv_header_footer_down1};
        // Each arrow is paired by index with the code expected in its repeated frame.
        String[] codes = {"01", "02", "03", "04", "13", "24"};
        for (int i = 0; i < arrows.length; i++) {
            press(activity.findViewById(arrows[i]));
            // The arrow is held for 800 ms of real time, then idle runs the queued repeats.
            Thread.sleep(800);
            idle();
            release(activity);
            String frame = "885A" + codes[i] + "0102000000000055AA0B";
            // At least two frames, all identical, show that the frame repeats while the arrow is
            // held.
            assertTrue(moves().size() >= 2);
            assertTrue(moves().stream().allMatch(frame::equals));
            // Clearing after each arrow keeps one arrow's frames out of the next arrow's check.
            mBed.frames().clear();
        }
        // After the last release, another 600 ms brings no movement frame, so repeating stops once
        // the finger is up.
        Thread.sleep(600);
        idle();
        assertTrue(moves().isEmpty());
    }

    private List<String> moves() {
        // Drops frames starting with 885A07, the prefix of the periodic temperature query, which
        // can be written during the real-time waits.
        return mBed.frames().stream().filter(frame -> !frame.startsWith("885A07")).collect(Collectors.toList());
    }

    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        // The down event goes straight to the arrow view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    private static void release(MainActivity activity) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // The up event is dispatched to the activity, not to the arrow view; 250 ms is then passed
        // before the real-time wait.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        pass(Duration.ofMillis(250));
        // a repeat already on its way when the finger lifts still arrives
        Thread.sleep(300);
        idle();
    }

    @Test
    public void queriesTheTemperatureEveryFiveSecondsWhileConnected() throws InterruptedException {
        launchConnected();
        // After a little over five seconds of real time, exactly one query frame has been written.
        Thread.sleep(6000);
        idle();
        assertEquals(Arrays.asList("885A070000000000000055AA0B"), mBed.frames());

        // Once the bed drops, a further 5.3 s brings no frame, so the query stops on disconnect.
        mBed.drop(BED);
        idle();
        mBed.frames().clear();
        Thread.sleep(5300);
        idle();
        assertTrue(mBed.frames().isEmpty());
    }

    @Test
    public void lostOrFailedConnectionResetsTheScreen() {
        MainActivity activity = launchConnected();
        // Heating is switched on first, so the reset can be seen hiding its switch again.
        click(activity.findViewById(R.id.btn_select_temp));
        mBed.drop(BED);
        pass(Duration.ofMillis(200));
        // 200 ms after the drop, the toast shows and every reading is back in the disconnected
        // state.
        assertEquals("设备断开连接了~", toast());
        assertEquals("请连接设备", text(activity.findViewById(R.id.tv_connect_tip)));
        assertEquals("-℃", text(activity.findViewById(R.id.tv_temp)));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_select_temp).getVisibility());

        // A refused reconnect gives its own toast and keeps the disconnected texts.
        mBed.refuse(BED);
        connectBed();
        pass(Duration.ofMillis(200));
        assertEquals("设备连接失败~", toast());
        assertEquals("请连接设备", text(activity.findViewById(R.id.tv_connect_tip)));
    }

    @Test
    public void backTwiceWithinASecondCloses() throws InterruptedException {
        MainActivity activity = launch(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts the exit hint.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        // After 1.1 s, the next press falls outside the one-second window and counts as a new
        // first press; the press right after it closes the app.
        Thread.sleep(1100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    private String last() {
        return mBed.frames().get(mBed.frames().size() - 1);
    }
}
