package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

/**
 * Checks at once that Bluetooth is on and the location permission that BLE scanning needs is
 * granted, asking for it when it is not.
 */
public class LocationManager {

    private static final int REQUEST_CODE_LOCATION = 10001;

    public LocationManager(Activity activity, LocationPermissionListener listener) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            listener.openBlueToothSetting();
        } else if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            listener.hasPermissions();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            listener.noPermissions();
        }
    }

    public interface LocationPermissionListener {
        void hasPermissions();

        void noPermissions();

        void openBlueToothSetting();
    }
}
