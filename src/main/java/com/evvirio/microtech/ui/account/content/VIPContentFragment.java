/*
 * Inflates the fixed fragment_vip layout and keeps it in BaseFragment's rootView; there is no
 * other state or behaviour.
 */
package com.evvirio.microtech.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;

/**
 * The VIP screen. It only describes the VIP content; nothing here grants it.
 */
public class VIPContentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip, container, false);
        return rootView;
    }
}
