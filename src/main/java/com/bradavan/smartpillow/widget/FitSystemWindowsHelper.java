/*
 * Process-wide registry that remembers the latest status bar height and passes it on to registered
 * listeners. onUpdateTitleBarEmptyView stores the height on every API level but notifies listeners
 * only from KitKat on. getEmptyViewHeight returns the stored value, or 0 before any update.
 */
package com.bradavan.smartpillow.widget;

import android.os.Build;

import java.util.concurrent.CopyOnWriteArrayList;

public class FitSystemWindowsHelper
{
    private static FitSystemWindowsHelper mInstance = null;
    public interface OnSystemWindowsListener {
        public void onUpdateTitleBarEmptyView(int statusBarHeight);
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified, without a
     * ConcurrentModificationException; the loop walks a snapshot.
     */
    private CopyOnWriteArrayList<OnSystemWindowsListener> mListeners = null;
    private int mEmptyViewHeight = 0;

    private FitSystemWindowsHelper() {
        mListeners = new CopyOnWriteArrayList<>();
    }

    public static FitSystemWindowsHelper getInstance() {
        if (mInstance == null) {
            synchronized (FitSystemWindowsHelper.class) {
                if (mInstance == null) {
                    mInstance = new FitSystemWindowsHelper();
                }
            }
        }
        return mInstance;
    }

    public int getEmptyViewHeight() {
        return mEmptyViewHeight;
    }

    public void addListener(OnSystemWindowsListener onSystemWindowsListener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per update.
        if ((onSystemWindowsListener != null) && !mListeners.contains(onSystemWindowsListener)) {
            mListeners.add(onSystemWindowsListener);
        }
    }

    public void removeListener(OnSystemWindowsListener onSystemWindowsListener) {
        if ((onSystemWindowsListener != null) && mListeners.contains(onSystemWindowsListener)) {
            mListeners.remove(onSystemWindowsListener);
        }
    }

    public void onUpdateTitleBarEmptyView(int statusBarHeight) {
        mEmptyViewHeight = statusBarHeight;
        // Below KitKat the height is still stored for getEmptyViewHeight, but no listener is
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (OnSystemWindowsListener onSystemWindowsListener : mListeners) {
                onSystemWindowsListener.onUpdateTitleBarEmptyView(statusBarHeight);
            }
        }
    }
}
