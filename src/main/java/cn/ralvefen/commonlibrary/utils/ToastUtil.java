package cn.ralvefen.commonlibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast sToast;

    /**
     * One toast at a time: a new one replaces the one showing.
     */
    public static void showOne(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
