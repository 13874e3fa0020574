/*
 * Builds a horizontal title bar in code, with a back label and then the layout's android:text as
 * the title. leftExit makes the label finish the given activity.
 */
package cn.ralvefen.commonlibrary.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title bar: a back control on the left and the title that the layout gives as android:text.
 */
public class TitleBar extends LinearLayout {

    private final TextView mLeft;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = new TextView(context);
        mLeft.setText("返回");
        // These are raw pixels, not dp, so the tap area's size changes with screen density.
        mLeft.setPadding(32, 32, 32, 32);
        addView(mLeft);

        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView title = new TextView(context);
        // Index 0 is android.R.attr.text, the only attribute asked for. If the layout leaves it
        // out, the title is empty.
        title.setText(array.getText(0));
        title.setTextSize(18);
        array.recycle();
        addView(title);
    }

    /**
     * 左侧按钮关闭页面
     */
    public void leftExit(final Activity activity) {
        // Until leftExit is called, the back label does nothing.
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
