/*
 * Tests the bet generator and the saved-tickets screens against the local backend. Each test opens
 * the generator through the games screen's btn_4 and reads or writes tickets on the backend
 * directly with the user id the app has saved, so test and app see the same tickets. The last test
 * calls MyTicketsFragment's private initInterface by reflection to check which game's date and
 * time each ticket shows.
 */
package com.evvirio.microtech;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.storage.RemoteGame;
import com.evvirio.microtech.storage.RemoteTicket;
import com.evvirio.microtech.storage.RemoteTicketPrediction;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.evvirio.microtech.ui.MyTicketsFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BetGeneratorTest extends AppTestBase {

    private String userId;

    private View openBetGenerator() {
        // The saved user id ties the backend calls made here to the tickets the app lists.
        userId = SharedPrefsHandler.getSavedUserId(RuntimeEnvironment.getApplication());
        click(start().getView(), R.id.btn_4);
        return waitForFragment("F_BET_GEN").getView();
    }

    private JSONArray savedTickets() throws Exception {
        // Its length is the number of tickets the backend holds for this user.
        return backend("fn=getTickets&user_id=" + userId).getJSONArray("tickets");
    }

    /** Saves a generated ticket for this user on the stand-in, as "Save" does. */
    private void saveTicketOnBackend() throws Exception {
        // The hash from the generate call is what identifies the ticket to saveTicket.
        String hash = backend("fn=generateTicket&codes=ODD_1&user_id=" + userId).getJSONObject("ticket").getString("hash");
        backend("fn=saveTicket&user_id=" + userId + "&hash=" + hash);
    }

    private ListView openMyTickets(View betGen) {
        click(betGen, R.id.btn_my_tickets);
        ListView list = waitForFragment("F_MY_TICKETS").getView().findViewById(R.id.list);
        // Waiting for an adapter keeps the caller from reading the list before it is filled.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void generatedTicketIsShownAndSaved() throws Exception {
        View betGen = openBetGenerator();
        ListView types = betGen.findViewById(R.id.list);
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(activity);
        // One choice per betgen odd type in the nomenclature, in its order, with l_name as the
        // text.
        assertEquals(nom.odd_details_betgen.size(), types.getAdapter().getCount());
        assertEquals(nom.odd_details_betgen.get(0).l_name, types.getAdapter().getItem(0));

        // Only the first type is checked, so every generated row must carry that type's name and
        // odd.
        types.setItemChecked(0, true);
        click(betGen, R.id.btn_generate);
        View ticket = waitForFragment("F_TICKET_GAMES_DETAILS").getView();
        ListView rows = ticket.findViewById(R.id.list);
        assertTrue(rows.getAdapter().getCount() > 0);
        RemoteTicketPrediction first = (RemoteTicketPrediction) rows.getAdapter().getItem(0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(first.match.match_hometeam_name + " - " + first.match.match_awayteam_name, text(row, R.id.teams));
        assertEquals(first.match.match_date + " " + first.match.match_time, text(row, R.id.date));
        assertEquals(nom.odd_details_betgen.get(0).l_name, text(row, R.id.bet));
        // The shown odd is the match's odds value under the chosen type's code.
        assertEquals(first.match.odds.get(nom.odd_details_betgen.get(0).code), text(row, R.id.odd));

        click(ticket, R.id.btn_save);
        // The backend is asked only once Save has hidden itself, and one ticket is expected for
        // this user.
        waitFor(() -> ticket.findViewById(R.id.btn_save).getVisibility() == View.GONE);
        assertEquals(1, savedTickets().length());
    }

    @Test
    public void myTicketsListsSavedTicketsByTheirEarliestGame() throws Exception {
        View betGen = openBetGenerator();
        // The first visit is made offline: the tickets screen must still leave its loading state
        // when the request fails.
        offline(true);
        click(betGen, R.id.btn_my_tickets);
        View failed = waitForFragment("F_MY_TICKETS").getView();
        waitFor(() -> failed.findViewById(R.id.loading).getVisibility() == View.GONE);
        offline(false);
        // Back closes the failed screen so it can be opened again online.
        activity.onBackPressed();
        saveTicketOnBackend();
        ListView list = openMyTickets(betGen);
        assertEquals(1, list.getAdapter().getCount());
        // The expected text comes from the first game as the backend returns it.
        JSONObject firstGame = savedTickets().getJSONObject(0).getJSONArray("games").getJSONObject(0).getJSONObject("match");
        assertEquals(firstGame.getString("match_date") + " " + firstGame.getString("match_time"),
                text(list.getAdapter().getView(0, null, list), R.id.date));

        // A saved ticket opens with Save hidden; the backend's ticket holds 3 games.
        list.performItemClick(null, 0, 0);
        View details = waitForFragment("F_TICKET_GAMES_DETAILS").getView();
        assertEquals(View.GONE, details.findViewById(R.id.btn_save).getVisibility());
        assertEquals(3, ((ListView) details.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void deletingATicketAsksUntilToldNotTo() throws Exception {
        View betGen = openBetGenerator();
        saveTicketOnBackend();
        saveTicketOnBackend();
        ListView list = openMyTickets(betGen);

        // The first delete asks; "later" keeps the ticket, so both remain.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_later).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // With check_again ticked before submitting, the row goes at once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        popup = ShadowDialog.getLatestDialog();
        ((CheckBox) popup.findViewById(R.id.check_again)).setChecked(true);
        popup.findViewById(R.id.btn_submit).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Polled because the backend delete may finish after the row has already left the adapter.
        waitFor(() -> {
            try {
                return savedTickets().length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // No new dialog appears, the latest is still the earlier one, and the last ticket is
        // removed straight away.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Builds a ticket whose games carry only a date and time, each string split at its single
     * space into match_date and match_time.
     */
    private static RemoteTicket ticket(String... dateTimes) {
        RemoteTicket ticket = new RemoteTicket();
        ticket.games = new RemoteTicketPrediction[dateTimes.length];
        for (int i = 0; i < dateTimes.length; i++) {
            ticket.games[i] = new RemoteTicketPrediction();
            ticket.games[i].match = new RemoteGame();
            ticket.games[i].match.match_date = dateTimes[i].split(" ")[0];
            ticket.games[i].match.match_time = dateTimes[i].split(" ")[1];
        }
        return ticket;
    }

    @Test
    public void ticketShowsItsEarliestGameAndTheFirstOfATie() throws Exception {
        // Opened only so the activity exists; the fragment is then added directly.
        openBetGenerator();
        MyTicketsFragment f = new MyTicketsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, f).commitNow();
        ArrayList<RemoteTicket> tickets = new ArrayList<>();
        // Ticket 1's earliest game is 2030-05-02 15:30, the middle of three; ticket 2's is
        // 2030-05-01 23:00 though listed last; ticket 3's two games fall on the same day at 15:30
        // and 15:30:59, and the first listed, 15:30, must be shown.
        tickets.add(ticket("2030-05-02 18:00", "2030-05-02 15:30", "2030-05-03 09:00"));
        tickets.add(ticket("2030-05-02 15:30", "2030-05-02 15:30:59", "2030-05-01 23:00"));
        tickets.add(ticket("2030-05-02 15:30", "2030-05-02 15:30:59"));

        // initInterface is private, so it is reached by reflection; the assertions read
        // f_match_date and f_match_time from the same ticket objects passed in.
        Method initInterface = MyTicketsFragment.class.getDeclaredMethod("initInterface", ArrayList.class);
        initInterface.setAccessible(true);
        initInterface.invoke(f, tickets);
        assertEquals("2030-05-02 15:30", tickets.get(0).f_match_date + " " + tickets.get(0).f_match_time);
        assertEquals("2030-05-01 23:00", tickets.get(1).f_match_date + " " + tickets.get(1).f_match_time);
        assertEquals("15:30", tickets.get(2).f_match_time);
    }
}
