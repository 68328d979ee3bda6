/*
 * Bet-generator screen: shows the nomenclature's bet types as a multiple-choice list, sends the
 * ticked codes to the server and opens the returned ticket in BetGenTicketDetailsFragment. It also
 * wires a four-button bottom menu that closes the screen under the F_BET_GEN tag and opens leagues
 * or settings, posting EventBus messages about the top icons. List positions match betTypes
 * indexes, because the labels are built from betTypes in the same order, and generate relies on
 * that.
 */
package com.evvirio.microtech.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteTicket;
import com.evvirio.microtech.storage.events.onHideTopIconsEvent;
import com.evvirio.microtech.storage.events.onShowTopIconsEvent;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Ticks bet types from the nomenclature's odd_details_betgen and asks the server for a ticket
 * with them.
 */
public class BetGeneratorFragment extends BaseFragment {

    /**
     * Kept so that generate can read the checked positions.
     */
    ListView list;
    /**
     * Starts empty so that generate's loop has nothing to visit when there is no nomenclature;
     * otherwise it is replaced by the nomenclature's own list.
     */
    ArrayList<NomContainer.OddDetail> betTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBottomMenu();

        NomContainer nom = NomenclatorHandler.loadNomenclatoare(getActivity());
        ArrayList<String> names = new ArrayList<>();
        if (nom != null) {
            betTypes = nom.odd_details_betgen;
            for (NomContainer.OddDetail detail : betTypes) {
                names.add(detail.l_name);
            }
        }

        list = rootView.findViewById(R.id.list);
        // CHOICE_MODE_MULTIPLE makes the ListView track the ticks itself; generate reads them back
        // through getCheckedItemPositions.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));

        rootView.findViewById(R.id.btn_generate).setOnClickListener(v -> generate());
        // My tickets opens on top of this screen, so Back returns here.
        rootView.findViewById(R.id.btn_my_tickets).setOnClickListener(v ->
                addFragmentWithTag(new MyTicketsFragment(), "F_MY_TICKETS", getBaseActivity()));
    }

    private void initBottomMenu() {
        rootView.findViewById(R.id.btn_1).setOnClickListener(v -> {
            EventBus.getDefault().post(new onShowTopIconsEvent());
            // clearFragmentByTag also pops any back stack entries above F_BET_GEN, so this button
            // leaves neither the generator nor anything stacked over it.
            clearFragmentByTag("F_BET_GEN");
        });
        rootView.findViewById(R.id.btn_2).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_BET_GEN");
            // Added after the generator is cleared, so the leagues screen replaces it instead of
            // stacking over it.
            addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", GlobalSingleton.activity);
        });
        rootView.findViewById(R.id.btn_3).setOnClickListener(v -> {
            EventBus.getDefault().post(new onHideTopIconsEvent());
            clearFragmentByTag("F_BET_GEN");
            AppSettingsFragment frag = new AppSettingsFragment();
            frag.displayFilters = true;
            frag.displayBottomBar = true;
            addFragmentWithTag(frag, "F_SETTINGS", GlobalSingleton.activity);
        });
        rootView.findViewById(R.id.btn_4).setOnClickListener(v -> {
            // Button 4 only posts the hide event and stays on this screen.
            EventBus.getDefault().post(new onHideTopIconsEvent());
        });

        // A white background marks the fourth button, the one that keeps this screen, as the
        // current one.
        rootView.findViewById(R.id.btn_4).setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * The ticked codes go comma-separated; the ticket comes back unsaved, under its hash.
     */
    private void generate() {
        ArrayList<String> codes = new ArrayList<>();
        // Sparse: a position that was never ticked is absent and reads as false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // For example, ticking positions 0 and 2 of three bet types collects the first and third
        // codes; with no nomenclature the loop is empty and the toast below fires.
        for (int i = 0; i < betTypes.size(); i++) {
            if (checked.get(i)) {
                codes.add(betTypes.get(i).code);
            }
        }
        if (codes.isEmpty()) {
            showToast("Choose at least one bet type");
            return;
        }

        // The loading indicator stays until one of the two listeners hides it.
        showLoading();
        // The codes are joined by commas and then percent-encoded, e.g. 1X and GG give
        // codes=1X%2CGG.
        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=generateTicket&user_id=" +
                SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity()) +
                "&codes=" + URLEncoder.encode(String.join(",", codes), StandardCharsets.UTF_8);

        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(url, null, response -> {
            hideLoading();
            // Only the reply's "ticket" object is mapped onto RemoteTicket.
            RemoteTicket ticket = new Gson().fromJson(response.optJSONObject("ticket").toString(), RemoteTicket.class);

            BetGenTicketDetailsFragment f = new BetGenTicketDetailsFragment();
            f.hash = ticket.hash;
            // Wraps the array in the ArrayList type that BetGenTicketDetailsFragment.games holds.
            f.games = new ArrayList<>(Arrays.asList(ticket.games));
            // The hash is passed on, so the detail screen shows its save button.
            addFragmentWithTag(f, "F_TICKET_GAMES_DETAILS", GlobalSingleton.activity);
        }, error -> hideLoading()));
    }
}
