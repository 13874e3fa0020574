/*
 * Reusable confirmation dialog that shows a message with cancel and confirm buttons, built from
 * one layout and style. Subclasses supply the text and the confirm action. The constructor wires
 * the views at once.
 */
package cn.ralvefen.xushizhinengyaokongqi.publicview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.ralvefen.xushizhinengyaokongqi.R;

public abstract class PublicDialog extends Dialog {

    private TextView mMessage;
    private TextView mCancel;
    private TextView mSure;

    public PublicDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_public);


        initView();
    }

    /**
     * setMessage() is called here, from inside the superclass constructor, so an override must not
     * read the subclass's own instance fields, which are still unassigned at that point.
     */
    private void initView(){
        mMessage = findViewById(R.id.message);
        mCancel = findViewById(R.id.cancel);
        mSure = findViewById(R.id.sure);
        mMessage.setText(setMessage());
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSure();
                dismiss();
            }
        });
    }

    protected abstract String setMessage();

    protected abstract void setSure();
}
