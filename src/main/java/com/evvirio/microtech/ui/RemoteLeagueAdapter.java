/*
 * Binds RemoteLeague entries to rows of row_league, showing each league's country and name.
 * getView inflates row_league itself, so the layout id given to the constructor does not shape
 * these rows.
 */
package com.evvirio.microtech.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.storage.RemoteLeague;

import java.util.List;

/**
 * A row per league: its country and its name.
 */
public class RemoteLeagueAdapter extends ArrayAdapter<RemoteLeague> {

    public RemoteLeagueAdapter(Context context, int resource, int textViewResourceId, List<RemoteLeague> leagues) {
        super(context, resource, textViewResourceId, leagues);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; both texts are overwritten, so no earlier value carries
        // over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_league, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.country)).setText(getItem(position).country_name);
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).league_name);
        return convertView;
    }
}
