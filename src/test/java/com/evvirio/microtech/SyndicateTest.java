/*
 * Tests of the more-apps menu opened from btn_more_apps: the badge on the main screen, the apps,
 * news and about tabs, the grid cells built from menu.sy, and the viewed flags kept through
 * MediaViewedHelper. The tests change menu.sy items in place and ask the grid adapters for fresh
 * views, so each cell reflects the item's current fields. SyndicateWrapper.hasNewContent turns
 * false once every app and news id is stored as viewed, and the badge follows it.
 */
package com.evvirio.microtech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evvirio.microtech.sdk.sy.SyndicateWrapper;
import com.evvirio.microtech.sdk.sy.storage.BaseSyObject;
import com.evvirio.microtech.sdk.sy.ui.MediaViewedHelper;
import com.evvirio.microtech.sdk.sy.ui.SyndicateMainMenuFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class SyndicateTest extends AppTestBase {

    /**
     * Takes the last fragment right after the click, with no wait, and casts it; the cast fails if
     * anything but the menu is on top.
     */
    private SyndicateMainMenuFragment openMenu() {
        click(activity.findViewById(android.R.id.content), R.id.btn_more_apps);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (SyndicateMainMenuFragment) fragments.get(fragments.size() - 1);
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void startStoresTheSyndicateAndTheBadgeFollowsNewItems() {
        start();
        // The badge depends on syndicate data that start() stores, so the test waits for
        // hasNewContent before checking it.
        waitFor(() -> SyndicateWrapper.hasNewContent(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_more_apps_new).getVisibility());

        SyndicateMainMenuFragment menu = openMenu();
        for (BaseSyObject item : menu.sy.apps) MediaViewedHelper.setMediaViewed(item.id, activity);
        for (BaseSyObject item : menu.sy.news) MediaViewedHelper.setMediaViewed(item.id, activity);
        assertFalse(SyndicateWrapper.hasNewContent(activity));
        // The badge hides only after going back to the main screen and running the queued
        // main-thread work.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.img_more_apps_new).getVisibility());
    }

    @Test
    public void menuOpensOnAppsAndTabsSwitch() throws Exception {
        start();
        View menu = openMenu().getView();
        assertEquals(View.VISIBLE, shown(menu, R.id.container_apps));
        assertEquals(View.GONE, shown(menu, R.id.container_about));
        // The selected tab is drawn with round_white_full and an unselected one with
        // round_white_stroke, so tx_apps switches drawable when about is chosen.
        assertEquals(R.drawable.round_white_full, shadowOf(menu.findViewById(R.id.tx_apps).getBackground()).getCreatedFromResId());

        click(menu, R.id.tx_about);
        assertEquals(View.VISIBLE, shown(menu, R.id.container_about));
        assertEquals(View.GONE, shown(menu, R.id.container_apps));
        assertEquals(R.drawable.round_white_stroke, shadowOf(menu.findViewById(R.id.tx_apps).getBackground()).getCreatedFromResId());
        assertEquals(backend("fn=getSyndicate").getString("about"), text(menu, R.id.txt_about));

        click(menu, R.id.tx_news);
        assertEquals(View.VISIBLE, shown(menu, R.id.container_news));
        assertEquals(View.GONE, shown(menu, R.id.container_about));
    }

    @Test
    public void cellsShowTextHeaderBadgeAndKeepHiddenPlaces() {
        start();
        SyndicateMainMenuFragment menu = openMenu();
        GridView apps = menu.getView().findViewById(R.id.gridview);
        for (int i = 0; i < menu.sy.apps.length; i++) {
            BaseSyObject app = menu.sy.apps[i];
            View cell = apps.getAdapter().getView(i, null, apps);
            assertEquals(app.text, text(cell, R.id.txt));
            assertEquals(app.header, text(cell, R.id.header_txt));
            // A new item shows its badge and others keep it INVISIBLE; a hidden item keeps its
            // grid place, with cell_content INVISIBLE.
            assertEquals(app.is_new == 1 ? View.VISIBLE : View.INVISIBLE, shown(cell, R.id.img_new));
            assertEquals(app.hidden == 1 ? View.INVISIBLE : View.VISIBLE, shown(cell, R.id.cell_content));
        }
        int last = menu.sy.apps.length - 1;
        menu.sy.apps[last].hidden = 1;
        assertEquals(View.GONE, shown(apps.getAdapter().getView(last, null, apps), R.id.cell_content));

        GridView news = menu.getView().findViewById(R.id.gridview_news);
        for (int i = 0; i < menu.sy.news.length; i++) {
            boolean header = menu.sy.news[i].header != null;
            assertEquals(header ? View.VISIBLE : View.GONE, shown(news.getAdapter().getView(i, null, news), R.id.header_txt));
        }
        // An empty image string must still bind; no assertion follows, so the test fails only if
        // getView throws.
        menu.sy.news[0].image = "";
        news.getAdapter().getView(0, null, news);
    }

    @Test
    public void appCellOpensTheStoreAndNewsCellItsDetail() {
        start();
        SyndicateMainMenuFragment menu = openMenu();
        GridView apps = menu.getView().findViewById(R.id.gridview);
        // A null view and id 0 are enough for performItemClick to reach the grid's listener at
        // position 0.
        apps.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(menu.sy.apps[0].store_url, intent.getDataString());

        GridView news = menu.getView().findViewById(R.id.gridview_news);
        for (int i = 0; i < 2; i++) {
            news.performItemClick(null, i, i);
            idle();
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            View detail = fragments.get(fragments.size() - 1).getView();
            assertEquals(menu.sy.news[i].text, text(detail, R.id.txt));
            // The detail's open button is shown only for news with a non-empty store_url.
            assertEquals(menu.sy.news[i].store_url.isEmpty() ? View.GONE : View.VISIBLE, shown(detail, R.id.open));
            click(detail, R.id.back);
            // Back from a detail returns to the menu, which stays second after the games fragment,
            // with two fragments in all.
            assertEquals(menu, activity.getSupportFragmentManager().getFragments().get(1));
            assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void newItemInViewFor5sIsStoredAsViewed() {
        start();
        waitFor(() -> SyndicateWrapper.hasNewContent(activity));
        SyndicateMainMenuFragment menu = openMenu();
        assertEquals(View.VISIBLE, shown(menu.getView(), R.id.img_new_news));
        menu.sy.news[2].is_new = 1;
        click(menu.getView(), R.id.tx_news);
        // Advancing the main looper's clock by 6 seconds passes the 5-second in-view time, so a
        // new item on screen is stored as viewed without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // getMediaViewed takes the id as a String, so the id is converted by concatenation.
        assertEquals(1, MediaViewedHelper.getMediaViewed(menu.sy.news[0].id + "", activity));
        assertEquals(View.INVISIBLE, shown(menu.getView(), R.id.img_new_apps));
        assertEquals(View.INVISIBLE, shown(menu.getView(), R.id.img_new_news));

        activity.onBackPressed();
        menu = openMenu();
        GridView news = menu.getView().findViewById(R.id.gridview_news);
        // A fresh menu reads the stored flag back: the first news cell shows no badge and its
        // is_new is 0.
        assertEquals(View.INVISIBLE, shown(news.getAdapter().getView(0, null, news), R.id.img_new));
        assertTrue(menu.sy.news[0].is_new == 0);
    }
}
