/*
 * Shows a bottom dialog with one wheel whose values, title and unit come from the caller through
 * setTimeRange, and reports the chosen value on submit. The constructor only inflates the layout,
 * binds the views and stores the starting value. Until setTimeRange supplies data, the wheel stays
 * empty and submit reports nothing. Once data arrives, setTimeRange preselects a position derived
 * from that starting value.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvefen.commonlibrary.utils.DialogUtil;
import cn.ralvefen.commonlibrary.utils.ToastUtil;
import cn.ralvefen.xushizhinengyaokongqi.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectedDialog extends Dialog {
    private final Context mContext;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.wheel_picker_min)
    WheelPicker mWheelPickerMin;
    @BindView(R.id.tv_unit)
    TextView mTvUnit;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    private List<Integer> mTimeRangeList;
    private OnClickListener mOnClickListener;
    private int mHourOrMinute = 8;
    public TimeSelectedDialog(@NonNull Context context) {
        this(context, 0);
    }

    public TimeSelectedDialog(@NonNull Context context, int hourOrMinute) {
        super(context, R.style.CommonDialogStyle);
        mContext = context;
        setContentView(R.layout.dialog_time_selected);

        DialogUtil.adjustDialogLayout(this, true, false);
        DialogUtil.setGravity(this, Gravity.BOTTOM);

        ButterKnife.bind(this);

        mTimeRangeList = new ArrayList<>();
        // Kept until setTimeRange, which turns it into a wheel position.
        mHourOrMinute = hourOrMinute;
    }

    @OnClick({R.id.tv_cancel, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_submit:
                dismiss();
                if (mOnClickListener != null && mTimeRangeList.size() != 0) {
                    // Reports the list entry at the wheel position, not the position itself.
                    int min = mTimeRangeList.get(mWheelPickerMin.getCurrentItemPosition());
                    mOnClickListener.onClickSubmit(min);
                }
                break;
        }
    }

    /**
     * 设置时间范围
     *
     */
    public void setTimeRange(List<Integer> data, String title, String unit) {
        if (data == null) {
            // A null list leaves the wheel empty, so a later submit still reports nothing.
            ToastUtil.showOne(mContext, "请传入数据源");
            return;
        }

        mTvTitle.setText(title);
        mTvUnit.setText(unit);
        // addAll appends, so calling this twice puts both lists on the wheel, one after the other.
        mTimeRangeList.addAll(data);

        mWheelPickerMin.setData(mTimeRangeList);
        // For the 小时 unit, a starting value of 1 selects position 0, 3 selects position 2, and so
        // on. For any other unit, 15 selects position 0, 20 selects position 1 and every other
        // value selects position 2.
        if (unit.equals("小时"))
            mWheelPickerMin.setSelectedItemPosition(mHourOrMinute - 1);
        else
            mWheelPickerMin.setSelectedItemPosition(mHourOrMinute == 15 ? 0 : mHourOrMinute == 20 ? 1 : 2);
    }

    public void setOnClickListener(OnClickListener onClickListener) {this.mOnClickListener = onClickListener; }

    public interface OnClickListener {
        void onClickSubmit(int value);
    }
}
