/*
 * Binds one news item into the detail layout once the activity exists: its text, an image when a
 * URL is given, a back control that goes through the activity's back handling, and an open button.
 * Any saved item is restored before binding, so the content shown comes from the saved state when
 * there is one. Because putSerializable takes a Serializable, SyNews must implement that interface
 * for the save step to compile.
 */
package com.evvirio.microtech.sdk.sy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.helpers.AppUtils;
import com.evvirio.microtech.sdk.sy.storage.SyNews;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.squareup.picasso.Picasso;

/**
 * Detail view for one news item. news must be assigned before the view is created; it is kept
 * across recreation.
 */
public class SyndicateNewsFragment extends BaseFragment {

    public SyNews news;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_news_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the system recreates the fragment, the item comes back from the saved state.
        if (savedInstanceState != null) {
            // This replaces whatever the caller assigned. Either way news must be non-null by
            // initContent, which reads its fields directly.
            news = (SyNews) savedInstanceState.getSerializable("news");
        }
        initContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every state save under the same key that onActivityCreated reads.
        outState.putSerializable("news", news);
    }

    private void initContent() {

        rootView.findViewById(R.id.back).setOnClickListener(view -> getActivity().onBackPressed());

        TextView tx = rootView.findViewById(R.id.txt);
        tx.setText(news.text);


        ImageView img = rootView.findViewById(R.id.img);

        // With no image URL the view keeps whatever the layout gives it; nothing is cancelled here
        // because this view is not recycled.
        if (news.image != null && news.image.length() > 0) {
            Picasso.get().load(news.image).into(img);
        }

        TextView open = rootView.findViewById(R.id.open);
        // Hidden by default and shown only when the item has a non-empty store URL, which the
        // click handler then opens.
        open.setVisibility(View.GONE);
        if (news.store_url != null && news.store_url.length() > 0) {
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(view -> AppUtils.openMarketIntent(news.store_url, getBaseActivity()));
        }
    }
}
