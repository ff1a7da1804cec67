/*
 * Forwards to Context.getSharedPreferences with the given name and mode, adding nothing of its
 * own.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/** Plain SharedPreferences: the app reads and writes these files from one process. */
public class MultiprocessSharedPreferences {
    public static SharedPreferences getInstance(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
