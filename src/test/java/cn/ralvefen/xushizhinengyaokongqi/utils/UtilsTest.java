/*
 * Robolectric tests of the app's helpers: the stored device history, the user store in
 * preferences, error messages, the two-button PublicDialog and MyCountDownTimer. Each test calls
 * the helpers directly and checks what they return or store; AppTest's pass moves time forward for
 * the timer.
 */
package cn.ralvefen.xushizhinengyaokongqi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.google.gson.JsonParseException;
import com.lzy.okgo.exception.HttpException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ralvefen.commonlibrary.okgo.exception.ApiException;
import cn.ralvefen.commonlibrary.utils.PrefUtil;
import cn.ralvefen.xushizhinengyaokongqi.AppTest;
import cn.ralvefen.xushizhinengyaokongqi.R;
import cn.ralvefen.xushizhinengyaokongqi.main.bean.LoginBean;
import cn.ralvefen.xushizhinengyaokongqi.publicview.PublicDialog;

public class UtilsTest extends AppTest {

    /**
     * Builds a BleDevice from a Robolectric Bluetooth device whose name is set through the shadow;
     * a null name gives an unnamed device.
     */
    private static BleDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new BleDevice(device);
    }

    @Test
    public void deviceHistoryIsNewestFirstWithoutRepeatedDevices() {
        MyDevicesSPHelper.saveDevice(device("00:11:22:33:44:01", "XSKJ-001"));
        MyDevicesSPHelper.saveDevice(device("00:11:22:33:44:02", "XSKJ-002"));
        // A third mac reuses the name XSKJ-001, and the next line saves mac 01 a second time.
        MyDevicesSPHelper.saveDevice(device("00:11:22:33:44:03", "XSKJ-001"));
        MyDevicesSPHelper.saveDevice(device("00:11:22:33:44:01", "XSKJ-001"));
        MyDevicesSPHelper.saveDevice(device("00:11:22:33:44:04", null));

        List<BleDevice> devices = MyDevicesSPHelper.getBleDevices();
        // Five saves give four devices. The repeated mac 01 is kept once, in its first place at
        // the end, while the others come newest first: 04, 03, 02, 01.
        assertEquals(4, devices.size());
        assertEquals("00:11:22:33:44:04", devices.get(0).getMac());
        assertEquals("00:11:22:33:44:03", devices.get(1).getMac());
        assertEquals("XSKJ-002", devices.get(2).getName());
        assertEquals("00:11:22:33:44:01", devices.get(3).getMac());
        // Names follow the same order but skip the unnamed 04. XSKJ-001 appears twice, once for
        // each mac: 03, 02, 01.
        assertEquals(Arrays.asList("XSKJ-001", "XSKJ-002", "XSKJ-001"), MyDevicesSPHelper.getBleDeviceNames());
        MyDevicesSPHelper.clear();
        assertTrue(MyDevicesSPHelper.getBleDevices().isEmpty());
        assertTrue(MyDevicesSPHelper.getBleDeviceNames().isEmpty());
    }

    @Test
    public void userHelperKeepsTheLoginUntilLogout() {
        LoginBean login = new LoginBean();
        login.data = new LoginBean.Data();
        login.data.id = "7";
        login.data.phone = "13800000000";
        login.data.token = "t-7";
        UserHelper.get().saveUserInfo(login);
        UserHelper.get().saveToken("t-7");
        // The test account's mobile and password are stored alongside the login.
        UserHelper.get().saveTestMobilePassword("13900000000", "secret");
        assertEquals("7", UserHelper.get().getId());
        assertEquals("t-7", UserHelper.get().getToken());
        // stored for the next start of the app
        assertTrue(PrefUtil.getDefault().getString("user_info", "").contains("\"testPassword\":\"secret\""));

        // Logout sets the id and token to empty strings but keeps the phone and the test account.
        UserHelper.get().logout();
        assertEquals("", UserHelper.get().getId());
        assertEquals("", UserHelper.get().getToken());
        assertEquals("13800000000", UserHelper.get().getPhone());
        assertEquals("13900000000", UserHelper.get().getTestMobile());
        assertEquals("secret", UserHelper.get().getTestPassword());
    }

    @Test
    public void errorTranslatorNamesEachKindOfError() {
        MyErrorTranslator translator = new MyErrorTranslator();
        // An HttpException maps to a server error, a JsonParseException to an interface error and
        // an ApiException to its own message. An UnknownHostException gives a hint to check the
        // network, and the plain RuntimeException gives its own message.
        assertEquals("服务器异常", translator.translate(new HttpException("500")));
        assertEquals("网络接口异常", translator.translate(new JsonParseException("{")));
        assertEquals("账号不存在", translator.translate(new ApiException("账号不存在")));
        assertEquals("请检查网络是否打开", translator.translate(new UnknownHostException("host")));
        assertEquals("timeout", translator.translate(new RuntimeException("timeout")));
    }

    @Test
    public void publicDialogRunsTheActionOnlyOnSure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> actions = new ArrayList<>();
        // An anonymous subclass supplies the message and records each sure action.
        PublicDialog dialog = new PublicDialog(activity) {
            @Override
            protected String setMessage() {
                return "确定清除历史设备？";
            }

            @Override
            protected void setSure() {
                actions.add("sure");
            }
        };
        dialog.show();
        assertEquals("确定清除历史设备？", text(dialog.findViewById(R.id.message)));
        // Cancel closes the dialog without running setSure.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(actions.isEmpty());
        dialog.show();
        // Sure closes the dialog and runs setSure exactly once.
        dialog.findViewById(R.id.sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("sure"), actions);
    }

    @Test
    public void countDownTimerShowsWholeSecondsThenFinishes() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        List<String> hooks = new ArrayList<>();
        // The timer runs from construction with no start call. It sets the TextView before each
        // onTick hook, which reads the text.
        new MyCountDownTimer(textView, 3) {
            @Override
            void onTick() {
                hooks.add(textView.getText().toString());
            }

            @Override
            void Finish() {
                hooks.add("finish");
            }
        };
        // 1.5 s into a 3 s timer, the ticks have shown 3 at once and 2 after one second.
        pass(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("3", "2"), hooks);
        // By 3.5 s the timer has shown 1 and then called Finish.
        pass(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("3", "2", "1", "finish"), hooks);
    }
}
