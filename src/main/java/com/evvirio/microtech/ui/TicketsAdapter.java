/*
 * Lists saved tickets as row_ticket rows and passes delete taps to a listener set by the owning
 * screen. A tap never removes anything by itself: the listener decides, and delete(ticket) is how
 * it drops the row afterwards. Each row reads f_match_date and f_match_time as they are set on the
 * ticket.
 */
package com.evvirio.microtech.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.storage.RemoteTicket;

import java.util.ArrayList;

/**
 * A row per saved ticket: the date and time of its earliest game, its number of games and a
 * delete control.
 */
public class TicketsAdapter extends ArrayAdapter<RemoteTicket> {

    public interface DeleteListener {
        void onDelete(RemoteTicket ticket);
    }

    private DeleteListener deleteListener;

    public TicketsAdapter(Context context, int resource, ArrayList<RemoteTicket> tickets) {
        super(context, resource, tickets);
    }

    /**
     * Must be set before any delete control is tapped, since the click handler in getView calls it
     * directly.
     */
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * ArrayAdapter.remove notifies the list by default, so the row disappears at once.
     */
    public void delete(RemoteTicket ticket) {
        remove(ticket);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket, parent, false);
        }
        RemoteTicket ticket = getItem(position);
        ((TextView) row.findViewById(R.id.date)).setText(ticket.f_match_date + " " + ticket.f_match_time);
        ((TextView) row.findViewById(R.id.count)).setText(ticket.games.length + " games");
        // The handler is reattached on every bind, so a recycled row always deletes the ticket it
        // now shows.
        row.findViewById(R.id.delete).setOnClickListener(v -> deleteListener.onDelete(ticket));
        return row;
    }
}
