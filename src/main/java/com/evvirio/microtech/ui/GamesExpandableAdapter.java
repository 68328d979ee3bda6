/*
 * Expandable-list adapter that groups games by league for the games screen. The caller's leagues
 * list fixes the group order, and its games map supplies each league's games by id. Both are held
 * by reference, so the caller edits the hidden or collapsed flags in place and calls
 * notifyDataSetChanged, which rebuilds the filtered groups and children and then re-folds
 * parentList. The accessors read only the rebuilt lists, so nothing shows until the first rebuild.
 */
package com.evvirio.microtech.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.ShortLeague;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The games grouped by league. Hidden leagues and games are left out; the groups are rebuilt by
 * resortItems, which notifyDataSetChanged also runs.
 */
public class GamesExpandableAdapter extends BaseExpandableListAdapter {

    public interface OnGameClickListener {
        void onGameClick(RemoteGame game);
    }

    /**
     * The list showing this adapter; resortItems folds its groups.
     */
    public ExpandableListView parentList;

    private final Context context;
    /**
     * Held, not copied; its order is the group order.
     */
    private final ArrayList<ShortLeague> leagues;
    /**
     * Keyed by league id; every league that is not hidden needs an entry, even an empty list,
     * because resortItems iterates it directly.
     */
    private final LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    private final OnGameClickListener listener;
    private final int prediction_option;
    /**
     * Shown in every group header; it stays null until setDateStr is called.
     */
    private String dateStr;

    /**
     * Parallel lists: children.get(i) holds the visible games of groups.get(i).
     */
    private final ArrayList<ShortLeague> groups = new ArrayList<>();
    private final ArrayList<ArrayList<RemoteGame>> children = new ArrayList<>();

    public GamesExpandableAdapter(Context context, ArrayList<ShortLeague> leagues,
                                  LinkedHashMap<Long, ArrayList<RemoteGame>> games, OnGameClickListener listener) {
        this.context = context;
        this.leagues = leagues;
        this.games = games;
        this.listener = listener;
        prediction_option = SharedPrefsHandler.getUserSettings(context).prediction_option;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public ShortLeague getLeagueByGroupIdx(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Rebuilds the groups from the leagues and games that are not hidden; with fold, each group is
     * then expanded or collapsed as its league's collapsed flag says.
     */
    public void resortItems(boolean fold) {
        // Both lists are cleared first, so each call fully replaces the groups; a league whose
        // games are all hidden still gets a group, with zero children.
        groups.clear();
        children.clear();
        for (ShortLeague league : leagues) {
            if (league.hidden) continue;
            ArrayList<RemoteGame> visible = new ArrayList<>();
            for (RemoteGame game : games.get(league.id)) {
                if (!game.hidden) visible.add(game);
            }
            groups.add(league);
            children.add(visible);
        }
        // Calls super's version, because this class's own notifyDataSetChanged calls resortItems
        // and would recurse.
        super.notifyDataSetChanged();

        // Folding runs after the list has been told of the new data, so group positions match the
        // rebuilt groups; with fold false, the list's current expansion is left as it is.
        if (fold && parentList != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).collapsed) {
                    // Goes by group index, e.g. if the third visible league is collapsed, group 2
                    // is collapsed.
                    parentList.collapseGroup(i);
                } else {
                    parentList.expandGroup(i);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Any outside notification rebuilds the groups and always re-folds them.
        resortItems(true);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts only the games that were visible at the last rebuild.
        return children.get(groupPosition).size();
    }

    @Override
    public ShortLeague getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public RemoteGame getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).match_id;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are the league id and match_id, which stay with their items across rebuilds, so
        // the list can track each item by id.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_league_group, parent, false);
        }
        ShortLeague league = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.league)).setText(league.country + ": " + league.name);
        ((TextView) convertView.findViewById(R.id.date)).setText(dateStr);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RemoteGame game = getChild(groupPosition, childPosition);
        View row = GamesAdapter.fillGameRow(convertView, parent, game, prediction_option);
        // Set on every bind, so a recycled row calls back with the game it now shows.
        row.setOnClickListener(v -> listener.onGameClick(game));
        return row;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every game row reports itself as selectable.
        return true;
    }
}
