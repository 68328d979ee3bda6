/*
 * Binds app entries into grid cells inflated from the app cell layout, resizing each newly
 * inflated cell so its content height follows half the screen width less 80dp. Every call to
 * getView sets each field of the new or recycled cell, including clearing the image and choosing
 * each view's visibility, so nothing from a recycled cell's earlier item carries over. The item id
 * is stored as the cell's tag.
 */
package com.evvirio.microtech.sdk.sy.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.helpers.AppUtils;
import com.evvirio.microtech.sdk.sy.storage.BaseSyObject;
import com.squareup.picasso.Picasso;

class SyGridViewAdapter extends ArrayAdapter<BaseSyObject> {

    public SyGridViewAdapter(Context context, int textViewResourceId,
                             BaseSyObject[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        if (cellView == null) {
            // Sizing runs only on inflation; a recycled cell keeps the height it was given then.
            cellView = View.inflate(getContext(), R.layout.z_sy_cell_app, null);

            // correct size
            RelativeLayout cell_content = cellView.findViewById(R.id.cell_content);
            // Example: on a 1080 px wide screen where 80dp converts to 240 px, 840 px remain, so
            // each cell is 420 px wide and its content 390 px high (420 * 0.93 = 390.6, truncated
            // by the int cast).
            int scr_width = (int) (AppUtils.getScreenSize(getContext()).x - AppUtils.convertDpToPixel(80, getContext()));
            int cell_width = scr_width / 2;

            // The cast requires cell_content's parent in the cell layout to be a LinearLayout; any
            // other parent gives a ClassCastException.
            LinearLayout.LayoutParams l_params = (LinearLayout.LayoutParams) cell_content.getLayoutParams();
            l_params.height = (int) (cell_width * 0.93);
            cell_content.setLayoutParams(l_params);
        }
        TextView txt = cellView.findViewById(R.id.txt);
        if (getItem(position).text != null) {
            txt.setText(getItem(position).text);
        } else {
            txt.setText("");
        }
        ImageView img = cellView.findViewById(R.id.img);
        if (getItem(position).image != null && getItem(position).image.length() > 0) {

            Picasso.get().load(getItem(position).image).into(img);
        } else {
            // Cancelling first stops a load started for this view's previous item from arriving
            // after the drawable is cleared.
            Picasso.get().cancelRequest(img);
            img.setImageDrawable(null);
        }

        TextView header_txt = cellView.findViewById(R.id.header_txt);
        if (getItem(position).header == null) {
            header_txt.setVisibility(View.GONE);
        } else {
            header_txt.setText(getItem(position).header);
            header_txt.setVisibility(View.VISIBLE);
        }

        View cell_content = cellView.findViewById(R.id.cell_content);
        // A hidden item keeps its grid slot as INVISIBLE so neighbouring cells stay in place. Only
        // the last item collapses with GONE, since nothing follows it.
        if (getItem(position).hidden == 1) {
            if (position == getCount() - 1) {
                cell_content.setVisibility(View.GONE);
            } else {
                cell_content.setVisibility(View.INVISIBLE);
            }
        } else {
            cell_content.setVisibility(View.VISIBLE);
        }

        View img_new = cellView.findViewById(R.id.img_new);
        // The per-cell new badge uses INVISIBLE rather than GONE, so the cell layout does not
        // shift when it toggles.
        if (getItem(position).is_new == 1) {
            img_new.setVisibility(View.VISIBLE);
        } else {
            img_new.setVisibility(View.INVISIBLE);
        }

        // The menu fragment indexes its own arrays by position; the tag just carries the id with
        // the view.
        cellView.setTag(getItem(position).id);
        return cellView;
    }
}
