/*
 * Shows a bottom dialog with two 0–9 wheels that together pick a two-digit value. The constructor
 * inflates the layout, binds views through ButterKnife and fills both wheels. It then splits the
 * starting value into tens and units to preselect them. On submit, the two digits are joined back
 * into one number and passed to the listener.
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
import cn.ralvefen.xushizhinengyaokongqi.R;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class TemperatureSelectedDialog extends Dialog {
    private final Context mContext;
    @BindView(R.id.wheel_picker_max)
    WheelPicker mWheelPickerMax;
    @BindView(R.id.wheel_picker_min)
    WheelPicker mWheelPickerMin;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    private List<Integer> mTemperatureRangeList;
    private OnClickListener mOnClickListener;

    public TemperatureSelectedDialog(@NonNull Context context) {
        this(context, 0);
    }

    public TemperatureSelectedDialog(@NonNull Context context, int temp) {
        super(context, R.style.CommonDialogStyle);
        mContext = context;
        setContentView(R.layout.dialog_range_selected);

        DialogUtil.adjustDialogLayout(this, true, false);
        DialogUtil.setGravity(this, Gravity.BOTTOM);

        // Binding must come after setContentView, and setTemperatureRange must come after binding,
        // because it uses the wheel fields that binding fills.
        ButterKnife.bind(this);
        mTemperatureRangeList = new ArrayList<>();

        setTemperatureRange(temp);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                this.dismiss();
                break;
            case R.id.tv_submit:
                dismiss();
                // The dialog closes before the value is reported. Without a listener, submit only
                // closes it.
                if (mOnClickListener != null && mTemperatureRangeList.size() != 0) {
                    int max = mTemperatureRangeList.get(mWheelPickerMax.getCurrentItemPosition());
                    int min = mTemperatureRangeList.get(mWheelPickerMin.getCurrentItemPosition());
                    // Joins the digits back into one number: wheels on 2 and 6 give 2 * 10 + 6 =
                    // 26.
                    int temp = max * 10 + min;
                    mOnClickListener.onClickSubmit(temp);
                }
                break;
        }
    }

    /**
     * 设置温度范围
     *
     */
    private void setTemperatureRange(int temp) {
        for (int i = 0; i <= 9; i++) {
            mTemperatureRangeList.add(i);
        }

        // The digits double as wheel positions, because the list at position i holds i. A start of
        // 26 selects 2 on the tens wheel and 6 on the units wheel. A value above 99 gives a tens
        // digit that has no entry in the list.
        int max = temp / 10;
        int min = temp % 10;
        mWheelPickerMax.setData(mTemperatureRangeList);
        mWheelPickerMax.setSelectedItemPosition(max);

        mWheelPickerMin.setData(mTemperatureRangeList);
        mWheelPickerMin.setSelectedItemPosition(min);
    }

    public void setOnClickListener(OnClickListener onClickListener) {this.mOnClickListener = onClickListener; }

    public interface OnClickListener {
        void onClickSubmit(int value);
    }
}
