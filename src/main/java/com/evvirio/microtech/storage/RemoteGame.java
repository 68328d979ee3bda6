/*
 * Gson target for one game from the server. Scores and times stay strings, and an empty home score
 * makes the game rows and the game screen show no score.
 */
package com.evvirio.microtech.storage;

import java.util.HashMap;

/**
 * One game as the server sends it. hidden is set by the app's search.
 */
public class RemoteGame {
    public long match_id;
    public long league_id;
    public String league_name;
    public String country_name;
    public String match_date;
    public String match_time;
    public String match_hometeam_name;
    public String match_awayteam_name;
    public String match_hometeam_score;
    public String match_awayteam_score;
    public String match_status;
    /**
     * Bet code to odd, e.g. "ODD_1" to "1.85".
     */
    public HashMap<String, String> odds;
    /**
     * Tips for 1X2, double chance, over/under and GG/NGG, in that order.
     */
    public String[] predictions;

    /**
     * transient keeps Gson from reading or writing it, so every parsed game starts visible.
     */
    public transient boolean hidden;
}
