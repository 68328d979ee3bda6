/*
 * Shows the games for one day, either as one flat list of all_games or, when the saved sort_option
 * is 1, as leagues that expand into their games. The fields date, games, leagues and all_games are
 * filled in from outside before the view is built, and initInterface reads them once the activity
 * is created. initList builds the list again whenever an AppSettingsChangeEvent or
 * LeagueRefreshEvent arrives on the EventBus. Typed search text is debounced, then sets hidden
 * flags on leagues and games before the expandable adapter is notified. The bottom buttons and the
 * date picker post events or add other fragments, and the top-icon events show or hide the header.
 */
package com.evvirio.microtech.ui;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.sdk.helpers.AppUtils;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.ShortLeague;
import com.evvirio.microtech.storage.events.AppSettingsChangeEvent;
import com.evvirio.microtech.storage.events.GamesDateChagedEvent;
import com.evvirio.microtech.storage.events.LeagueRefreshEvent;
import com.evvirio.microtech.storage.events.onHideTopIconsEvent;
import com.evvirio.microtech.storage.events.onShowTopIconsEvent;
import com.evvirio.microtech.ui.account.content.VIPContentFragment;
import com.evvirio.microtech.ui.account.purchasing.BuyOptionsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainGamesFragment extends BaseFragment {

    ExpandableListView listView;
    ListView listView_all;
    GamesExpandableAdapter adapter;
    EditText edt_search;
    /**
     * Time in milliseconds of the previous text change, compared with the next one to decide
     * whether the pending search is dropped.
     */
    long last_keystroke = 0;

    /**
     * Holds the delayed search for the latest keystroke and is replaced on every text change.
     */
    Handler current_handler;

    /**
     * Selected day as yyyy-MM-dd. initDate shows it as it is, and showDatePicker parses it,
     * falling back to today when it is null.
     */
    public String date;
    /**
     * Games keyed by league id. perform_search and clear_search look up every league's id here, so
     * each league in leagues needs an entry.
     */
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<ShortLeague> leagues;
    public ArrayList<RemoteGame> all_games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This registration is paired with the unregister in onDestroyView, so events reach this
        // fragment only while its views exist.
        EventBus.getDefault().register(this);

        // A list handed in earlier is kept; an empty one is made only so the flat adapter is never
        // given null.
        if (all_games == null) {
            all_games = new ArrayList<>();
        }

        initInterface();

        // 0 gives btn_1, the games tab, the #ffffff highlight.
        initBottomMenu(0);
        initPurchaseOptions();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initPurchaseOptions() {
        rootView.findViewById(R.id.img_vip).setOnClickListener(view -> {
            addFragmentWithTag(new VIPContentFragment(), "vip_content", getBaseActivity());
        });

        rootView.findViewById(R.id.img_ads).setOnClickListener(view -> {
            addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity());
        });
    }

    /**
     * Looked up lazily by checkHeader, so both toggles share one lookup.
     */
    View header;

    private void checkHeader() {
        if (header == null) {
            header = rootView.findViewById(R.id.header);
        }
    }

    public void hideTopIconsMenu() {
        checkHeader();
        // INVISIBLE keeps the header's space in the layout, unlike GONE.
        header.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#f5f5f5"));
    }

    public void showTopIconsMenu() {
        checkHeader();
        header.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onHideTopIconsEvent event) {
        hideTopIconsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(onShowTopIconsEvent event) {
        showTopIconsMenu();
    }

    private void initBottomMenu(int selected) {

        rootView.findViewById(R.id.btn_1).setOnClickListener(view -> {
            // btn_1 only posts the show event; the subscriber above then restores the header and
            // the highlight.
            EventBus.getDefault().post(new onShowTopIconsEvent());
        });

        rootView.findViewById(R.id.btn_2).setOnClickListener(view -> {
            // Each of the other tabs hides the header first and then adds its fragment on top.
            EventBus.getDefault().post(new onHideTopIconsEvent());
            addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", getBaseActivity());
        });

        rootView.findViewById(R.id.btn_3).setOnClickListener(view -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            AppSettingsFragment f = new AppSettingsFragment();
            f.displayFilters = true;
            f.displayBottomBar = true;
            addFragmentWithTag(f, "F_SETTINGS", getBaseActivity());
        });

        rootView.findViewById(R.id.btn_4).setOnClickListener(view -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", getBaseActivity());
        });

        // Only values 0 to 2 set a highlight; any other value leaves every button as it was.
        switch (selected) {
            case 0:
                rootView.findViewById(R.id.btn_1).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 1:
                rootView.findViewById(R.id.btn_2).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    private void initInterface() {

        initDate();

        initList();

        initSearch();

        initCalendar();
    }

    private void initDate() {
        ((TextView) rootView.findViewById(R.id.date)).setText(date);
    }

    private void initCalendar() {
        rootView.findViewById(R.id.calendar).setOnClickListener(view -> {
            showDatePicker();
        });
    }

    /**
     * Formats the current time plus offset milliseconds as yyyy-MM-dd in the device's default time
     * zone, so offset 0 gives today.
     */
    private String getTodayFormatted(long offset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date now = new Date(System.currentTimeMillis() + offset);
        return sdf.format(now);
    }

    private void showDatePicker() {

        if (date == null) {
            date = getTodayFormatted(0);
        }

        // date must be yyyy-MM-dd. Its month is 1-based, so it is lowered by one for the picker,
        // which counts months from 0.
        String[] dateSpl = date.split("-");
        int year = Integer.parseInt(dateSpl[0]);
        int month = Integer.parseInt(dateSpl[1]);
        int day = Integer.parseInt(dateSpl[2]);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
            (view, year1, monthOfYear, dayOfMonth) -> {
                // The picker reports a 0-based month, hence the +1 before building the string that
                // is compared with date.
                String selectedDate = AppUtils.formatDate(year1, monthOfYear + 1, dayOfMonth, "-");

                // Picking the day already shown does nothing. A different day is posted as a
                // GamesDateChagedEvent, and the fragment tagged F_GAMES is cleared.
                if (!date.equalsIgnoreCase(selectedDate)) {
                    EventBus.getDefault().post(new GamesDateChagedEvent(selectedDate));
                    clearFragmentByTag("F_GAMES");
                }
            }, year, month - 1, day);

        // Only three days either side of now can be picked; INTERVAL_DAY is 24 hours in
        // milliseconds.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - (3 * AlarmManager.INTERVAL_DAY));
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis() + (3 * AlarmManager.INTERVAL_DAY));
        dpd.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppSettingsChangeEvent event) {
        showToast("refreshGames");

        // Replaces the expand and collapse listeners with ones that do nothing. initList puts the
        // saving listeners back only when sort option 1 is active.
        listView.setOnGroupExpandListener(groupPosition -> {

        });

        listView.setOnGroupCollapseListener(groupPosition -> {

        });

        initList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeagueRefreshEvent event) {
        showToast("refreshLeagues");

        // Same listener reset as for a settings change, followed by a rebuild of the list.
        listView.setOnGroupExpandListener(groupPosition -> {

        });

        listView.setOnGroupCollapseListener(groupPosition -> {

        });

        initList();
    }

    /**
     * Both list views are looked up on every call, because the event handlers call this again
     * later. Exactly one of them is then made visible.
     */
    private void initList() {
        listView = rootView.findViewById(R.id.list);
        listView_all = rootView.findViewById(R.id.list_all);

        // sort option 1 groups games by league
        if (SharedPrefsHandler.getUserSettings(GlobalSingleton.activity).sort_option == 1) {
            listView.setVisibility(View.VISIBLE);
            listView_all.setVisibility(View.GONE);
            initListExpandable();
        } else {
            listView.setVisibility(View.GONE);
            listView_all.setVisibility(View.VISIBLE);
            initListAll();
        }
    }

    private void initListAll() {

        // The adapter is built on all_games itself, so a clicked position indexes straight into
        // that list.
        listView_all.setAdapter(new GamesAdapter(getActivity(), 0, all_games));

        View go_up = rootView.findViewById(R.id.go_up);

        go_up.setOnClickListener(v -> {
            listView_all.smoothScrollToPosition(0);
        });

        // Stays hidden until the user has scrolled past the first sixteen rows.
        go_up.setVisibility(View.GONE);

        listView_all.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the keyboard while the search bar is open.
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE && edt_search != null) {
                    hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0-based, so the button appears when the 17th row reaches the
                // top and hides again when row 16 or an earlier one is at the top.
                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });

        listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GameDetailsFragment f = new GameDetailsFragment();
                // match_id is passed to the details screen as a string.
                f.match_id = "" + all_games.get(position).match_id;
                addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private void initListExpandable() {
        // Taps on a game come back through this callback rather than through an item click
        // listener.
        adapter = new GamesExpandableAdapter(getActivity(), leagues, games, game -> {
            GameDetailsFragment f = new GameDetailsFragment();
            f.match_id = "" + game.match_id;
            addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
        });
        // date is held as yyyy-MM-dd and passed to the adapter as dd.MM.yyyy.
        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd.MM.yyyy"));
        listView.setAdapter(adapter);
        adapter.parentList = listView;

        adapter.resortItems(true);

        // One UserSettings object is read here and shared by both listeners. Each expand or
        // collapse changes that object and saves the whole settings JSON again.
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());
        listView.setOnGroupExpandListener(groupPosition -> {
            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            userSettings.expandLeague(league.id);
            // The league's own collapsed flag is kept in step with the saved state.
            league.collapsed = false;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());
        });

        listView.setOnGroupCollapseListener(groupPosition -> {
            ShortLeague league = adapter.getLeagueByGroupIdx(groupPosition);
            userSettings.collapseLeague(league.id);
            league.collapsed = true;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());
        });

        View go_up = rootView.findViewById(R.id.go_up);

        go_up.setOnClickListener(v -> {
            listView.smoothScrollToPosition(0);
        });

        go_up.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE && edt_search != null) {
                    hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same threshold as the flat list: the button shows once the top row's index is
                // above 15.
                if (firstVisibleItem > 15) {
                    go_up.setVisibility(View.VISIBLE);
                } else {
                    go_up.setVisibility(View.GONE);
                }
            }
        });
    }

    private LinkedHashMap<Long, ArrayList<RemoteGame>> sortGames(LinkedHashMap<Long, ArrayList<RemoteGame>> input) {
        LinkedHashMap<Long, ArrayList<RemoteGame>> sorted_items = new LinkedHashMap<>();
        ArrayList<RemoteGame> items_not_started = new ArrayList<>();
        ArrayList<RemoteGame> items_finished_or_live = new ArrayList<>();

        for (Map.Entry<Long, ArrayList<RemoteGame>> entry : input.entrySet()) {
            Long key = entry.getKey();
            ArrayList<RemoteGame> game = entry.getValue();
        }

        return sorted_items;
    }

    View parent_search;
    ImageView search;

    private void initSearch() {
        search = rootView.findViewById(R.id.search);
        parent_search = rootView.findViewById(R.id.search_parent);
        edt_search = rootView.findViewById(R.id.search_edt);

        search.setOnClickListener(view -> {
            switchSearchState();
        });

        edt_search.setFocusableInTouchMode(true);
        edt_search.setFocusable(true);

        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // debounce: drop the pending search if typing continues within 400 ms
                if (System.currentTimeMillis() - last_keystroke < 400) {
                    if (current_handler != null) {
                        current_handler.removeCallbacksAndMessages(null);
                    }
                }

                // The time is updated after the check, so each keystroke is compared with the one
                // before it. For example, keys at 0 and 150 ms cancel the first search, and only
                // the text as it stands after the second key is searched, at 550 ms. Keys 500 ms
                // apart run two searches.
                last_keystroke = System.currentTimeMillis();

                // A new Handler is made on the thread delivering text changes; only the latest one
                // is kept for cancelling.
                current_handler = new Handler();
                current_handler.postDelayed(() -> {
                    perform_search(s.toString());
                }, 400);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Filtering applies only to the expandable league list, and the text is ignored while the flat
     * list is shown. Nothing happens when no leagues were supplied.
     */
    private void perform_search(String txt) {
        if (leagues == null) return;

        if (listView_all.getVisibility() != View.VISIBLE) {
            // Fewer than two characters, including an empty box, shows every league and game
            // again.
            if (txt.length() < 2) {
                clear_search();
                return;
            }

            for (ShortLeague shortLeague : leagues) {
                // Matching is a case-insensitive substring test. A league whose name or country
                // matches stays visible with all its games. Any other league is hidden unless a
                // game's home or away team matches, and then only the matching games show. For
                // example, with the text "ar", a league whose name contains "ar" shows all its
                // games, while another league shows only games with "ar" in a team name.
                if (!shortLeague.name.toLowerCase().contains(txt.toLowerCase()) && !shortLeague.country.toLowerCase().contains(txt.toLowerCase())) {
                    shortLeague.hidden = true;

                    for (RemoteGame game : games.get(shortLeague.id)) {
                        game.hidden = true;
                        if (game.match_hometeam_name.toLowerCase().contains(txt.toLowerCase())
                                || game.match_awayteam_name.toLowerCase().contains(txt.toLowerCase())) {
                            game.hidden = false;
                            shortLeague.hidden = false;
                        }
                    }
                } else {
                    shortLeague.hidden = false;

                    for (RemoteGame game : games.get(shortLeague.id)) {
                        game.hidden = false;
                    }
                }
            }

            refreshGamesList();
        }
    }

    /**
     * Unhides every league and game. It relies on leagues being non-null, which perform_search has
     * already checked.
     */
    private void clear_search() {
        for (ShortLeague shortLeague : leagues) {
            shortLeague.hidden = false;

            for (RemoteGame game : games.get(shortLeague.id)) {
                game.hidden = false;
            }
        }

        refreshGamesList();
    }

    private void refreshGamesList() {
        // Only the expandable adapter is notified, and the filtering callers reach this only when
        // the flat list is not shown.
        adapter.notifyDataSetChanged();
    }

    private void switchSearchState() {
        // Opening shows the bar, swaps the icon to close and raises the keyboard. Closing clears
        // the text, which passes through the text watcher, so after 400 ms perform_search gets an
        // empty string and clears any filter.
        if (parent_search.getVisibility() == View.GONE) {
            parent_search.setVisibility(View.VISIBLE);
            edt_search.append("");
            search.setImageResource(R.drawable.close_1);

            edt_search.requestFocus();
            showKeyboard(edt_search, getActivity());
        } else {
            parent_search.setVisibility(View.GONE);
            edt_search.setText("");
            search.setImageResource(R.drawable.search);

            edt_search.clearFocus();
            hideKeyboard(edt_search, getActivity());
        }
    }

}
