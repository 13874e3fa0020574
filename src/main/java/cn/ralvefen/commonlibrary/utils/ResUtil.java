package cn.ralvefen.commonlibrary.utils;

import android.content.Context;

/**
 * Resources through the application context; init() is called once by the Application.
 */
public class ResUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }
}
