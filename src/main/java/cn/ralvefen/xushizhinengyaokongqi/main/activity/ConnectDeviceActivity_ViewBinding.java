package cn.ralvefen.xushizhinengyaokongqi.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvefen.commonlibrary.ui.widget.EmptyView;
import cn.ralvefen.commonlibrary.ui.widget.TitleBar;
import cn.ralvefen.xushizhinengyaokongqi.R;

public class ConnectDeviceActivity_ViewBinding implements Unbinder {
  private ConnectDeviceActivity target;

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleBar.class);
    target.mEmptyViewMy = Utils.findRequiredViewAsType(source, R.id.emptyView_my, "field 'mEmptyViewMy'", TextView.class);
    target.mRecyclerViewMy = Utils.findRequiredViewAsType(source, R.id.recyclerView_my, "field 'mRecyclerViewMy'", RecyclerView.class);
    target.mEmptyViewOther = Utils.findRequiredViewAsType(source, R.id.emptyView_other, "field 'mEmptyViewOther'", EmptyView.class);
    target.mRecyclerViewOther = Utils.findRequiredViewAsType(source, R.id.recyclerView_other, "field 'mRecyclerViewOther'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectDeviceActivity target = this.target;
    // Unbinding is allowed once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mEmptyViewMy = null;
    target.mRecyclerViewMy = null;
    target.mEmptyViewOther = null;
    target.mRecyclerViewOther = null;
  }
}
