/*
 * Tests of the bottom-menu tabs opened from the games screen and of the settings screen, driven by
 * clicks on the topmost fragment's view. Option icons are read back through the resource id of
 * their drawable. Chosen values are read back through SharedPrefsHandler and GlobalSingleton, so
 * each click is checked both on screen and in storage. Once downloaded, the league list is kept in
 * GlobalSingleton.leagues_remote, and the first test relies on that cache.
 */
package com.evvirio.microtech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.storage.RemoteLeague;
import com.evvirio.microtech.ui.MainGamesFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsLeaguesTest extends AppTestBase {

    /**
     * An option counts as checked only when its icon was created from R.drawable.checked_1; any
     * other drawable reads as unchecked.
     */
    private static boolean checked(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.checked_1;
    }

    /**
     * Clicks btn in the view of the last fragment in the manager, which is the one on top, then
     * waits for the fragment tagged tag; each call must be made while the screen holding that
     * button is topmost.
     */
    private View open(int btn, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        click(fm.getFragments().get(fm.getFragments().size() - 1).getView(), btn);
        return waitForFragment(tag).getView();
    }

    @Test
    public void leaguesAreDownloadedOnceAndListedByCountry() {
        start();
        // With the network off, the first download fails; once its loading view hides,
        // leagues_remote must still be null, so a failure is not cached and the next open
        // downloads again.
        offline(true);
        View failed = open(R.id.btn_2, "F_LEAGUES");
        waitFor(() -> failed.findViewById(R.id.loading).getVisibility() == View.GONE);
        offline(false);
        assertNull(GlobalSingleton.leagues_remote);
        click(failed, R.id.btn_1);
        View leagues = open(R.id.btn_2, "F_LEAGUES");
        ListView list = leagues.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ArrayList<RemoteLeague> cached = GlobalSingleton.leagues_remote;
        assertTrue(cached.size() > 1);
        for (int i = 1; i < cached.size(); i++) {
            // Adjacent countries are compared ignoring case, so "alpha" may come before "Beta".
            assertTrue(cached.get(i - 1).country_name.compareToIgnoreCase(cached.get(i).country_name) <= 0);
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(cached.get(0).country_name, text(row, R.id.country));
        assertEquals(cached.get(0).league_name, text(row, R.id.name));

        click(leagues, R.id.btn_1);
        leagues = open(R.id.btn_2, "F_LEAGUES");
        // the cached list is shown at once, with no request
        assertEquals(cached.size(), ((ListView) leagues.findViewById(R.id.list)).getAdapter().getCount());
        // assertSame shows that leagues_remote still holds the same list object rather than a
        // fresh download.
        assertSame(cached, GlobalSingleton.leagues_remote);
    }

    @Test
    public void filtersAreCheckedSavedAndShownOnTheGames() {
        MainGamesFragment games = start();
        View filters = open(R.id.btn_3, "F_SETTINGS");
        // Opened from btn_3, the shared F_SETTINGS screen shows only the filters: the settings
        // part is hidden and footer_banner stays empty.
        assertEquals(View.GONE, filters.findViewById(R.id.parent_settings).getVisibility());
        assertEquals(0, ((ViewGroup) filters.findViewById(R.id.footer_banner)).getChildCount());
        assertTrue(checked(filters, R.id.sort_1));
        assertTrue(checked(filters, R.id.prediction_1));

        // Clicking the label txt_sort_2 checks the sort_2 icon, and both choices are already in
        // the stored settings before the screen is left.
        click(filters, R.id.txt_sort_2);
        click(filters, R.id.prediction_4);
        assertTrue(checked(filters, R.id.sort_2));
        assertTrue(checked(filters, R.id.prediction_4));
        UserSettings saved = SharedPrefsHandler.getUserSettings(activity);
        assertEquals(2, saved.sort_option);
        assertEquals(4, saved.prediction_option);

        click(filters, R.id.btn_1);
        ListView flat = games.getView().findViewById(R.id.list_all);
        assertEquals(View.VISIBLE, flat.getVisibility());
        // prediction_option 4 shows predictions[3] in the tip column, so the one-based option
        // indexes the array from zero; the flat list appears because sort 2 was saved.
        assertEquals(games.all_games.get(0).predictions[3], text(flat.getAdapter().getView(0, null, flat), R.id.tip));
    }

    @Test
    public void settingsSaveNotificationsAndAdsAndShowTheBanner() {
        start();
        // The same F_SETTINGS tag opened from btn_settings shows the settings part instead, with
        // no filters or bottom menu, and with a banner whose first child reads Ad.
        click(activity.findViewById(android.R.id.content), R.id.btn_settings);
        View settings = waitForFragment("F_SETTINGS").getView();
        assertEquals(View.GONE, settings.findViewById(R.id.parent_filters).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.bottom_menu).getVisibility());
        ViewGroup banner = settings.findViewById(R.id.footer_banner);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(checked(settings, R.id.notif_on));
        assertTrue(checked(settings, R.id.adds_off));

        click(settings, R.id.txt_notif_off);
        click(settings, R.id.adds_on);
        assertTrue(checked(settings, R.id.notif_off));
        assertFalse(checked(settings, R.id.notif_on));
        assertTrue(checked(settings, R.id.adds_on));
        // Turning notifications off stores notif_status 0, and turning ads on stores npa as "0";
        // turning ads off again stores "1".
        assertEquals(0, SharedPrefsHandler.getUserSettings(activity).notif_status);
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", activity));

        click(settings, R.id.txt_adds_off);
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
        assertTrue(checked(settings, R.id.adds_off));
    }

    @Test
    public void bottomMenusMoveBetweenTabsWithTheOwnTabHighlighted() {
        start();
        View leagues = open(R.id.btn_2, "F_LEAGUES");
        // The tab of the open screen has a plain white background, read as 0xFFFFFFFF from its
        // ColorDrawable.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) leagues.findViewById(R.id.btn_2).getBackground()).getColor());
        // Lets the league list finish loading before the test switches tabs.
        waitFor(() -> ((ListView) leagues.findViewById(R.id.list)).getAdapter() != null);

        View filters = open(R.id.btn_3, "F_SETTINGS");
        // Each tab replaces the one before it instead of stacking: the previous tag is gone after
        // every switch, and at the end only the games fragment and the current tab remain.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_LEAGUES"));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) filters.findViewById(R.id.btn_3).getBackground()).getColor());

        open(R.id.btn_2, "F_LEAGUES");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_SETTINGS"));
        View betGen = open(R.id.btn_4, "F_BET_GEN");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_LEAGUES"));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) betGen.findViewById(R.id.btn_4).getBackground()).getColor());

        open(R.id.btn_3, "F_SETTINGS");
        open(R.id.btn_4, "F_BET_GEN");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_SETTINGS"));
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void onlyTheNamedValuesCheckAnOption() {
        UserSettings settings = new UserSettings();
        // These are values outside the named ones: sort 0 shows as sort_2 and not sort_1,
        // notif_status 2 as off, npa "yes" as ads off, and prediction 7 leaves all four prediction
        // icons unchecked.
        settings.sort_option = 0;
        settings.notif_status = 2;
        settings.prediction_option = 7;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), RuntimeEnvironment.getApplication());
        GlobalSingleton.setStringPersistant("yes", "npa", RuntimeEnvironment.getApplication());

        start();
        View filters = open(R.id.btn_3, "F_SETTINGS");
        assertTrue(checked(filters, R.id.sort_2));
        assertFalse(checked(filters, R.id.sort_1));
        assertTrue(checked(filters, R.id.notif_off));
        assertTrue(checked(filters, R.id.adds_off));
        for (int id : new int[]{R.id.prediction_1, R.id.prediction_2, R.id.prediction_3, R.id.prediction_4}) {
            assertFalse(checked(filters, id));
        }
    }
}
