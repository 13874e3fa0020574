/*
 * Sets up each screen in a fixed order: the beforeSetContentView hook, then the layout from
 * getLayoutID, then ButterKnife binding to the inflated views. One waiting dialog at a time is
 * kept in mWaitingDialog. onDestroy dismisses that dialog and unbinds the views before the
 * platform teardown.
 */
package cn.ralvefen.commonlibrary.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.ralvefen.commonlibrary.utils.ToastUtil;

/**
 * Sets the subclass's layout, binds its views and offers the waiting dialog and toasts.
 */
public abstract class BaseCommonActivity extends Activity {

    private Unbinder mUnbinder;
    private ProgressDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before the layout is set, which is where window changes such as
        // setTranslucentStatus belong.
        beforeSetContentView();
        setContentView(getLayoutID());
        // Bound fields are ready as soon as a subclass's super.onCreate returns.
        mUnbinder = ButterKnife.bind(this);
    }

    protected abstract int getLayoutID();

    protected void beforeSetContentView() {
    }

    /**
     * 透明状态栏
     */
    protected void setTranslucentStatus() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void showWaitingDialog(String message, boolean cancelable) {
        // Closing the earlier dialog first keeps only one on screen and keeps the field pointing
        // at it.
        dismissWaitingDialog();
        mWaitingDialog = ProgressDialog.show(this, null, message, true, cancelable);
    }

    public void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    public void showOneToast(String message) {
        ToastUtil.showOne(this, message);
    }

    public void showToast(String message) {
        // Unlike showOneToast, these toasts queue up instead of replacing one another.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        dismissWaitingDialog();
        mUnbinder.unbind();
        super.onDestroy();
    }
}
