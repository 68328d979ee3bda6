/*
 * Stores the downloaded syndicate payload as one JSON string in private shared preferences and
 * reads it back for two consumers: a check for unseen new items and the menu screen. Until
 * onDownloadData has run, reads get a default that parses to an empty syndicate. So hasNewContent
 * returns false and the menu shows empty lists. Each read parses the stored string again with Gson
 * and fills null fields with empty values, so callers can walk apps and news without null checks.
 */
package com.evvirio.microtech.sdk.sy;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvirio.microtech.sdk.sy.storage.SyApp;
import com.evvirio.microtech.sdk.sy.storage.SyNews;
import com.evvirio.microtech.sdk.sy.storage.Syndicate;
import com.evvirio.microtech.sdk.sy.ui.MediaViewedHelper;
import com.evvirio.microtech.sdk.sy.ui.SyndicateMainMenuFragment;
import com.evvirio.microtech.sdk.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class SyndicateWrapper {

    /**
     * Preference key for the whole payload; saveJson and loadJson also share the preferences file
     * name, so both values must change together in both methods.
     */
    private static final String KEY_JSON_SY = "js_r32se44";


    public static void onDownloadData(JSONObject data, Context ctx) {
        saveJson(data, ctx);
    }

    private static void saveJson(JSONObject data, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a later loadJson in the same process sees the new payload; any earlier payload is
        // replaced whole.
        prefs.edit().putString(KEY_JSON_SY, data.toString()).apply();
    }

    private static String loadJson(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
        // The default has empty about, news and apps, so parsing it never produces null arrays
        // even before any download.
        return prefs.getString(KEY_JSON_SY, "{\"about\":\"\",\"news\":[],\"apps\":[]}");
    }

    /**
     * Counts entries that are flagged is_new == 1 and for which MediaViewedHelper returns 0 for
     * the id as a string. Example: two apps flagged new, one already recorded as viewed, and no
     * flagged news give a count of 1, so the result is true.
     */
    public static boolean hasNewContent(Context ctx) {
        String json = SyndicateWrapper.loadJson(ctx);
        Syndicate sy = getLoadSyndicateFromJsonString(json);
        int no = 0;
        for (SyApp v : sy.apps) {
            int res = MediaViewedHelper.getMediaViewed(v.id + "", ctx);
            if (res == 0 && v.is_new == 1) {
                no++;
            }
        }
        for (SyNews v : sy.news) {
            int res = MediaViewedHelper.getMediaViewed(v.id + "", ctx);
            if (res == 0 && v.is_new == 1) {
                no++;
            }
        }
        return no > 0;
    }

    /**
     * Gson leaves fields missing from the JSON as null, so each is replaced by an empty value
     * here. This is what lets every caller iterate apps and news directly.
     */
    private static Syndicate getLoadSyndicateFromJsonString(String json) {
        Gson gson = new GsonBuilder().create();
        Syndicate sy = gson.fromJson(json, Syndicate.class);
        if (sy.about == null) {
            sy.about = "";
        }
        if (sy.apps == null) {
            sy.apps = new SyApp[]{};
        }
        if (sy.news == null) {
            sy.news = new SyNews[]{};
        }
        return sy;
    }

    /**
     * Parses the stored payload, hands it to a new menu fragment and adds that fragment into the
     * container whose id is layout. It goes on the back stack under SY_MAIN, so back removes it.
     * commitAllowingStateLoss lets the commit run even after the activity has saved its state, at
     * the cost of losing the transaction if the activity is then recreated.
     */
    public static void showSyndicate(int layout, BaseActivity activity) {
        String json = SyndicateWrapper.loadJson(activity);
        Syndicate sy = getLoadSyndicateFromJsonString(json);
        SyndicateMainMenuFragment fragment = new SyndicateMainMenuFragment();
        fragment.sy = sy;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(layout, fragment);
        transaction.addToBackStack("SY_MAIN");
        transaction.commitAllowingStateLoss();

    }

}
