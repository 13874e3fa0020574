/*
 * Turns press and release on eight arrow images into start and stop calls on a single listener.
 * Each image gets its own touch handler. A press clears the image's selected state and calls
 * touchDown with a movement code from MainActivity, and a release calls touchUp. Each HeaderFooter
 * pair clears both of its images and shares one code, so the eight images produce six codes. The
 * listener is stored separately and read at event time, so it may be set or swapped after
 * construction; until then, touches are consumed and ignored. getLevelInt is a separate lookup
 * that uses no state.
 */
package cn.ralvefen.xushizhinengyaokongqi.main.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.ralvefen.xushizhinengyaokongqi.main.activity.MainActivity;

/**
 * Wires press and release of eight images to one TouchViewListener, with each press reporting the
 * WHAT_ code of its movement.
 */
public class OtherHelper {
    /**
     * Read on every touch event rather than captured by the handlers, so a listener set after
     * construction still receives events. While it is null, presses and releases are swallowed
     * silently.
     */
    private TouchViewListener mListener;

    public OtherHelper(ImageView mIvHeaderUp, ImageView mIvHeaderDown,
                       ImageView mIvHeaderFooterUp1, ImageView mIvHeaderFooterUp2,
                       ImageView mIvHeaderFooterDown1, ImageView mIvHeaderFooterDown2,
                       ImageView mIvFooterUp, ImageView mIvFooterDown) {

        // Handlers are attached in the constructor, so all eight images must be non-null views
        // when this helper is created.
        mIvHeaderUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press clears the selected state, and nothing in this class sets it
                        // back to true.
                        mIvHeaderUp.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_UP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            // Release always sends the same stop call whichever image was pressed.
                            // The listener must keep the code from touchDown if it needs to know
                            // what stopped.
                            mListener.touchUp(true);
                        }
                        break;
                }
                // Returning true consumes the gesture from ACTION_DOWN onward. That is what lets
                // this handler receive the later ACTION_UP; returning false on ACTION_DOWN would
                // stop further events for this view.
                return true;
            }
        });

        mIvHeaderDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same pattern as the header-up image, with WHAT_HEADER_DOWN as the code.
                        mIvHeaderDown.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_DOWN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        mIvHeaderFooterUp1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Either image of the pair clears both and sends the same code, so the
                        // two act as one control.
                        mIvHeaderFooterUp1.setSelected(false);
                        mIvHeaderFooterUp2.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_FOOTER_UP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        // Mirrors the handler above, so pressing either image of the up pair gives the same
        // result.
        mIvHeaderFooterUp2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIvHeaderFooterUp1.setSelected(false);
                        mIvHeaderFooterUp2.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_FOOTER_UP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        mIvHeaderFooterDown1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same pairing for the down images.
                        mIvHeaderFooterDown1.setSelected(false);
                        mIvHeaderFooterDown2.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_FOOTER_DOWN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        // Mirrors the down-pair handler above.
        mIvHeaderFooterDown2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIvHeaderFooterDown1.setSelected(false);
                        mIvHeaderFooterDown2.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_HEADER_FOOTER_DOWN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        // The footer images stand alone like the header ones, each with its own code.
        mIvFooterUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIvFooterUp.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_FOOTER_UP);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });
        mIvFooterDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIvFooterDown.setSelected(false);
                        if (mListener != null) {
                            mListener.touchDown(false, MainActivity.WHAT_FOOTER_DOWN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mListener != null) {
                            mListener.touchUp(true);
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * May be called at any time, including with null to stop forwarding. Every handler picks up
     * the new value on its next event.
     */
    public void setTouchViewListener(TouchViewListener listener) {
        this.mListener = listener;
    }

    public interface TouchViewListener {
        /**
         * This class always passes false for isPause, and one of MainActivity's WHAT_ codes.
         */
        void touchDown(boolean isPause, int orderCode);

        /**
         * This class always passes true for isPause.
         */
        void touchUp(boolean isPause);
    }

    /**
     * Maps a level from 1 to 6 to a value rising from 25 to 255; for example, level 4 returns 173.
     * Any other level, such as 0 or 7, falls to the default and returns 25, the same as level 1.
     */
    public int getLevelInt(int shakeLevel) {
        int levelData = 25;
        switch (shakeLevel) {
            case 1:
                levelData = 25;
                break;
            case 2:
                levelData = 86;
                break;
            case 3:
                levelData = 130;
                break;
            case 4:
                levelData = 173;
                break;
            case 5:
                levelData = 216;
                break;
            case 6:
                levelData = 255;
                break;
            default:
                break;
        }
        return levelData;
    }


}
