/*
 * Base for the app's activities: before the content view is set, it runs the common base's setup,
 * applies a translucent status bar and locks the screen to portrait.
 */
package cn.ralvefen.xushizhinengyaokongqi.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.ralvefen.commonlibrary.ui.base.BaseCommonActivity;

public abstract class BaseActivity extends BaseCommonActivity {


    @Override
    protected void beforeSetContentView() {
        super.beforeSetContentView();
        setTranslucentStatus();
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
