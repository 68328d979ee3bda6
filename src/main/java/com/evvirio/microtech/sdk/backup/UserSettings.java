/*
 * Holds the display choices that SharedPrefsHandler saves as JSON; toJSON serialises every public
 * field, and collapsed_leagues keeps each folded league id at most once.
 */
package com.evvirio.microtech.sdk.backup;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * sort_option 1 groups the games by league, 2 lists them flat. prediction_option 1 to 4 picks the
 * tip shown on each game (1X2, double chance, over/under, GG/NGG).
 */
public class UserSettings {

    public int sort_option = 1;
    public int prediction_option = 1;
    public int notif_status = 1;
    public ArrayList<Long> collapsed_leagues = new ArrayList<>();

    public void expandLeague(long id) {
        // Long.valueOf selects remove(Object), not remove(int index); it removes the id if present
        // and does nothing otherwise.
        collapsed_leagues.remove(Long.valueOf(id));
    }

    public void collapseLeague(long id) {
        if (!collapsed_leagues.contains(id)) {
            collapsed_leagues.add(id);
        }
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
