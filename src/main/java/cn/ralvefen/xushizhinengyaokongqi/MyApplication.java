/*
 * Starts the preference and resource helpers and BleManager once per process, before any screen,
 * so their static accessors work everywhere.
 */
package cn.ralvefen.xushizhinengyaokongqi;

import android.app.Application;

import cn.ralvefen.commonlibrary.utils.PrefUtil;
import cn.ralvefen.commonlibrary.utils.ResUtil;

import com.clj.fastble.BleManager;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtil.init(this);
        ResUtil.init(this);
        BleManager.getInstance().init(this);
    }
}
