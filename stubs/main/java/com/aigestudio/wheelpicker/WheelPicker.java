package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WheelPicker library (com.aigestudio.wheelpicker, served by no registry here): a
 * View that draws its items around the selected one, the selected one on a blue band, and moves the
 * selection item by item as it is dragged up or down.
 */
public class WheelPicker extends View {

    // items shown above and below the selected one
    private static final int SIDE_COUNT = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List mData = new ArrayList();
    private int mSelectedItemPosition;
    private float mLastY;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        mData = data;
        setSelectedItemPosition(mSelectedItemPosition);
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = Math.max(0, Math.min(position, mData.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mSelectedItemPosition;
    }

    private float getItemHeight() {
        return Math.max(1f, getHeight() / (2f * SIDE_COUNT + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        mPaint.setColor(Color.parseColor("#1E88E5"));
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
        for (int i = -SIDE_COUNT; i <= SIDE_COUNT; i++) {
            int position = mSelectedItemPosition + i;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.WHITE : Color.parseColor("#9E9E9E"));
            float baseline = centerY + i * itemHeight - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(mData.get(position)), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // dragging up by one item height selects the next item
            int steps = (int) ((mLastY - event.getY()) / getItemHeight());
            if (steps != 0) {
                setSelectedItemPosition(mSelectedItemPosition + steps);
                mLastY -= steps * getItemHeight();
            }
        }
        return true;
    }
}
