package com.bradavan.smartpillow.media;

import android.content.Context;
import android.os.Handler;

/**
 * Ticker for the play position: while started, sends the message "what" to the handler every
 * 500 ms, on the handler's own thread.
 */
public class PlayerTimer {

    private static final long PERIOD = 500;

    private Handler mHandler;
    private int mWhat;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(mWhat);
            mHandler.postDelayed(this, PERIOD);
        }
    };

    /** The context is not needed by the ticker itself. */
    public PlayerTimer(Context context) {
    }

    public void setHandler(Handler handler, int what) {
        mHandler = handler;
        mWhat = what;
    }

    /** Starts ticking at once; a timer already running is restarted rather than doubled. */
    public void startTimer() {
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }
}
