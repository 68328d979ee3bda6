/*
 * Tests the games screen that MainActivity builds: row content under the saved prediction option,
 * search, folding leagues, the date picker's range, the go-up control, game details with odds, the
 * VIP and ads screens, and the bottom menu. Settings are written straight into shared preferences,
 * and an AppSettingsChangeEvent is posted to make the fragment rebuild from them. Expected values
 * come from the loaded games and the nomenclature, except the search terms, which rely on the
 * backend's data for today.
 */
package com.evvirio.microtech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.events.AppSettingsChangeEvent;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.evvirio.microtech.ui.MainGamesFragment;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;

public class GamesScreenTest extends AppTestBase {

    /**
     * Only the sort and prediction options change; the rest of the stored settings are written
     * back as they were read.
     */
    private static void saveSettings(int sort, int prediction) {
        UserSettings settings = SharedPrefsHandler.getUserSettings(RuntimeEnvironment.getApplication());
        settings.sort_option = sort;
        settings.prediction_option = prediction;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), RuntimeEnvironment.getApplication());
    }

    private static ExpandableListAdapter groups(MainGamesFragment f) {
        return ((ExpandableListView) f.getView().findViewById(R.id.list)).getExpandableListAdapter();
    }

    private static View child(MainGamesFragment f, int group, int child) {
        ExpandableListView list = f.getView().findViewById(R.id.list);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    @Test
    public void rowShowsTheGameAndTheChosenTipAndSettingsChangeRebuildsTheList() {
        // Sort 1 gives the grouped list, and with prediction option 3 the tip shown is
        // predictions[2].
        saveSettings(1, 3);
        MainGamesFragment f = start();
        RemoteGame game = f.games.get(f.leagues.get(0).id).get(0);
        View row = child(f, 0, 0);
        assertEquals(game.match_time, text(row, R.id.time));
        assertEquals(game.match_hometeam_name + " - " + game.match_awayteam_name, text(row, R.id.teams));
        assertEquals(game.match_hometeam_score + ":" + game.match_awayteam_score, text(row, R.id.score));
        assertEquals(game.predictions[2], text(row, R.id.tip));

        // Sort 2 switches to the flat list_all view and hides the grouped one; prediction option 5
        // leaves the tip empty.
        saveSettings(2, 5);
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        ListView flat = f.getView().findViewById(R.id.list_all);
        assertEquals(View.VISIBLE, flat.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.list).getVisibility());
        assertEquals("", text(flat.getAdapter().getView(0, null, flat), R.id.tip));
    }

    private static void search(MainGamesFragment f, String text) {
        ((EditText) f.getView().findViewById(R.id.search_edt)).setText(text);
        // Moves the looper clock 500 ms ahead so anything the text change scheduled within that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void searchKeepsMatchingLeaguesWholeAndOtherwiseOnlyMatchingTeams() {
        MainGamesFragment f = start();
        int all = groups(f).getGroupCount();
        click(f.getView(), R.id.search);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.search_parent).getVisibility());

        // The match ignores case and keeps the whole league: "NORTHland" leaves that one league
        // with both its games.
        search(f, "NORTHland");
        assertEquals(1, groups(f).getGroupCount());
        assertEquals("Northland: Premier Division", text(groups(f).getGroupView(0, true, null, null), R.id.league));
        assertEquals(2, groups(f).getChildrenCount(0));

        // A team match keeps only that game, still inside its league.
        search(f, "ashford");
        assertEquals(1, groups(f).getGroupCount());
        assertEquals(1, groups(f).getChildrenCount(0));
        assertEquals("Ashford Athletic - Millbrook Town", text(child(f, 0, 0), R.id.teams));

        // Searching "x" leaves every league listed.
        search(f, "x");
        assertEquals(all, groups(f).getGroupCount());

        search(f, "cape");
        assertEquals(1, groups(f).getGroupCount());
        // Closing the search hides the bar, clears the text and brings back the full list.
        click(f.getView(), R.id.search);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, f.getView().findViewById(R.id.search_parent).getVisibility());
        assertEquals("", text(f.getView(), R.id.search_edt));
        assertEquals(all, groups(f).getGroupCount());
    }

    @Test
    public void foldedLeagueIsSavedAndShownFoldedOnTheNextLoad() {
        MainGamesFragment f = start();
        long id = f.leagues.get(0).id;
        ((ExpandableListView) f.getView().findViewById(R.id.list)).collapseGroup(0);
        assertTrue(SharedPrefsHandler.getUserSettings(activity).collapsed_leagues.contains(id));

        // A new activity reloads the games, so the fold must come from the saved settings: league
        // 0 folded, league 1 still open.
        controller.pause().stop().destroy();
        f = start();
        ExpandableListView list = f.getView().findViewById(R.id.list);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // Expanding removes the id again.
        list.expandGroup(0);
        assertFalse(SharedPrefsHandler.getUserSettings(activity).collapsed_leagues.contains(id));
    }

    @Test
    public void calendarSpansThreeDaysEitherSideAndTheShownDayChangesNothing() {
        MainGamesFragment f = start();
        click(f.getView(), R.id.calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        long now = System.currentTimeMillis();
        // Both limits lie three days either side of now, within a minute.
        assertEquals(now - 3 * 86400000L, picker.getDatePicker().getMinDate(), 60000);
        assertEquals(now + 3 * 86400000L, picker.getDatePicker().getMaxDate(), 60000);

        // Confirming the shown day keeps the same games fragment and its bus registration.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(f, activity.getSupportFragmentManager().findFragmentByTag("F_GAMES"));
        assertTrue(EventBus.getDefault().isRegistered(f));
    }

    @Test
    public void goUpShowsPastRow15AndScrollsBackToTheTop() {
        // Flat mode; the games are doubled until there are at least 40, so the list can scroll
        // past row 15.
        saveSettings(2, 1);
        MainGamesFragment f = start();
        while (f.all_games.size() < 40) f.all_games.addAll(f.all_games);
        // The event rebuilds the flat list from the enlarged all_games.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        ListView list = f.getView().findViewById(R.id.list_all);
        View goUp = f.getView().findViewById(R.id.go_up);

        // Row 20 is past row 15, so go_up must appear.
        list.setSelection(20);
        waitFor(() -> goUp.getVisibility() == View.VISIBLE);
        goUp.performClick();
        // Three seconds lets the scroll back to the top finish before the position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(View.GONE, goUp.getVisibility());
    }

    @Test
    public void tappingAGameShowsItsDetailsAndOdds() {
        MainGamesFragment f = start();
        RemoteGame game = f.games.get(f.leagues.get(0).id).get(0);
        child(f, 0, 0).performClick();
        View details = waitForFragment("F_GAME_DETAILS").getView();
        LinearLayout odds = details.findViewById(R.id.odds);
        // The odds rows are filled in later, so the test waits for the first one.
        waitFor(() -> odds.getChildCount() > 0);

        assertEquals(game.match_hometeam_name + " - " + game.match_awayteam_name, text(details, R.id.teams));
        assertEquals(game.country_name + ": " + game.league_name, text(details, R.id.league));
        assertEquals(game.match_date + " " + game.match_time, text(details, R.id.date));
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(activity);
        assertEquals(nom.odds_format_game_screen.size(), odds.getChildCount());
        for (int r = 0; r < odds.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) odds.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                NomContainer.OddCell cell = nom.odds_format_game_screen.get(r).get(c);
                // A pink cell shows its title, a gray one its title followed by the game's odd for
                // its code, or "-" when the code is missing, and any other type shows nothing;
                // e.g. a gray cell titled "X" with odd "3.4" shows "X3.4".
                String odd = game.odds.containsKey(cell.code) ? game.odds.get(cell.code) : "-";
                String expected = "pink".equals(cell.type) ? cell.title : "gray".equals(cell.type) ? cell.title + odd : "";
                assertEquals(expected, ((TextView) row.getChildAt(c)).getText().toString());
            }
        }
    }

    @Test
    public void vipAndAdsOpenTheirScreens() {
        MainGamesFragment f = start();
        click(f.getView(), R.id.img_vip);
        // The VIP icon adds the VIP screen under the tag vip_content.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("vip_content").isAdded());

        click(f.getView(), R.id.img_ads);
        // The ads icon opens the buy options with only remove ads shown.
        View options = activity.getSupportFragmentManager().findFragmentByTag("vip_buy_options").getView();
        assertEquals(View.VISIBLE, options.findViewById(R.id.option_remove_ads).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.option_vip).getVisibility());
    }

    @Test
    public void bottomMenuOpensTabsOverTheGamesAndGamesBringsThemBack() {
        MainGamesFragment f = start();
        View header = f.getView().findViewById(R.id.header);
        // Tabs 2 to 4 each hide the header and add a second fragment; btn_1 on that tab removes it
        // and shows the header again.
        for (int btn : new int[]{R.id.btn_2, R.id.btn_3, R.id.btn_4}) {
            click(f.getView(), btn);
            assertEquals(View.INVISIBLE, header.getVisibility());
            assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
            // Sort 2 is saved while the leagues or filters tab is open and sort 1 while the bet
            // generator is open, so leaving the bet generator must not rebuild the list for the
            // flat view to still show at the end.
            saveSettings(btn == R.id.btn_4 ? 1 : 2, 1);
            View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
            // the leagues screen is left once its list has come
            waitFor(() -> btn != R.id.btn_2 || ((ListView) tab.findViewById(R.id.list)).getAdapter() != null);
            click(tab, R.id.btn_1);
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        }
        // leaving the leagues or the filters rebuilt the list in the saved (flat) sort mode
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.list_all).getVisibility());
    }
}
