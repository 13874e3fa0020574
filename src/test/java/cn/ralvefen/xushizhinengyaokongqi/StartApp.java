package cn.ralvefen.xushizhinengyaokongqi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvefen.xushizhinengyaokongqi.main.activity.MainActivity;
import standin.Bed;

/**
 * The start (README): the host's part only. Bluetooth on, the stand-in bed advertising, MainActivity
 * launched as the launcher does, and what the screen shows printed. It asserts nothing: not a test,
 * and the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BluetoothAdapter.getDefaultAdapter().enable();
        Bed bed = new Bed();
        bed.advertise("00:11:22:33:44:01", "XSKJ-001");
        bed.advertise("00:11:22:33:44:02", "XSKJ-002");
        bed.advertise("00:11:22:33:44:03", "Speaker");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        System.out.println("== the open prompt");
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
