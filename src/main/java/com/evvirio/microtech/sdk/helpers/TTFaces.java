/*
 * Caches Typefaces by asset path in a static map, so each font file is read from the assets once
 * per process; later calls return the same instance whatever Context is passed.
 */
package com.evvirio.microtech.sdk.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each path loaded once.
 */
public class TTFaces {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getFont(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            cache.put(path, typeface);
        }
        return typeface;
    }
}
