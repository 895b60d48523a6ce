/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves: only the
 * members this app calls. Instead of sending reports, it writes logged messages to the Android
 * log, keeps the last of them, and on an uncaught exception writes them with the stack trace to
 * the log before the previous handler runs.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static final int MAX_LINES = 64;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        synchronized (lines) {
            if (lines.size() == MAX_LINES) lines.removeFirst();
            lines.addLast(tag + ": " + msg);
        }
    }

    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                synchronized (lines) {
                    for (String line : lines) Log.e(TAG, line);
                }
                Log.e(TAG, "Crash in thread " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
