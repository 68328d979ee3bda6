/*
 * Downloads one game by match_id and fills its header and an odds grid whose layout comes entirely
 * from the nomenclature. Each row of odds_format_game_screen becomes a horizontal LinearLayout of
 * equal-width cells. Pink cells are headings, gray cells show a title followed by the game's odd
 * for the cell's code, and empty cells stay blank. Without a stored nomenclature, only the header
 * is filled.
 */
package com.evvirio.microtech.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One game: teams, league, date, time, score, and its odds laid out as the nomenclature's
 * odds_format_game_screen says. match_id must be set before the fragment is added.
 */
public class GameDetailsFragment extends BaseFragment {

    /**
     * Sent as the match_id query parameter exactly as given.
     */
    public String match_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown before the request starts and hidden by both listeners.
        showLoading();

        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=getMatch&match_id=" + match_id;

        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(url, null, response -> {
            hideLoading();
            // Only the reply's "match" object is mapped onto RemoteGame.
            initInterface(new Gson().fromJson(response.optJSONObject("match").toString(), RemoteGame.class));
        }, error -> {
            hideLoading();
            showToast("The game could not be loaded");
        }));
    }

    /**
     * An empty home score blanks the score field; otherwise, e.g., "2" and "1" give "2 : 1".
     */
    private void initInterface(RemoteGame game) {
        ((TextView) rootView.findViewById(R.id.teams)).setText(game.match_hometeam_name + " - " + game.match_awayteam_name);
        ((TextView) rootView.findViewById(R.id.league)).setText(game.country_name + ": " + game.league_name);
        ((TextView) rootView.findViewById(R.id.date)).setText(game.match_date + " " + game.match_time);
        ((TextView) rootView.findViewById(R.id.score)).setText(game.match_hometeam_score.isEmpty() ? ""
                : game.match_hometeam_score + " : " + game.match_awayteam_score);

        // Loaded after the header is filled, so teams, league, date and score still show when no
        // nomenclature is stored.
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(getActivity());
        if (nom == null) return;

        LinearLayout odds = rootView.findViewById(R.id.odds);
        for (ArrayList<NomContainer.OddCell> row : nom.odds_format_game_screen) {
            LinearLayout line = new LinearLayout(getActivity());
            for (NomContainer.OddCell cell : row) {
                TextView txt = new TextView(getActivity());
                // The padding is in raw pixels, not dp.
                txt.setPadding(8, 12, 8, 12);
                txt.setTextColor(Color.BLACK);
                if ("pink".equals(cell.type)) {
                    txt.setText(cell.title);
                    txt.setBackgroundColor(Color.parseColor("#F8BBD0"));
                } else if ("gray".equals(cell.type)) {
                    // A game without odds, or without this code, shows "-"; title and odd are
                    // joined with no separator, so title "1 " with odd "1.85" gives "1 1.85".
                    String odd = game.odds == null ? null : game.odds.get(cell.code);
                    txt.setText(cell.title + (odd == null ? "-" : odd));
                    txt.setBackgroundColor(Color.parseColor("#E0E0E0"));
                }
                // Width 0 with weight 1 splits each row evenly, e.g. three cells get a third each;
                // empty or unknown types add a blank cell that still takes its share.
                line.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            odds.addView(line);
        }
    }
}
