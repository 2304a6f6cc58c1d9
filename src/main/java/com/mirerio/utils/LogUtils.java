/*
 * Static wrappers around android.util.Log that write only while IConents.isLog is true.
 */
package com.mirerio.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Recurses on the rest of the message, so n characters give ceil(n / 800) debug lines under
     * the same tag; a null msg throws on length().
     */
    public static void d_Long(String TAG, String msg) {
        if (IConents.isLog) {
            // Logged in pieces of 800 characters: a 2000-character message logs as 800, 800 and 400.
            if (msg.length() > 800) {
                Log.d(TAG, msg.substring(0, 800));
                d_Long(TAG, msg.substring(800, msg.length()));
            } else {
                Log.d(TAG, msg);
            }

        }
    }

    public static void d(String TAG, String msg) {
        if (IConents.isLog) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (IConents.isLog) {
            Log.v(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (IConents.isLog) {
            Log.e(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (IConents.isLog) {
            Log.w(TAG, msg);
        }
    }
}
