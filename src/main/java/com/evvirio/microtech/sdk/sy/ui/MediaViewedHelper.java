/*
 * Stores a viewed flag for each cross-promotion id in the shared preferences file under sy_viewed_
 * plus the id. The setter takes an int and the getter a String, so they meet on the same key only
 * when the String is the int's decimal form, e.g. 7 and "7" both give sy_viewed_7.
 */
package com.evvirio.microtech.sdk.sy.ui;

import android.content.Context;

/**
 * Remembers which cross-promotion items were seen, by id.
 */
public class MediaViewedHelper {

    private static final String KEY_PREFIX = "sy_viewed_";

    /**
     * 1 once setMediaViewed stored the id, else 0.
     */
    public static int getMediaViewed(String id, Context ctx) {
        return ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).getInt(KEY_PREFIX + id, 0);
    }

    public static void setMediaViewed(int id, Context ctx) {
        ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putInt(KEY_PREFIX + id, 1).apply();
    }
}
