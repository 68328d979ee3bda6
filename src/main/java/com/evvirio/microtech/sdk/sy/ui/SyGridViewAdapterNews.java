/*
 * Binds news entries into cells from the news cell layout, with the same recycling rules as the
 * app adapter but without any resizing. Every call sets text, image, header, badge and visibility
 * for the item at that position, so a recycled cell shows nothing from its previous item.
 */
package com.evvirio.microtech.sdk.sy.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.sy.storage.BaseSyObject;
import com.squareup.picasso.Picasso;

class SyGridViewAdapterNews extends ArrayAdapter<BaseSyObject> {

    public SyGridViewAdapterNews(Context context, int textViewResourceId, BaseSyObject[] objects) {
        super(context, textViewResourceId, objects);

    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {

        View v = cellView;
        if (v == null) {
            // Only inflated when there is no cell to reuse; all fields below are rebound in both
            // cases.
            v = View.inflate(getContext(), R.layout.z_sy_cell_news, null);
        }
        TextView txt = v.findViewById(R.id.txt);
        TextView header_txt = v.findViewById(R.id.header_txt);

        txt.setText(getItem(position).text);

        ImageView img = v.findViewById(R.id.img);
        if (getItem(position).image != null && getItem(position).image.length() > 0) {
            Picasso.get().load(getItem(position).image).into(img);
        } else {
            // Cancelling stops an earlier load for this reused view from filling it after the
            // drawable is cleared.
            Picasso.get().cancelRequest(img);
            img.setImageDrawable(null);
        }

        // A null header hides the header line completely (GONE), so the text moves up.
        if (getItem(position).header == null) {
            header_txt.setVisibility(View.GONE);
        } else {
            header_txt.setText(getItem(position).header);
            header_txt.setVisibility(View.VISIBLE);
        }
        v.setTag(getItem(position).id);

        View img_new = v.findViewById(R.id.img_new);
        if (getItem(position).is_new == 1) {
            img_new.setVisibility(View.VISIBLE);
        } else {
            img_new.setVisibility(View.INVISIBLE);
        }

        View cell_content = v.findViewById(R.id.cell_content);
        // Hidden items stay INVISIBLE to keep their slot, except the last item, which is removed
        // from layout with GONE.
        if (getItem(position).hidden == 1) {
            if (position == getCount() - 1) {
                cell_content.setVisibility(View.GONE);
            } else {
                cell_content.setVisibility(View.INVISIBLE);
            }
        } else {
            cell_content.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
