/*
 * Keeps a per-install user id and the user's settings in one private preferences file, which
 * GlobalSingleton and MediaViewedHelper also write under other keys. getSavedUserId creates the id
 * lazily, and the URL-formatted variant wraps it for query strings. getUserSettings reads back
 * JSON in the shape UserSettings.toJSON produces, and saveUserSettings stores such a string.
 */
package com.evvirio.microtech.sdk.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The user id and the user's settings, kept in the preferences file "brthrth".
 */
public class SharedPrefsHandler {

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_SETTINGS = "user_settings";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
    }

    /**
     * Made on the first call, then kept.
     */
    public static String getSavedUserId(Context ctx) {
        String id = prefs(ctx).getString(KEY_USER_ID, null);
        if (id == null) {
            // A random UUID string; apply() writes to disk in the background, but the in-memory
            // preferences already hold the id, so the next call returns the same one.
            id = UUID.randomUUID().toString();
            prefs(ctx).edit().putString(KEY_USER_ID, id).apply();
        }
        return id;
    }

    public static String getSavedUserIdGetTicketsUrlFormatted(Context ctx) {
        // Percent-encodes the id for a user_id query parameter; a UUID has only letters, digits
        // and hyphens, so the result equals the id.
        return URLEncoder.encode(getSavedUserId(ctx), StandardCharsets.UTF_8);
    }

    /**
     * A new UserSettings, with its defaults, until one is saved.
     */
    public static UserSettings getUserSettings(Context ctx) {
        String json = prefs(ctx).getString(KEY_USER_SETTINGS, null);
        if (json == null) {
            return new UserSettings();
        }
        // Gson builds the object through its no-argument constructor, so a field absent from the
        // stored JSON keeps its default, e.g. sort_option stays 1.
        return new Gson().fromJson(json, UserSettings.class);
    }

    public static void saveUserSettings(String json, Context ctx) {
        // The whole stored string is replaced as given; nothing here checks that it parses as
        // UserSettings.
        prefs(ctx).edit().putString(KEY_USER_SETTINGS, json).apply();
    }
}
