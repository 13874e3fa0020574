package cn.ralvefen.xushizhinengyaokongqi.fastble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }

    /**
     * A main-thread Handler that hands each message to its listener, held weakly so that a
     * finished activity is not kept.
     */
    public static class HandlerHolder extends Handler {

        private final WeakReference<OnReceiveMessageListener> mListenerWeakReference;

        public HandlerHolder(OnReceiveMessageListener listener) {
            super(Looper.getMainLooper());
            mListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnReceiveMessageListener listener = mListenerWeakReference.get();
            if (listener != null) {
                listener.handlerMessage(msg);
            }
        }
    }
}
