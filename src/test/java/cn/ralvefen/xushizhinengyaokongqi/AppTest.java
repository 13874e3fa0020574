package cn.ralvefen.xushizhinengyaokongqi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.ralvefen.xushizhinengyaokongqi.fastble.ButtonUtil;
import cn.ralvefen.xushizhinengyaokongqi.fastble.MyFastBleManager;
import cn.ralvefen.xushizhinengyaokongqi.main.activity.MainActivity;
import cn.ralvefen.xushizhinengyaokongqi.utils.UserHelper;
import standin.Bed;

import com.clj.fastble.data.BleDevice;

/**
 * Bluetooth on, as a user finds it, and the stand-in bed to advertise; the app's screens run
 * through Robolectric and are closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String BED = "00:11:22:33:44:01";
    protected final Bed mBed = new Bed();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startHost() {
        // the clock starts over with each test: forget an earlier test's last click
        ButtonUtil.isFastDoubleClick(View.NO_ID);
        UserHelper.get().saveShakeTime("15");
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        idle();
        return controller.get();
    }

    protected MainActivity launchConnected() {
        MainActivity activity = launch(MainActivity.class, null);
        connectBed();
        mBed.frames().clear();
        return activity;
    }

    /** The bed advertising, and what the device list does once it is chosen. */
    protected void connectBed() {
        mBed.advertise(BED, "XSKJ-001");
        MyFastBleManager.getInstance().connectBle(new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BED)));
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void pass(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    /** A tap, more than the double-click interval after the last one. */
    protected static void click(View view) {
        pass(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
