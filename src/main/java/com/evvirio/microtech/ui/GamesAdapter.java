/*
 * Flat-list adapter over the games. Row filling lives in the static fillGameRow, so
 * GamesExpandableAdapter draws its child rows the same way. The tip option is read from the saved
 * settings once, when the adapter is built, so a changed setting only shows in a new adapter.
 */
package com.evvirio.microtech.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.storage.RemoteGame;

import java.util.ArrayList;

/**
 * The games as one flat list.
 */
public class GamesAdapter extends ArrayAdapter<RemoteGame> {

    private final int prediction_option;

    public GamesAdapter(Context context, int resource, ArrayList<RemoteGame> games) {
        super(context, resource, games);
        prediction_option = SharedPrefsHandler.getUserSettings(context).prediction_option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return fillGameRow(convertView, parent, getItem(position), prediction_option);
    }

    /**
     * The game row of both game lists: time, teams, score, and the tip that prediction_option
     * picks from the game's predictions (none outside 1 to 4).
     */
    static View fillGameRow(View row, ViewGroup parent, RemoteGame game, int prediction_option) {
        // Inflated only when no recycled row is given; every text of a recycled row is overwritten
        // below, so no stale value survives.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_game, parent, false);
        }
        ((TextView) row.findViewById(R.id.time)).setText(game.match_time);
        ((TextView) row.findViewById(R.id.teams)).setText(game.match_hometeam_name + " - " + game.match_awayteam_name);
        ((TextView) row.findViewById(R.id.score)).setText(game.match_hometeam_score.isEmpty() ? ""
                : game.match_hometeam_score + ":" + game.match_awayteam_score);

        // Starts empty, so a recycled row never keeps the previous game's tip.
        String tip = "";
        // Options 1 to 4 index predictions 0 to 3, e.g. option 3 (over/under) reads
        // predictions[2]; an option outside that range, a null array or a shorter array leaves the
        // tip empty.
        if (prediction_option >= 1 && prediction_option <= 4 && game.predictions != null
                && game.predictions.length >= prediction_option) {
            tip = game.predictions[prediction_option - 1];
        }
        ((TextView) row.findViewById(R.id.tip)).setText(tip);
        return row;
    }
}
