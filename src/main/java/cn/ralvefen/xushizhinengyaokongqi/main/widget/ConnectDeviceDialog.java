/*
 * Shows a dialog with a message, a cancel button and a confirm button, and reports each press to
 * one optional listener. The constructor inflates the layout and looks up the views, so setUi and
 * the listener setter can be called at any time after construction.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.ralvefen.xushizhinengyaokongqi.R;

public class ConnectDeviceDialog extends Dialog {

    private TextView mCancel;
    private TextView mSure;
    private OnClickSureListener mListener;
    private TextView mMessage;

    public ConnectDeviceDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);

        setContentView(R.layout.dialog_connect_device);
        initView();

    }

    private void initView() {
        mMessage = findViewById(R.id.message);
        mCancel = findViewById(R.id.cancel);
        mSure = findViewById(R.id.sure);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog itself first and only then tells the listener.
                dismiss();

                if (mListener != null) {
                    mListener.onClickCancel();
                }
            }
        });

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike cancel, confirm does not dismiss, so the dialog stays open until the
                // listener or the user closes it.
                if (mListener != null) {
                    mListener.onClickSure();
                }
            }
        });
    }

    public void setOnClickSureListener(OnClickSureListener listener) {
        this.mListener = listener;
    }

    /**
     * title becomes the message text and confirm becomes the label of the confirm button.
     */
    public void setUi(String title, String confirm) {
        mMessage.setText(title);
        mSure.setText(confirm);
    }

    public interface OnClickSureListener {
        void onClickSure();

        void onClickCancel();
    }
}
