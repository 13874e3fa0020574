/*
 * Base for the app's fragments, extending the common library's fragment base; its onViewCreated
 * only calls the parent's version.
 */
package cn.ralvefen.xushizhinengyaokongqi.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.ralvefen.commonlibrary.ui.base.BaseCommonFragment;

/**
 * Base for the app's fragments.
 */
public abstract class BaseFragment extends BaseCommonFragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
