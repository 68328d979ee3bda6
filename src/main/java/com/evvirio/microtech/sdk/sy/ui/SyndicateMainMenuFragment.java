/*
 * Shows a three-tab menu (about, news, apps) over one Syndicate object that its creator assigns to
 * sy before the view is built. After the activity is created, the views are looked up, the apps
 * tab is selected and the content is bound. If sy is null, the tabs still switch but nothing is
 * bound. New-item state lives in each item's is_new field: it is first cleared for ids
 * MediaViewedHelper already reports as viewed, then cleared again once a cell has been on screen
 * for five seconds. The tab badges are recalculated from the sum of is_new after each change.
 */
package com.evvirio.microtech.sdk.sy.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.helpers.AppUtils;
import com.evvirio.microtech.sdk.sy.storage.BaseSyObject;
import com.evvirio.microtech.sdk.sy.storage.SyApp;
import com.evvirio.microtech.sdk.sy.storage.SyNews;
import com.evvirio.microtech.sdk.sy.storage.Syndicate;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;

public class SyndicateMainMenuFragment extends BaseFragment {

    /**
     * Set by the caller right after construction and never written to saved state, so a fragment
     * recreated by the system has it null and initContent binds nothing.
     */
    public Syndicate sy;
    TextView tx_about, tx_news, tx_apps;
    View container_about, container_news, container_apps;
    GridView grid_apps, grid_news;
    ImageView img_new_apps, img_new_news;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_main_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
    }

    /**
     * The lookups must come first, because initActions immediately calls selectApps, which
     * restyles the tabs and toggles the containers found here.
     */
    private void initHeader() {
        // views
        tx_about = rootView.findViewById(R.id.tx_about);
        tx_news = rootView.findViewById(R.id.tx_news);
        tx_apps = rootView.findViewById(R.id.tx_apps);
        img_new_news = rootView.findViewById(R.id.img_new_news);
        img_new_apps = rootView.findViewById(R.id.img_new_apps);

        container_about = rootView.findViewById(R.id.container_about);
        container_news = rootView.findViewById(R.id.container_news);
        container_apps = rootView.findViewById(R.id.container_apps);

        initNew();
        initActions();
        initContent();
    }

    private void initContent() {
        if(sy == null) return;
        // Runs before the adapters are built so cells draw badges from is_new already corrected by
        // stored viewed state. The badge checks at the end read the same corrected values.
        checkAllSyNewDataSource();
        initContentAbout();
        initContentApps();
        initContentNews();
        checkAllAppsSeen();
        checkAllNewsSeen();
    }

    /**
     * Only a stored value of 1 clears the flag; any other value leaves is_new as it came in the
     * payload.
     */
    private void checkAllSyNewDataSource() {
        for (BaseSyObject v : sy.apps) {
            int is_viewed = MediaViewedHelper.getMediaViewed(v.id + "", getActivity());
            if (is_viewed == 1) {
                v.is_new = 0;
            }
        }

        for (BaseSyObject v : sy.news) {
            int is_viewed = MediaViewedHelper.getMediaViewed(v.id + "", getActivity());
            if (is_viewed == 1) {
                v.is_new = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initNew() {
    }

    private void initActions() {
        // Apps is the tab shown first, before any click.
        selectApps();

        tx_about.setOnClickListener(v -> selectAbout());

        tx_news.setOnClickListener(v -> selectNews());

        tx_apps.setOnClickListener(v -> selectApps());
    }

    /**
     * Each select method relies on unselectAll to restyle all three tabs as outlined and hide all
     * containers. After a select, exactly one tab is highlighted and one container visible.
     */
    private void selectAbout() {
        unselectAll();
        tx_about.setTextColor(Color.BLACK);
        tx_about.setBackgroundResource(R.drawable.round_white_full);

        container_about.setVisibility(View.VISIBLE);
    }

    private void selectNews() {
        unselectAll();
        tx_news.setTextColor(Color.BLACK);
        tx_news.setBackgroundResource(R.drawable.round_white_full);

        container_news.setVisibility(View.VISIBLE);
    }

    private void selectApps() {
        unselectAll();
        tx_apps.setTextColor(Color.BLACK);
        tx_apps.setBackgroundResource(R.drawable.round_white_full);

        container_apps.setVisibility(View.VISIBLE);
    }

    private void unselectAll() {
        tx_about.setTextColor(Color.WHITE);
        tx_about.setBackgroundResource(R.drawable.round_white_stroke);
        tx_news.setTextColor(Color.WHITE);
        tx_news.setBackgroundResource(R.drawable.round_white_stroke);
        tx_apps.setTextColor(Color.WHITE);
        tx_apps.setBackgroundResource(R.drawable.round_white_stroke);

        hideAll();
    }

    private void hideAll() {
        container_about.setVisibility(View.GONE);
        container_news.setVisibility(View.GONE);
        container_apps.setVisibility(View.GONE);
    }

    private void initContentAbout() {
        TextView txt_about = rootView.findViewById(R.id.txt_about);
        // Newlines become <br> because Html.fromHtml ignores plain line breaks; the rest of the
        // text is read as HTML. sy.about must be non-null, which SyndicateWrapper's parser
        // ensures.
        txt_about.setText(Html.fromHtml(sy.about.replace("\n", "<br>")));
    }

    private void initContentApps() {
        grid_apps = rootView.findViewById(R.id.gridview);
        SyGridViewAdapter adapter = new SyGridViewAdapter(getActivity(), 0, sy.apps);
        grid_apps.setAdapter(adapter);

        // Position indexes sy.apps directly, which lines up because the adapter was built over
        // that same array.
        grid_apps.setOnItemClickListener((parent, view, position, id) -> AppUtils.openMarketIntent(sy.apps[position].store_url, getActivity()));

        grid_apps.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Redrawing when scrolling stops refreshes the cell badges of items whose is_new
                // was cleared while they were on screen.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ((ArrayAdapter<BaseSyObject>) grid_apps.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback calls didViewAppCellAtIndex for each visible position, so
                // one item can get several delayed tasks. Each task writes the same values.
                final int firstItem = grid_apps.getFirstVisiblePosition();
                final int lastItem = grid_apps.getLastVisiblePosition();
                for (int i = firstItem; i <= lastItem; i++) {
                    didViewAppCellAtIndex(i);
                }
            }
        });

    }

    private void initContentNews() {
        grid_news = rootView.findViewById(R.id.gridview_news);

        final SyGridViewAdapterNews adapter = new SyGridViewAdapterNews(getActivity(), 0, sy.news);
        grid_news.setAdapter(adapter);

        // Position indexes sy.news directly, matching the array the news adapter was built over.
        grid_news.setOnItemClickListener((parent, view, position, id) -> openNewsDetailsFragment(sy.news[position]));

        grid_news.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    ((ArrayAdapter<BaseSyObject>) grid_news.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int firstItem = grid_news.getFirstVisiblePosition();
                final int lastItem = grid_news.getLastVisiblePosition();
                for (int i = firstItem; i <= lastItem; i++) {
                    didViewNewsCellAtIndex(i);
                }
            }
        });
    }

    /**
     * For an app still flagged new, schedules a task five seconds later that clears is_new,
     * records the id as viewed and recalculates the apps badge. new Handler() binds the task to
     * the looper of the calling thread, here the UI thread running onScroll. The task does nothing
     * if the activity is gone or finishing by then, and any exception inside it is swallowed.
     */
    private void didViewAppCellAtIndex(int position) {
        SyApp sr = sy.apps[position];
        if (sr.is_new == 1) {
            // mark as seen once the cell has stayed visible for a while
            new Handler().postDelayed(() -> {
                try {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    if (activity.isFinishing()) return;
                    sr.is_new = 0;
                    MediaViewedHelper.setMediaViewed(sr.id, activity);
                    checkAllAppsSeen();
                } catch (Exception e) {
                }
            }, 5000);
        }
    }

    /**
     * Same delayed mark-as-seen as for apps, applied to a news item and the news badge.
     */
    private void didViewNewsCellAtIndex(int position) {
        SyNews sr = sy.news[position];
        if (sr.is_new == 1) {
            new Handler().postDelayed(() -> {
                try {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    if (activity.isFinishing()) return;
                    sr.is_new = 0;
                    MediaViewedHelper.setMediaViewed(sr.id, getActivity());
                    checkAllNewsSeen();
                } catch (Exception e) {
                }
            }, 5000);
        }
    }

    /**
     * Sums is_new over all apps. Example: values 1, 0, 1 sum to 2 and the badge shows; it hides
     * only when the sum is 0, so each is_new must be 0 or 1.
     */
    private void checkAllAppsSeen() {
        int no = 0;
        for (BaseSyObject v : sy.apps) {
            no += v.is_new;
        }
        if (no == 0) {
            img_new_apps.setVisibility(View.INVISIBLE);
        } else {
            img_new_apps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same badge rule as checkAllAppsSeen, applied to the news tab.
     */
    private void checkAllNewsSeen() {

        int no = 0;
        for (SyNews v : sy.news) {
            no += v.is_new;
        }
        if (no == 0) {
            img_new_news.setVisibility(View.INVISIBLE);
        } else {
            img_new_news.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the detail fragment into R.id.container of the hosting activity, which may differ from
     * the container this menu was added to. It goes on the back stack as SY_NEWS, so back returns
     * to the menu.
     */
    private void openNewsDetailsFragment(SyNews sy_news) {

        SyndicateNewsFragment fragment = new SyndicateNewsFragment();
        fragment.news = sy_news;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.addToBackStack("SY_NEWS");
        transaction.commitAllowingStateLoss();
    }
}
