/*
 * Lists the games of one ticket, each with its teams, date, the bet's long name from the
 * nomenclature and its odd, and offers to save the ticket to the user's tickets on the server. The
 * caller sets hash and games before adding the fragment, as BetGeneratorFragment.generate does.
 * onActivityCreated then binds the list and decides whether the save button shows. A successful
 * save hides the button, so this screen cannot send the same ticket twice.
 */
package com.evvirio.microtech.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteTicketPrediction;
import com.evvirio.microtech.storage.nomenclator.NomContainer;
import com.evvirio.microtech.storage.nomenclator.NomenclatorHandler;

import java.util.ArrayList;

/**
 * The predictions of one ticket. A generated ticket comes with its hash and can be saved; a saved
 * one comes with a null hash.
 */
public class BetGenTicketDetailsFragment extends BaseFragment {

    /**
     * Drives whether the save button shows and is sent as the hash parameter of the save request.
     */
    public String hash;
    /**
     * Backs the ArrayAdapter directly, so it must be non-null before onActivityCreated runs.
     */
    public ArrayList<RemoteTicketPrediction> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen_ticket, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded once here and used by every row through getBetName; if it is null, each bet is
        // shown by its code.
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(getActivity());

        ListView list = rootView.findViewById(R.id.list);
        // The resource 0 is never inflated, because getView supplies its own row layout.
        list.setAdapter(new ArrayAdapter<RemoteTicketPrediction>(getActivity(), 0, games) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // A recycled row keeps its views, and all four of its texts are replaced below.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket_prediction, parent, false);
                }
                RemoteTicketPrediction prediction = getItem(position);
                ((TextView) row.findViewById(R.id.teams)).setText(prediction.match.match_hometeam_name + " - " + prediction.match.match_awayteam_name);
                ((TextView) row.findViewById(R.id.date)).setText(prediction.match.match_date + " " + prediction.match.match_time);
                ((TextView) row.findViewById(R.id.bet)).setText(getBetName(nom, prediction.code));
                ((TextView) row.findViewById(R.id.odd)).setText(prediction.odd);
                return row;
            }
        });

        View save = rootView.findViewById(R.id.btn_save);
        // With a null hash the button is hidden; otherwise the click handler passes the button
        // along so that the reply can hide it.
        if (hash == null) {
            save.setVisibility(View.GONE);
        } else {
            save.setOnClickListener(v -> saveTicket(save));
        }
    }

    /**
     * The bet's long name from odd_details_betgen; the code itself when it is not listed there.
     */
    private static String getBetName(NomContainer nom, String code) {
        if (nom != null) {
            // Linear search on an exact, case-sensitive code where the first match wins, e.g. code
            // "ODD_1" listed with l_name "Home win" shows "Home win".
            for (NomContainer.OddDetail detail : nom.odd_details_betgen) {
                if (detail.code.equals(code)) return detail.l_name;
            }
        }
        return code;
    }

    private void saveTicket(View save) {
        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=saveTicket&user_id=" +
                SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity()) + "&hash=" + hash;

        // A GET with a null JSON body through a new request queue; the reply's contents are not
        // read, and any successful response counts as saved.
        Volley.newRequestQueue(getActivity()).add(new JsonObjectRequest(url, null, response -> {
            // After an error the button stays visible, so the user can tap it again.
            save.setVisibility(View.GONE);
            showToast("Ticket saved");
        }, error -> showToast("The ticket was not saved")));
    }
}
