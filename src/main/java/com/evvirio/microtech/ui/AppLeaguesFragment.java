/*
 * Shows the list of leagues in a ListView, taking them from the process-wide
 * GlobalSingleton.leagues_remote cache when it is set and downloading them otherwise. A download
 * makes one Volley GET, reads the JSON "leagues" array with Gson into RemoteLeague objects, sorts
 * them, stores them in the cache and only then builds the adapter. A four-button bottom menu
 * replaces this fragment with others by tag, posting a top-icon visibility event first. Destroying
 * the fragment posts LeagueRefreshEvent on the default EventBus.
 */
package com.evvirio.microtech.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteLeague;
import com.evvirio.microtech.storage.events.LeagueRefreshEvent;
import com.evvirio.microtech.storage.events.onHideTopIconsEvent;
import com.evvirio.microtech.storage.events.onShowTopIconsEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLeaguesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_leagues, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache is null until a download parses and is reset to null after a JSON error, so
        // those cases download again; otherwise the cached list is shown with no network call.
        if (GlobalSingleton.leagues_remote == null) {
            startDownload();
        } else {
            initInterface();
        }


        // The menu is wired even while a download is pending, because its listeners do not use the
        // list.
        initBottomMenu();
    }

    private void initBottomMenu() {
        // btn_1 removes this fragment and shows the top icons again; btn_2 is this screen's own
        // tab, so it only hides them.
        rootView.findViewById(R.id.btn_1).setOnClickListener(v -> {
            EventBus.getDefault().post(new onShowTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
            // AppSettingsFragment reads both flags in onActivityCreated, so they must be set
            // before the fragment is added; here both the filters panel and its bottom bar are
            // shown.
            AppSettingsFragment frag = new AppSettingsFragment();
            frag.displayFilters = true;
            frag.displayBottomBar = true;
            addFragmentWithTag(frag, "F_SETTINGS", GlobalSingleton.activity);

        });

        rootView.findViewById(R.id.btn_4).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_LEAGUES");
            addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", GlobalSingleton.activity);
        });

        // The white background marks btn_2 as the current tab.
        rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private void startDownload() {
        showLoading();
        // A new queue is made for each download, and both the success and the error callback stop
        // it.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        // The saved user id is appended as the last query parameter.
        String url = "https://leagues.example/clients/apex/apps/microtech/appApi_client.php?app=GLOBAL2&fn=paramLeagues&daysAfter=183&daysBefore=183&order=true&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity());


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    // The queue served only this request.
                    queue.stop();
                    try {

                        JSONObject json = new JSONObject(response);
                        JSONArray arr = json.getJSONArray("leagues");

                        Gson gson = new GsonBuilder().create();

                        // The cache is replaced before parsing starts. If parsing stops early, it
                        // is set back to null, so the next opening downloads it again.
                        GlobalSingleton.leagues_remote = new ArrayList<>();

                        for (int i = 0; i < arr.length(); i++) {
                            // Each array element goes back to a string so Gson can map its JSON
                            // keys onto RemoteLeague fields.
                            RemoteLeague remoteLeague = gson.fromJson(arr.getJSONObject(i).toString(), RemoteLeague.class);
                            GlobalSingleton.leagues_remote.add(remoteLeague);
                        }

                        // Leagues are listed by country name
                        Collections.sort(GlobalSingleton.leagues_remote, (remoteLeague, t1) -> remoteLeague.country_name.compareToIgnoreCase(t1.country_name));

                    } catch (JSONException e) {
                        GlobalSingleton.leagues_remote = null;
                        hideLoading();
                        showToast("The leagues could not be loaded");
                        return;
                    }

                    // The adapter is built only after parsing and sorting have both finished.
                    initInterface();

                    hideLoading();
                }, error -> {
                    // A network error leaves the cache as it was, so a null cache stays null and
                    // the next opening retries.
                    queue.stop();
                    hideLoading();
                    showToast("The leagues could not be loaded");
                });

        queue.add(stringRequest);
    }

    private void initInterface() {
        ListView listView = rootView.findViewById(R.id.list);
        // Both callers reach this only when GlobalSingleton.leagues_remote is non-null.
        RemoteLeagueAdapter adapter = new RemoteLeagueAdapter(getBaseActivity(), 0, 0, GlobalSingleton.leagues_remote);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy, on every destroy, whether or not a download took place.
        EventBus.getDefault().post(new LeagueRefreshEvent());
        super.onDestroy();
    }
}
