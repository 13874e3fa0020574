/*
 * Checks the fastble helpers on their own, and MyFastBleManager's event routing against the bed
 * that AppTest advertises. It runs on Robolectric's main looper and Bluetooth adapter.
 */
package cn.ralvefen.xushizhinengyaokongqi.fastble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.data.BleDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ralvefen.xushizhinengyaokongqi.AppTest;

public class FastBleTest extends AppTest {

    @Test
    public void byteUtilConvertsBetweenBytesAndUppercaseHex() {
        byte[] frame = {(byte) 0x88, 0x5A, 0x06, 0x0B};
        assertEquals("885A060B", ByteUtil.bytes2HexStr(frame));
        // Offset 1 with count 2 takes only bytes 0x5A and 0x06, which gives 5A06.
        assertEquals("5A06", ByteUtil.bytes2HexStr(frame, 1, 2));
        assertArrayEquals(frame, ByteUtil.hexStr2bytes("885A060B"));
        assertEquals("28", ByteUtil.decimal2fitHex(40));
        assertEquals("08", ByteUtil.decimal2fitHex(8));
        // Values up to 255 give exactly two digits, as 170 gives AA.
        assertEquals("AA", ByteUtil.decimal2fitHex(170));
    }

    @Test
    public void buttonUtilDropsOnlyASecondClickOnTheSameViewWithinHalfASecond() {
        // AppTest's setup last clicked View.NO_ID, so the first click on view 1 is not fast. The
        // second click comes at the same clock time, so it is.
        assertFalse(ButtonUtil.isFastDoubleClick(1));
        assertTrue(ButtonUtil.isFastDoubleClick(1));
        assertFalse(ButtonUtil.isFastDoubleClick(2));
        // A gap of exactly 500 ms is not fast, because the check is strictly less than 500.
        pass(Duration.ofMillis(500));
        assertFalse(ButtonUtil.isFastDoubleClick(2));
    }

    @Test
    public void locationManagerOpensSettingsOrAsksForThePermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> outcomes = new ArrayList<>();
        LocationManager.LocationPermissionListener listener = new LocationManager.LocationPermissionListener() {
            @Override
            public void hasPermissions() {
                outcomes.add("has");
            }

            @Override
            public void noPermissions() {
                outcomes.add("no");
            }

            @Override
            public void openBlueToothSetting() {
                outcomes.add("settings");
            }
        };
        // With Bluetooth off the result is settings. With Bluetooth on but no permission, it asks
        // for fine and coarse location and reports no. Once fine location is granted, it reports
        // has.
        BluetoothAdapter.getDefaultAdapter().disable();
        new LocationManager(activity, listener);
        BluetoothAdapter.getDefaultAdapter().enable();
        new LocationManager(activity, listener);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationManager(activity, listener);
        assertEquals(Arrays.asList("settings", "no", "has"), outcomes);
    }

    @Test
    public void connectionEventsReachBothListeners() {
        List<String> events = new ArrayList<>();
        // One proxy serves as both listeners and records each method name. It appends the first
        // argument when that is a Boolean, which marks whether a disconnect was active.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ScanEventListener.class, WriteAndReadEventListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args != null && args[0] instanceof Boolean ? args[0] : "")));
        MyFastBleManager.getInstance().setScanEventListener((ScanEventListener) recorder);
        MyFastBleManager.getInstance().setWriteAndReadEventListener((WriteAndReadEventListener) recorder);
        connectBed();
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BED));
        MyFastBleManager.getInstance().writeData(device, ByteUtil.hexStr2bytes("885A0B"));
        idle();
        // Clearing the scan listener first means the disconnect is recorded only once, from the
        // write-and-read listener.
        MyFastBleManager.getInstance().recycleScanEventListener();
        MyFastBleManager.getInstance().destoryAllDevice();
        idle();
        // A write after destoryAllDevice is recorded as onWriteFailure without idling the looper.
        MyFastBleManager.getInstance().writeData(device, ByteUtil.hexStr2bytes("885A0B"));

        assertEquals(Arrays.asList("onStartConnect", "onStartConnect", "onConnectSuccess", "onConnectSuccess",
                "onWriteSuccess", "onDisConnectedtrue", "onWriteFailure"), events);
        // Only the write made while connected reached the bed.
        assertEquals(Arrays.asList("885A0B"), mBed.frames());
    }
}
