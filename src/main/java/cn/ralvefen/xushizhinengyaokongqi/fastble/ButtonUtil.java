package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.os.SystemClock;

public class ButtonUtil {

    private static final long DIFF = 500;
    private static long sLastClickTime;
    private static int sLastViewId;

    /**
     * A second click on the same view within DIFF ms is a fast double click.
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = SystemClock.elapsedRealtime();
        boolean isFast = viewId == sLastViewId && time - sLastClickTime < DIFF;
        sLastClickTime = time;
        sLastViewId = viewId;
        return isFast;
    }
}
