/*
 * Inflates fragment_buy_options and shows only the options its two constructor flags ask for: the
 * remove-ads row when removeAds is true, the VIP row when vip is true. The flags are fixed at
 * construction and read on each onCreateView.
 */
package com.evvirio.microtech.ui.account.purchasing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;

/**
 * Shows the purchase options that its flags name. No purchase is made here: billing is not part
 * of this build.
 */
public class BuyOptionsFragment extends BaseFragment {

    private final boolean removeAds;
    private final boolean vip;

    public BuyOptionsFragment(boolean removeAds, boolean vip) {
        this.removeAds = removeAds;
        this.vip = vip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_options, container, false);
        // GONE rather than INVISIBLE, so a hidden option leaves no gap; e.g. (true, false) shows
        // remove ads alone, as the games screen's ads icon does.
        rootView.findViewById(R.id.option_remove_ads).setVisibility(removeAds ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.option_vip).setVisibility(vip ? View.VISIBLE : View.GONE);
        return rootView;
    }
}
