/*
 * Hosts the app's start screen. On creation it registers with the event bus, wires the settings
 * and "More apps" buttons, starts Volley downloads for the nomenclature and the cross-promotion
 * data, and requests today's games. When the games answer arrives, showGames groups the games by
 * league into a new MainGamesFragment added under the tag F_GAMES; a GamesDateChagedEvent repeats
 * that download for another date. The "More apps" badge is recomputed after every back-stack
 * change and after the syndicate data is handed over. The bus registration made in onCreate is
 * undone in onDestroy, so the two must stay paired.
 */
package com.evvirio.microtech.ui;

import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.sdk.sy.SyndicateWrapper;
import com.evvirio.microtech.sdk.ui.base.BaseActivity;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.ShortLeague;
import com.evvirio.microtech.storage.events.GamesDateChagedEvent;
import com.evvirio.microtech.storage.events.onShowTopIconsEvent;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The start: today's games in a MainGamesFragment, the nomenclature and the cross-promotion data
 * downloaded, and a bar with the settings and "More apps".
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration is what lets onMessageEvent receive GamesDateChagedEvent; onDestroy undoes
        // it so a destroyed activity receives no events.
        EventBus.getDefault().register(this);

        // Settings go over the container and onto the back stack, so Back removes them and the
        // back-stack listener below runs; commitAllowingStateLoss lets the click commit even after
        // state has been saved.
        findViewById(R.id.btn_settings).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new AppSettingsFragment(), "F_SETTINGS")
                .addToBackStack("F_SETTINGS")
                .commitAllowingStateLoss());
        // The syndicate screen is shown in the same container the other screens use.
        findViewById(R.id.btn_more_apps).setOnClickListener(v -> SyndicateWrapper.showSyndicate(R.id.container, this));
        // Items seen in the menu clear the badge once the menu is closed; with the back stack empty
        // the games screen is on top again, so its top icons show as the Games tab shows them.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            refreshMoreAppsBadge();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                EventBus.getDefault().post(new onShowTopIconsEvent());
            }
        });
        // Sets the badge once at start from the syndicate data already held, before the download
        // below may change it.
        refreshMoreAppsBadge();

        // One queue serves both startup downloads; a failed response does nothing in either.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(new JsonObjectRequest("https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=getNomenclator", null,
                response -> NomenclatorHandler.saveNomenclatoare(response, this), error -> {
        }));
        queue.add(new JsonObjectRequest("https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=getSyndicate", null,
                response -> {
                    // The badge is refreshed only after the data is handed over, so it reflects
                    // this download.
                    SyndicateWrapper.onDownloadData(response, this);
                    refreshMoreAppsBadge();
                }, error -> {
        }));

        // Today's date as yyyy-MM-dd, e.g. 2030-05-02, is the date parameter of the games request.
        downloadGames(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * The marker shows only while SyndicateWrapper reports new content; GONE also frees its layout
     * space.
     */
    private void refreshMoreAppsBadge() {
        findViewById(R.id.img_more_apps_new).setVisibility(SyndicateWrapper.hasNewContent(this) ? View.VISIBLE : View.GONE);
    }

    /**
     * MAIN delivery keeps the call on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent event) {
        downloadGames(event.date);
    }

    /**
     * Each call builds its own request queue and, on success, adds a new games fragment; a failed
     * request leaves the screen as it was.
     */
    private void downloadGames(String date) {
        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=getGames&date=" + date;

        Volley.newRequestQueue(this).add(new JsonObjectRequest(url, null, response -> {
            // Gson turns the "games" array into RemoteGame objects; the copy into an ArrayList is
            // needed because Arrays.asList returns a fixed-size list.
            RemoteGame[] games = new Gson().fromJson(response.optJSONArray("games").toString(), RemoteGame[].class);
            showGames(date, new ArrayList<>(Arrays.asList(games)));
        }, error -> {
        }));
    }

    /**
     * Groups the games by league, in the order the server sends them, each league folded as saved.
     */
    private void showGames(String date, ArrayList<RemoteGame> all_games) {
        // Folded state comes from the saved settings, so a league the user folded stays folded on
        // every load.
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(this);
        MainGamesFragment f = new MainGamesFragment();
        f.date = date;
        f.all_games = all_games;
        f.leagues = new ArrayList<>();
        // LinkedHashMap keeps the league lists in first-seen order, the same order as f.leagues.
        f.games = new LinkedHashMap<>();

        // One pass: a league's first game creates its ShortLeague and list, later games join that
        // list. E.g. league ids 7, 3, 7 give leagues [7, 3] and lists {7: [g1, g3], 3: [g2]}.
        for (RemoteGame game : all_games) {
            ArrayList<RemoteGame> league_games = f.games.get(game.league_id);
            if (league_games == null) {
                ShortLeague league = new ShortLeague();
                league.id = game.league_id;
                league.name = game.league_name;
                league.country = game.country_name;
                league.collapsed = userSettings.collapsed_leagues.contains(game.league_id);
                f.leagues.add(league);

                league_games = new ArrayList<>();
                f.games.put(game.league_id, league_games);
            }
            league_games.add(game);
        }

        // The fragment is added rather than replaced and kept off the back stack, so Back does not
        // remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, f, "F_GAMES").commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further date events reaching this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
