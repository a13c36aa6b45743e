/*
 * Logs a thread's uncaught exception with the thread name and package name, then forwards it to
 * the handler that was installed before, so the process still ends the usual way.
 */
package com.valtelin.jp.gum.common.Handler;

import android.content.Context;
import android.util.Log;

import com.valtelin.jp.gum.common.Utils.L;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default when this one
 * was created, so the app still stops as usual.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashExceptionHandler(Context context) {
        mContext = context;
        // Read once here, before this object can be set as the default, so it holds the handler
        // that was in place earlier.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        L.e("crash in " + thread.getName() + " (" + mContext.getPackageName() + ")\n"
                + Log.getStackTraceString(throwable));
        // With no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
