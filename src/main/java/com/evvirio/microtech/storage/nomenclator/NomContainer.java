/*
 * Gson target for the odds nomenclature: general explanations of the odds, the bet types the
 * generator offers with their long and short names, and the cell grid of the game screen.
 */
package com.evvirio.microtech.storage.nomenclator;

import java.util.ArrayList;

/**
 * The nomenclature, filled by Gson from the JSON that NomenclatorHandler keeps.
 */
public class NomContainer {

    public ArrayList<OddInfo> odds_info_general;
    /**
     * Read by BetGeneratorFragment for its list of ticked bet types, and by
     * BetGenTicketDetailsFragment to turn a code into l_name.
     */
    public ArrayList<OddDetail> odd_details_betgen;
    /**
     * Rows of cells for the game screen.
     */
    public ArrayList<ArrayList<OddCell>> odds_format_game_screen;

    public static class OddInfo {
        public String title;
        public String explanation;
        public String group;
    }

    public static class OddDetail {
        public String l_name;
        public String s_name;
        public String code;
    }

    /**
     * type is "pink" (a header with a title), "gray" (a title and the odd of code) or "empty".
     */
    public static class OddCell {
        public String type;
        public String title;
        /**
         * Key into RemoteGame.odds for gray cells; the other cell types do not read it.
         */
        public String code;
    }
}
