/*
 * Keeps a set of betting nomenclature data (market explanations, bet codes and the layout of odds
 * on a game screen) as one JSON string in private SharedPreferences. saveNomenclatoare writes the
 * received JSON under a fixed key, and loadNomenclatoare reads it back under the same key and
 * preferences file, then maps it onto a NomContainer with Gson. Until anything has been saved,
 * loading uses the built-in json_initial text instead, so a fresh install still gets a full
 * container. Both methods are static and share only the preferences file name and the key, so the
 * two must stay identical in both places.
 */
package com.evvirio.microtech.storage.nomenclator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NomenclatorHandler {
	/**
	 * Preference key under which the whole nomenclature JSON string is stored; the save and load
	 * methods must both use it or a load would never see a saved value.
	 */
	private final static String KEY_SAVE_N = "0942NAYF24e_nonemclator";
	
	/**
	 * Replaces any stored nomenclature with json in a single string entry; json must be non-null,
	 * because toString() is called on it directly.
	 */
	public static void saveNomenclatoare(JSONObject json, Context context) {
		// Must be the same file name as in loadNomenclatoare; MODE_PRIVATE limits the file to this
		// app.
		SharedPreferences p = context.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		// Stores the serialized text rather than the object, since SharedPreferences only holds
		// primitive types and strings.
		e.putString(KEY_SAVE_N, json.toString());
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a load later in the same process already sees the new JSON.
		e.apply();
	}
	
	/**
	 * Returns the saved nomenclature, or the built-in default when the key is absent, or null when
	 * the stored text is not valid JSON, so callers must handle a null result.
	 */
	public static NomContainer loadNomenclatoare(Context context) {
		
		
		SharedPreferences p = context.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
		
		// Falls back to the built-in nomenclature when nothing has been saved yet
		String jsonNom = p.getString(KEY_SAVE_N
				, json_initial);
		NomContainer nomContainer;
		try {
			// Parsing with org.json first rejects malformed text through JSONException, which
			// leads to the null result below.
			JSONObject jsonObjectFeed = new JSONObject(jsonNom);
			Gson gson = new GsonBuilder().create();
			// Gson binds the top-level keys (odds_info_general, odd_details_betgen,
			// odds_format_game_screen) to matching NomContainer members. Keys with no matching
			// member are skipped by Gson's default behaviour.
			nomContainer = gson.fromJson(jsonObjectFeed.toString(), NomContainer.class);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure yields null rather than falling back to json_initial, so corrupt
			// stored data stays in place until the next save overwrites it.
			nomContainer = null;
		}
		return nomContainer;
	}
	
	/**
	 * Default nomenclature, used only when nothing is stored under KEY_SAVE_N. odds_info_general
	 * holds title, explanation and group for each market. odd_details_betgen maps a long name and
	 * short name to a code string such as ODD_1 or BTS_YES. odds_format_game_screen is an array of
	 * rows, and each row is an array of cells. A "pink" cell is a group header, a "gray" cell
	 * shows a title and carries a code (the same style of code as in odd_details_betgen), and an
	 * "empty" cell leaves the header slot blank. That blank slot lets the HT / FT group continue
	 * over three rows: the first row has the "*HT / FT" header, and the two following rows start
	 * with "empty". Any text saved over this must keep the same shape for the Gson mapping to
	 * produce the same structure.
	 */
	private final static String json_initial= 
			"{\n"
			+"\t\"odds_info_general\":[\n"
			+"\t\t{\"title\":\"+1.5\",\"explanation\":\"Over 1.5 Goals (2 or more goals scored)\",\"group\":\"*Over / Under\"},\n"
			+"\t\t{\"title\":\"-1.5\",\"explanation\":\"Under 1.5 Goals (1 or less goals scored)\",\"group\":\"*Over / Under\"},\n"
			+"\t\t{\"title\":\"+2.5\",\"explanation\":\"Over 2.5 Goals (3 or more goals scored)\",\"group\":\"*Over / Under\"},\n"
			+"\t\t{\"title\":\"-2.5\",\"explanation\":\"Under 2.5 Goals (2 or less goals scored)\",\"group\":\"*Over / Under\"},\n"
			+"\t\t{\"title\":\"+3.5\",\"explanation\":\"Over 3.5 Goals (4 or more goals scored)\",\"group\":\"*Over / Under\"},\n"
			+"\t\t{\"title\":\"-3.5\",\"explanation\":\"Under 3.5 Goals (3 or less goals scored)\",\"group\":\"*Over / Under\"},\n\n"
			+"\t\t{\"title\":\"W1\",\"explanation\":\"Home team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n"
			+"\t\t{\"title\":\"W2\",\"explanation\":\"Away team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n\n"
			+"\t\t{\"title\":\"1/1\",\"explanation\":\"Home wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"1/X\",\"explanation\":\"Home wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"1/2\",\"explanation\":\"Home wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"X/1\",\"explanation\":\"Draw 1st Half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"X/X\",\"explanation\":\"Draw 1st Half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"X/2\",\"explanation\":\"Draw 1st Half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"2/2\",\"explanation\":\"Away wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"2/X\",\"explanation\":\"Away wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n"
			+"\t\t{\"title\":\"2/1\",\"explanation\":\"Away wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n\n"
			+"\t\t{\"title\":\"AH(-1,5) 1\",\"explanation\":\"Home Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n"
			+"\t\t{\"title\":\"AH(-1,5) 2\",\"explanation\":\"Home does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n"
			+"\t\t{\"title\":\"AH(+1,5) 1\",\"explanation\":\"Away does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n"
			+"\t\t{\"title\":\"AH(+1,5) 2\",\"explanation\":\"Away Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"}\n"
			+"\t\t],\n"
			+"\t\n"
			+"\t\"odd_details_betgen\":[\n"
			+"\t\t{\"l_name\":\"1 (home wins)\",\"s_name\":\"1\",\"code\":\"ODD_1\"},\n"
			+"\t\t{\"l_name\":\"X (draw)\",\"s_name\":\"X\",\"code\":\"ODD_X\"},\n"
			+"\t\t{\"l_name\":\"2 (away wins)\",\"s_name\":\"2\",\"code\":\"ODD_2\"},\n"
			+"\t\t\n"
			+"\t\t{\"l_name\":\"1X (home or draw)\",\"s_name\":\"1X\",\"code\":\"ODD_1X\"},\n"
			+"\t\t{\"l_name\":\"X2 (away or draw)\",\"s_name\":\"X2\",\"code\":\"ODD_X2\"},\n"
			+"\t\t{\"l_name\":\"12 (home or away)\",\"s_name\":\"12\",\"code\":\"ODD_12\"},\n"
			+"\t\t\n"
			+"\t\t{\"l_name\":\"GG  (goal goal) \",\"s_name\":\"GG\",\"code\":\"BTS_YES\"},\n"
			+"\t\t{\"l_name\":\"NGG  (no goal goal) \",\"s_name\":\"NGG\",\"code\":\"BTS_NO\"},\n"
			+"\t\t\n"
			+"\t\t{\"l_name\":\"+1.5 (over 1.5)\",\"s_name\":\"+1.5\",\"code\":\"O/U_OVER+1.5\"},\n"
			+"\t\t{\"l_name\":\"-1.5 (under 1.5)\",\"s_name\":\"-1.5\",\"code\":\"O/U_UNDER+1.5\"},\n"
			+"\t\t{\"l_name\":\"+2.5 (over 2.5)\",\"s_name\":\"+2.5\",\"code\":\"O/U_OVER+2.5\"},\n"
			+"\t\t{\"l_name\":\"-2.5 (under 2.5)\",\"s_name\":\"-2.5\",\"code\":\"O/U_UNDER+2.5\"},\n"
			+"\t\t{\"l_name\":\"+3.5 (over 3.5)\",\"s_name\":\"+3.5\",\"code\":\"O/U_OVER+3.5\"},\n"
			+"\t\t{\"l_name\":\"-3.5 (under 3.5)\",\"s_name\":\"-3.5\",\"code\":\"O/U_UNDER+3.5\"},\n"
			+"\t\t\n"
			+"\t\t{\"l_name\":\"W1   (home wins draw no bet)\",\"s_name\":\"W1\",\"code\":\"WI_1\"},\n"
			+"\t\t{\"l_name\":\"W2   (away wins draw no bet)\",\"s_name\":\"W2\",\"code\":\"WI_2\"},\n"
			+"\t\t\n"
			+"\t\t{\"l_name\":\"1/1  (half time 1 / final time 1)\",\"s_name\":\"1/1\",\"code\":\"HT/FT_1/1\"},\n"
			+"\t\t{\"l_name\":\"2/2  (half time 2 / final time 2)\",\"s_name\":\"2/2\",\"code\":\"HT/FT_2/2\"}\n\n"
			+"\t],\n"
			
			
			+"\t\"odds_format_game_screen\":[\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*1X2\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"ODD_2\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*Double chance\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1X / \",\"code\":\"ODD_1X\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"X2 / \",\"code\":\"ODD_X2\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"12 / \",\"code\":\"ODD_12\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*GG / NGG\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"GG / \",\"code\":\"BTS_YES\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"NGG / \",\"code\":\"BTS_NO\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 1.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"+1.5 / \",\"code\":\"O/U_OVER+1.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"-1.5 / \",\"code\":\"O/U_UNDER+1.5\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 2.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"+2.5 / \",\"code\":\"O/U_OVER+2.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"-2.5 / \",\"code\":\"O/U_UNDER+2.5\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 3.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"+3.5 / \",\"code\":\"O/U_OVER+3.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"-3.5 / \",\"code\":\"O/U_UNDER+3.5\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*WDNB\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"W1 / \",\"code\":\"WI_1\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"W2 / \",\"code\":\"WI_2\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*HT / FT\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1/1 / \",\"code\":\"HT/FT_1/1\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1/X / \",\"code\":\"HT/FT_1/X\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1/2 / \",\"code\":\"HT/FT_1/2\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"empty\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2/1 / \",\"code\":\"HT/FT_2/1\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2/X / \",\"code\":\"HT/FT_2/X\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2/2 / \",\"code\":\"HT/FT_2/2\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"empty\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"X/1 / \",\"code\":\"HT/FT_X/1\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"X/X / \",\"code\":\"HT/FT_X/X\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"X/2 / \",\"code\":\"HT/FT_X/2\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (-1.5)\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_-1.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_-1.5\"}\n"
			+"\t\t],\n"
			+"\t\t[\n"
			+"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (+1.5)\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_+1.5\"},\n"
			+"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_+1.5\"}\n"
			+"\t\t]\n"
			+"\t\t\n"
			+"\t]\n\n"
			+"}";
}
