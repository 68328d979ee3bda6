/*
 * Robolectric tests of the games screen that start() brings up. The fragment's date and games are
 * checked against what backend() serves for the same query, and its two list views are checked
 * against the stored sort_option. The date picker is checked against the fragment that replaces
 * the old one. The last test reads and writes the stored nomenclature directly through
 * NomenclatorHandler, with no screen involved.
 */
package com.evvirio.microtech;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.evvirio.microtech.ui.MainGamesFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTodaysGamesGroupedByLeague() throws Exception {
        MainGamesFragment f = start();
        int games = backend("fn=getGames&date=" + day(0)).getJSONArray("games").length();

        assertEquals(day(0), f.date);
        assertEquals(games, f.all_games.size());
        ExpandableListView list = f.getView().findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.list_all).getVisibility());
        assertEquals(f.leagues.size(), list.getExpandableListAdapter().getGroupCount());
        // Every league group is expanded, and the children of all groups add up to the day's game
        // count, so the grouping neither loses nor adds rows in total.
        int rows = 0;
        for (int i = 0; i < f.leagues.size(); i++) {
            rows += list.getExpandableListAdapter().getChildrenCount(i);
            assertTrue(list.isGroupExpanded(i));
        }
        assertEquals(games, rows);
        assertTrue(f.leagues.size() > 1);

        // the served nomenclature is saved too
        int served = backend("fn=getNomenclator").getJSONArray("odd_details_betgen").length();
        // This is polled rather than asserted once, so it passes as soon as the stored copy has as
        // many betgen entries as the backend served.
        waitFor(() -> NomenclatorHandler.loadNomenclatoare(activity).odd_details_betgen.size() == served);
    }

    @Test
    public void startShowsOneFlatListUnderSortOption2() {
        UserSettings settings = new UserSettings();
        // Option 2 selects the flat list; the settings are stored before start() so that the
        // screen reads them when it is built.
        settings.sort_option = 2;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), RuntimeEnvironment.getApplication());

        MainGamesFragment f = start();
        ListView list = f.getView().findViewById(R.id.list_all);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.list).getVisibility());
        assertEquals(f.all_games.size(), list.getAdapter().getCount());
    }

    @Test
    public void anotherDateReplacesTheGames() {
        MainGamesFragment today = start();
        click(today.getView(), R.id.calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        String[] tomorrow = day(1).split("-");
        // DatePickerDialog months are zero-based, so the parsed month of day(1) is lowered by one;
        // a month part of 3 is passed as 2.
        picker.updateDate(Integer.parseInt(tomorrow[0]), Integer.parseInt(tomorrow[1]) - 1, Integer.parseInt(tomorrow[2]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        // Waits until the tag F_GAMES names a new fragment instance; the old one must then be off
        // the EventBus, and only the new fragment remains in the manager.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("F_GAMES") != today);
        MainGamesFragment other = waitForFragment("F_GAMES");
        assertFalse(EventBus.getDefault().isRegistered(today));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(day(1), other.date);
        assertFalse(other.all_games.isEmpty());
        for (RemoteGame game : other.all_games) {
            assertEquals(day(1), game.match_date);
        }
    }

    @Test
    public void nomenclatureIsTheBuiltInOneUntilACopyIsSaved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        NomContainer initial = NomenclatorHandler.loadNomenclatoare(ctx);
        // With nothing saved, the load gives the built-in set, whose first betgen code and first
        // format type are fixed and whose lists hold no null entries.
        assertEquals("ODD_1", initial.odd_details_betgen.get(0).code);
        assertEquals("pink", initial.odds_format_game_screen.get(0).get(0).type);
        assertFalse(initial.odd_details_betgen.contains(null) || initial.odds_format_game_screen.contains(null));

        NomenclatorHandler.saveNomenclatoare(new JSONObject("{\"odd_details_betgen\":[{\"l_name\":\"Home\",\"code\":\"H\"}]}"), ctx);
        NomContainer saved = NomenclatorHandler.loadNomenclatoare(ctx);
        assertEquals("H", saved.odd_details_betgen.get(0).code);
        // A saved copy replaces the built-in set whole, so a list absent from the saved JSON loads
        // as null rather than as the built-in list.
        assertNull(saved.odds_format_game_screen);

        // Text under the stored key that does not parse makes the load give null, not the built-in
        // set.
        ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putString("0942NAYF24e_nonemclator", "{not json").commit();
        assertNull(NomenclatorHandler.loadNomenclatoare(ctx));
    }
}
