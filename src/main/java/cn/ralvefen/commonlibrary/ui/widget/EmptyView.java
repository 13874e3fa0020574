package cn.ralvefen.commonlibrary.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * What a list shows while it has no rows.
 */
public class EmptyView extends TextView {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("暂无设备");
    }
}
