/*
 * Static app-wide state shared by the screens: BaseActivity.onCreate stores the activity here, and
 * code without its own Context uses it, as deleteTicketAsync does for its id lookup and request
 * queue. The string helpers read and write the same preferences file as SharedPrefsHandler, so
 * their keys must not clash with user_id, user_settings or the sy_viewed_ keys.
 */
package com.evvirio.microtech.sdk.singleton;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.ui.base.BaseActivity;
import com.evvirio.microtech.storage.RemoteLeague;
import com.evvirio.microtech.storage.RemoteTicket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide state: the running activity, the cached league list and the banner settings.
 */
public class GlobalSingleton {

    public static BaseActivity activity;
    /**
     * null until the leagues screen has downloaded them once.
     */
    public static ArrayList<RemoteLeague> leagues_remote;
    public static HashMap<Integer, Object> smartBannersMap = new HashMap<>();

    /**
     * Created eagerly; the instance adds only getActivity, because the rest of the state is
     * static.
     */
    private static final GlobalSingleton instance = new GlobalSingleton();

    public static GlobalSingleton getInstance() {
        return instance;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public static void setStringPersistant(String value, String key, Context ctx) {
        ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing was stored under the key.
     */
    public static String getStringPersistant(String key, Context ctx) {
        // Reads the same file that setStringPersistant writes, so a value set under a key comes
        // back under that exact key.
        return ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Removes the ticket from the user's saved tickets on the server; the answer is not awaited.
     */
    public static void deleteTicketAsync(RemoteTicket ticket) {
        // activity must already be set, because it is the Context for both the saved-id lookup and
        // the request queue.
        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=deleteTicket&user_id=" +
                SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(activity) + "&hash=" + ticket.hash;

        // A new request queue is built for each call; both listeners are empty, so the caller
        // learns of neither success nor failure.
        Volley.newRequestQueue(activity).add(new StringRequest(Request.Method.GET, url, response -> {
        }, error -> {
        }));
    }
}
