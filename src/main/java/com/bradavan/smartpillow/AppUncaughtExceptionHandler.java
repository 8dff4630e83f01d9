package com.bradavan.smartpillow;

import android.util.Log;

import com.bradavan.smartpillow.utils.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide crash handler: logs the crash, writes it to a file under /Shwite/crash on external
 * storage, then hands it to the handler that was the default before this one, so the usual crash
 * behaviour is kept.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = AppUncaughtExceptionHandler.class.getSimpleName();

    private static AppUncaughtExceptionHandler sInstance;

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppUncaughtExceptionHandler() {
        // Read when the singleton is built, which is before it is installed.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized AppUncaughtExceptionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AppUncaughtExceptionHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        saveCrash(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // What the thread group does when no default handler is set.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void saveCrash(Thread thread, Throwable ex) {
        try {
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            File file = new File(FileUtil.createFileDir("/Shwite/crash"), "crash_" + time + ".txt");
            PrintWriter writer = new PrintWriter(new FileWriter(file));
            try {
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Could not write the crash file", e);
        }
    }
}
