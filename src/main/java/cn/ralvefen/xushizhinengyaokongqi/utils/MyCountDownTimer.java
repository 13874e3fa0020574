/*
 * Countdown that starts as soon as it is built. Each second it writes the remaining whole seconds
 * into a TextView, and it hands every tick and the end to subclass hooks.
 */
package cn.ralvefen.xushizhinengyaokongqi.utils;

import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.TextView;

public abstract class MyCountDownTimer extends CountDownTimer {

    private TextView mTextView;

    public MyCountDownTimer(TextView textView, int CountdownTime){
        // CountdownTime is in seconds; one tick per second.
        super(CountdownTime * 1000, 1000);
        mTextView = textView;
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder: 2500 ms left shows as 2.
        mTextView.setText(String.valueOf(millisUntilFinished / 1000));
        mTextView.setGravity(Gravity.CENTER);
        onTick();
    }

    @Override
    public void onFinish() {
        mTextView.setGravity(Gravity.CENTER);
        Finish();
    }

    abstract void onTick();

    abstract void Finish();

}
