package com.evvirio.microtech.sdk.helpers.smartbanners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner, which is not rebuilt here: it puts a plain, visible "Ad"
 * view into the layout, whatever the settings.
 */
public class SmartBannerView {

    public static void buildBannerWithSettings(Activity activity, Object settings, ViewGroup layout) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.parseColor("#FFE082"));
        layout.removeAllViews();
        layout.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density)));
    }
}
