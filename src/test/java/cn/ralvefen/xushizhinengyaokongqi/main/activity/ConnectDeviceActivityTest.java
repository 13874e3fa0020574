/*
 * Robolectric tests of the device-list screen, reached from the main screen's connect button. Each
 * test sets up the simulated bed's advertised devices through mBed and opens the list with
 * openDeviceList. It then checks the history and other-device lists, the empty views, the confirm
 * and progress dialogs, the toasts and when the screen finishes. names and row read rows by child
 * index, so they see only rows that are laid out.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ralvefen.xushizhinengyaokongqi.AppTest;
import cn.ralvefen.xushizhinengyaokongqi.R;

public class ConnectDeviceActivityTest extends AppTest {

    private static final String OTHER_BED = "00:11:22:33:44:02";

    /** The main screen's connect button, as a user with Bluetooth and location on taps it. */
    private ConnectDeviceActivity openDeviceList(MainActivity main) {
        // Location permission is granted before the click so the main screen goes straight to the
        // list. The list's intent is taken from the started-for-result record and launched by
        // hand.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(main.findViewById(R.id.btn_connect));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ConnectDeviceActivity activity = launch(ConnectDeviceActivity.class, intent);
        // Five seconds lets scan results arrive while the scan is still running, because the stub
        // BleManager ends its scan only after ten seconds.
        pass(Duration.ofSeconds(5));
        return activity;
    }

    private static List<String> names(ConnectDeviceActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's tv_name, so the result follows the on-screen order of the rows.
            names.add(text(list.getChildAt(i).findViewById(R.id.tv_name)));
        }
        return names;
    }

    /**
     * ViewGroup.getChildAt gives null when fewer than position + 1 rows are laid out, so this is
     * called only where a row is expected.
     */
    private static View row(ConnectDeviceActivity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).getChildAt(position);
    }

    @Test
    public void listsTheHistoryThenEachNewlyNamedDeviceOnce() {
        // XSKJ-001 is connected first, so it lands in the history list. Then three devices
        // advertise, two of them as XSKJ-002 from different macs.
        MainActivity main = launchConnected();
        mBed.advertise(OTHER_BED, "XSKJ-002");
        mBed.advertise("00:11:22:33:44:03", "Speaker");
        mBed.advertise("00:11:22:33:44:04", "XSKJ-002");
        ConnectDeviceActivity activity = openDeviceList(main);

        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("XSKJ-001"), names(activity, R.id.recyclerView_my));
        assertEquals("已连接", text(row(activity, R.id.recyclerView_my, 0).findViewById(R.id.tv_status)));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView_my).getVisibility());
        // There are two rows, not three, because the second XSKJ-002 mac adds no row; containsAll
        // leaves the order of the two rows open.
        assertEquals(2, names(activity, R.id.recyclerView_other).size());
        assertTrue(names(activity, R.id.recyclerView_other).containsAll(Arrays.asList("XSKJ-002", "Speaker")));
        // Only history rows show a status line; rows in the other list hide it.
        assertEquals(View.GONE, row(activity, R.id.recyclerView_other, 0).findViewById(R.id.ll_status).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView_other).getVisibility());
    }

    @Test
    public void emptyScanShowsTheEmptyViewsAndAHint() {
        ConnectDeviceActivity activity = openDeviceList(launch(MainActivity.class, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView_my).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView_my).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView_other).getVisibility());
        // The 5 s already passed in openDeviceList plus these 6 s reach 11 s, past the 10 s scan
        // end, and only then does the hint toast show.
        pass(Duration.ofSeconds(6));
        assertEquals("请检查定位权限或重启开启蓝牙", toast());

        // The title bar's first child works as the back control and closes the screen.
        click(((ViewGroup) activity.findViewById(R.id.titleBar)).getChildAt(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingABedConfirmsConnectsAndCloses() {
        mBed.advertise(OTHER_BED, "XSKJ-002");
        MainActivity main = launch(MainActivity.class, null);
        ConnectDeviceActivity activity = openDeviceList(main);
        // Clicking a device only opens a confirm dialog; the connection starts from its sure
        // button.
        click(row(activity, R.id.recyclerView_other, 0));
        Dialog confirm = dialog();
        assertEquals("设备\nXSKJ-002", text(confirm.findViewById(R.id.message)));
        assertEquals("连接设备", text(confirm.findViewById(R.id.sure)));

        confirm.findViewById(R.id.sure).performClick();
        ProgressDialog waiting = (ProgressDialog) dialog();
        assertTrue(waiting.isShowing());
        assertEquals("设备连接中...", shadowOf(waiting).getMessage().toString());
        // Once idle lets the connection finish, the progress dialog closes. The screen still waits
        // another 500 ms before it finishes.
        idle();
        assertFalse(waiting.isShowing());
        assertFalse(activity.isFinishing());
        pass(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        // After the list closes, the main screen shows the chosen bed's name.
        assertEquals("正在连接：XSKJ-002", text(main.findViewById(R.id.tv_connect_tip)));
    }

    @Test
    public void refusesOtherNamesTheConnectedBedAndBluetoothOff() {
        mBed.advertise("00:11:22:33:44:03", "Speaker");
        MainActivity main = launchConnected();
        ConnectDeviceActivity activity = openDeviceList(main);
        // A name without the XSKJ prefix is refused with a toast.
        click(row(activity, R.id.recyclerView_other, 0));
        assertEquals("非XSKJ开头的相关设备，无法连接", toast());
        // The history row of the bed that is already connected only gives a toast.
        click(row(activity, R.id.recyclerView_my, 0));
        assertEquals("已连接此设备", toast());

        // With Bluetooth turned off, the same click a second later asks to turn it on and opens
        // the system Bluetooth settings.
        BluetoothAdapter.getDefaultAdapter().disable();
        pass(Duration.ofSeconds(1));
        click(row(activity, R.id.recyclerView_my, 0));
        assertEquals("请打开蓝牙", toast());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void failedOrLostConnectionClosesWithAHint() {
        mBed.advertise(OTHER_BED, "XSKJ-002");
        // mBed.refuse makes the connection to OTHER_BED fail, so confirming it shows the failure
        // toast and closes the list.
        mBed.refuse(OTHER_BED);
        ConnectDeviceActivity activity = openDeviceList(launch(MainActivity.class, null));
        click(row(activity, R.id.recyclerView_other, 0));
        click(dialog().findViewById(R.id.sure));
        assertEquals("蓝牙连接失败,请尝试再次连接", toast());
        assertTrue(activity.isFinishing());

        // A second main screen, connected to BED, covers the lost-link case within the same test.
        MainActivity main = launchConnected();
        // Dropping BED first lets its history row reconnect through the confirm dialog rather than
        // giving the already-connected toast.
        mBed.drop(BED);
        activity = openDeviceList(main);
        click(row(activity, R.id.recyclerView_my, 0));
        click(dialog().findViewById(R.id.sure));
        // Dropping the link again right after the new connection gives the abnormal-disconnect
        // toast and closes the list.
        mBed.drop(BED);
        idle();
        assertEquals("蓝牙异常断开，请重新连接设备！", toast());
        assertTrue(activity.isFinishing());
    }
}
