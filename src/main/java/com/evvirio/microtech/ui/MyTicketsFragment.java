/*
 * Downloads the user's saved bet tickets, lists them, and lets the user open or delete each one.
 * onActivityCreated starts one GET request and adds a footer banner. The tickets array in the
 * response is parsed with Gson into RemoteTicket objects, and initInterface gives each one its
 * earliest game time before passing the list to TicketsAdapter. Deleting goes through an optional
 * confirmation dialog whose choice is remembered in SharedPreferences, and tapping a ticket opens
 * its games in a details fragment.
 */
package com.evvirio.microtech.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.helpers.AppUtils;
import com.evvirio.microtech.sdk.helpers.smartbanners.SmartBannerView;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.RemoteTicket;
import com.evvirio.microtech.storage.RemoteTicketPrediction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen_my_tickets, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startDownload();

        RelativeLayout ll_banner = rootView.findViewById(R.id.footer_banner);
        // The banner is built only when the layout has a footer_banner, and any failure while
        // building it is ignored so the list still loads.
        if (ll_banner != null) {
            try {
                SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), ll_banner);
            } catch (Exception e) {
            }
        }
    }

    private void startDownload() {

        showLoading();

        String url = "https://api.example/clients/client/apps/app/appApi_client.php?app=GLOBAL2&fn=getTickets&user_id=" +
                SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity());

        // A new queue is made for every download and stopped in both the success and error
        // callbacks.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            // Loading is hidden as soon as a response arrives, before it is parsed. The queue
            // served only this request.
            queue.stop();
            hideLoading();

            try {
                JSONObject mainObject = new JSONObject(response);

                Gson gson = new GsonBuilder().create();

                ArrayList<RemoteTicket> outputs = new ArrayList<>();

                // The response must hold a "tickets" array. A missing key or malformed JSON
                // throws, is caught, and the user is told instead of the list being built.
                JSONArray array = mainObject.getJSONArray("tickets");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    // Each element is turned back into text so that Gson can map it onto
                    // RemoteTicket.
                    RemoteTicket obj = gson.fromJson(object.toString(), RemoteTicket.class);
                    outputs.add(obj);
                }

                initInterface(outputs);
            } catch (JSONException e) {
                showToast("The tickets could not be loaded");
            }

        }, error -> {
            queue.stop();
            // Network and HTTP errors show the same message as a parse failure.
            hideLoading();
            showToast("The tickets could not be loaded");
        });
        queue.add(sr);
    }

    private void initInterface(ArrayList<RemoteTicket> outputs) {
        // Each ticket must hold at least one game, because games[0] is the starting point in the
        // search for the earliest kickoff.
        for (RemoteTicket ticket : outputs) {
            //set variables for this ticket

            ticket.f_match_time = ticket.games[0].match.match_time;
            ticket.f_match_date = ticket.games[0].match.match_date;

            long lowestTS = AppUtils.getTSFromDateString(ticket.f_match_date, ticket.f_match_time);

            for (RemoteTicketPrediction game : ticket.games) {
                // The earliest timestamp wins and its date and time strings are copied, and a tie
                // keeps the earlier game in the array. For example, games at 18:00 and 15:30 on
                // the same day leave f_match_time at 15:30.
                long ts = AppUtils.getTSFromDateString(game.match.match_date, game.match.match_time);

                if (ts < lowestTS) {
                    lowestTS = ts;
                    ticket.f_match_time = game.match.match_time;
                    ticket.f_match_date = game.match.match_date;
                }
            }
        }

        ListView listView = rootView.findViewById(R.id.list);

        TicketsAdapter adapter = new TicketsAdapter(GlobalSingleton.activity, 0, outputs);
        adapter.setDeleteListener(ticket -> {
            SharedPreferences prefs = GlobalSingleton.activity.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
            // Once show_delete_ticket is stored as true, tickets are deleted at once without
            // asking.
            boolean dontAskAgain = prefs.getBoolean("show_delete_ticket", false);

            if (dontAskAgain) {
                GlobalSingleton.deleteTicketAsync(ticket);
                adapter.delete(ticket);
            } else {
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View popup_view = inflater.inflate(R.layout.z_sy_detele_ticket_popup, null);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setView(popup_view);
                    Dialog dialog = dialogBuilder.create();
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    popup_view.findViewById(R.id.btn_later).setOnClickListener(view -> {
                        dialog.cancel();
                    });

                    popup_view.findViewById(R.id.btn_submit).setOnClickListener(view -> {
                        CheckBox checkBox = popup_view.findViewById(R.id.check_again);

                        // The row leaves the list before the delete request starts, and the
                        // preference is written only when the box is ticked.
                        adapter.delete(ticket);

                        if (checkBox.isChecked()) {
                            prefs.edit().putBoolean("show_delete_ticket", true).apply();
                        }
                        GlobalSingleton.deleteTicketAsync(ticket);
                        dialog.cancel();
                    });

                    // If building or showing the dialog throws, the exception is dropped and the
                    // ticket stays in the list.
                    dialog.show();
                } catch (Exception ignored) {
                }
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            BetGenTicketDetailsFragment f = new BetGenTicketDetailsFragment();
            // The details screen is handed the games directly, with no hash.
            f.hash = null;
            f.games = getArrayList(outputs.get(i));

            addFragmentWithTag(f, "F_TICKET_GAMES_DETAILS", getBaseActivity());
        });
    }

    /**
     * Copies the ticket's games array into a new ArrayList in the same order.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket ticket) {
        ArrayList<RemoteTicketPrediction> arr = new ArrayList<>();
        for (RemoteTicketPrediction obj : ticket.games) {
            arr.add(obj);
        }
        return arr;
    }


}
