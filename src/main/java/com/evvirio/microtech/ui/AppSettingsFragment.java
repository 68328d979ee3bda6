/*
 * Shows one of two panels from a single layout, a filters panel or a settings panel, chosen by
 * displayFilters, which the caller sets before the fragment is attached. Each option group is a
 * set of icon and label views that act as one choice: a click reloads UserSettings through
 * SharedPrefsHandler, changes one field, saves it back as JSON and redraws the check marks from
 * the stored value. The ads choice is kept apart, as the "npa" string stored through
 * GlobalSingleton. Destroying the fragment posts AppSettingsChangeEvent.
 */
package com.evvirio.microtech.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.microtech.R;
import com.evvirio.microtech.sdk.backup.SharedPrefsHandler;
import com.evvirio.microtech.sdk.backup.UserSettings;
import com.evvirio.microtech.sdk.helpers.TTFaces;
import com.evvirio.microtech.sdk.helpers.smartbanners.SmartBannerView;
import com.evvirio.microtech.sdk.singleton.GlobalSingleton;
import com.evvirio.microtech.sdk.ui.base.BaseFragment;
import com.evvirio.microtech.storage.events.AppSettingsChangeEvent;
import com.evvirio.microtech.storage.events.onHideTopIconsEvent;
import com.evvirio.microtech.storage.events.onShowTopIconsEvent;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends BaseFragment {


    /**
     * Both flags are read only in onActivityCreated and so take effect only if set before then;
     * displayFilters picks the visible panel and skips the footer banner, and displayBottomBar
     * decides whether the menu is wired or hidden.
     */
    public boolean displayFilters = false;
    public boolean displayBottomBar = false;

    /**
     * Assigned by the matching init method; the refresh and unselect methods use them, so each
     * group's init must run before its refresh.
     */
    ImageView sort_1, sort_2, prediction_1, prediction_2, prediction_3, prediction_4, add_off, add_on, notif_off, notif_on;
    TextView txt_sort_1, txt_sort_2, txt_prediction_1, txt_prediction_2, txt_prediction_3, txt_prediction_4, txt_add_off, txt_add_on, txt_notif_off, txt_notif_on;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hiding the unused panel first means only one panel is ever visible.
        initContainerToShow();

        initBottomMenu();
        // Every option group is bound whichever panel is visible, so all their view ids must exist
        // in the layout.
        initInterface();


        // The footer banner is built only for the settings panel.
        if(!displayFilters) {
            RelativeLayout adsLayout = rootView.findViewById(R.id.footer_banner);
            if (adsLayout != null) {
                try {
                    // Any exception while building the banner is swallowed, so the rest of the
                    // screen still opens without it.
                    SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(12), adsLayout);
                }catch (Exception ex){}
            }
        }
    }

    /**
     * Mirrors the leagues menu, with btn_3 as this screen's own tab; its listener only hides the
     * top icons.
     */
    private void initBottomMenu() {
        if(displayBottomBar) {
            rootView.findViewById(R.id.btn_1).setOnClickListener(v -> {
                EventBus.getDefault().post(new onShowTopIconsEvent());
                clearFragmentByTag("F_SETTINGS");
            });
            rootView.findViewById(R.id.btn_2).setOnClickListener(v -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
                clearFragmentByTag("F_SETTINGS");
                // Removing this fragment before adding the leagues one keeps a single tagged
                // screen on top.
                addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES", GlobalSingleton.activity);
            });
            rootView.findViewById(R.id.btn_3).setOnClickListener(v -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
            });
            rootView.findViewById(R.id.btn_4).setOnClickListener(v -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
                clearFragmentByTag("F_SETTINGS");
                addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", GlobalSingleton.activity);
            });

            rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            // Without the bottom bar, no button gets a listener and the whole menu is hidden.
            rootView.findViewById(R.id.bottom_menu).setVisibility(View.GONE);
        }

    }

    private void initContainerToShow() {
        if(!displayFilters) {
            rootView.findViewById(R.id.parent_filters).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.parent_settings).setVisibility(View.GONE);
        }
    }

    private void initInterface() {
        initSort();
        initPredictionDisplay();
        initNotifications();
        initAds();
    }

    private void initNotifications() {
        notif_on = rootView.findViewById(R.id.notif_on);
        notif_off = rootView.findViewById(R.id.notif_off);
        txt_notif_on = rootView.findViewById(R.id.txt_notif_on);
        txt_notif_off = rootView.findViewById(R.id.txt_notif_off);

        refreshCheckNotif();

        // UserSettings is reloaded on every click instead of held, so only notif_status changes
        // and any other field saved elsewhere is kept.
        View.OnClickListener listNotifOn = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.notif_status = 1;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckNotif();
        };

        // The icon and its label share one listener, so tapping either one makes the same choice.
        notif_on.setOnClickListener(listNotifOn);
        txt_notif_on.setOnClickListener(listNotifOn);

        View.OnClickListener listNotifOff = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.notif_status = 0;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckNotif();
        };

        notif_off.setOnClickListener(listNotifOff);
        txt_notif_off.setOnClickListener(listNotifOff);
    }

    /**
     * Both marks and label fonts are reset first; then notif_status 1 checks "on", and any other
     * value, such as 0 or a default, checks "off".
     */
    private void refreshCheckNotif() {
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

        unselectNotifSettings();

        if (userSettings.notif_status == 1)
            notif_on.setImageResource(R.drawable.checked_1);
        else
            notif_off.setImageResource(R.drawable.checked_1);

    }

    private void initAds() {
        add_on = rootView.findViewById(R.id.adds_on);
        add_off = rootView.findViewById(R.id.adds_off);
        txt_add_on = rootView.findViewById(R.id.txt_adds_on);
        txt_add_off = rootView.findViewById(R.id.txt_adds_off);

        refreshCheckAds();

        // "npa" = "0" allows personalized ads, "1" disables them
        View.OnClickListener listAdsOn = (v) -> {
            // The value comes before the key in setStringPersistant, and it is saved before the
            // redraw reads it back.
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };

        add_on.setOnClickListener(listAdsOn);
        txt_add_on.setOnClickListener(listAdsOn);

        View.OnClickListener listAdsOff = (v) -> {
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };

        add_off.setOnClickListener(listAdsOff);
        txt_add_off.setOnClickListener(listAdsOff);
    }

    private void refreshCheckAds() {
        // Only "0", compared without case, checks "on"; "1" or any other stored value checks
        // "off".
        String npa = GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity());

        unselectAdsSettings();

        if (npa.equalsIgnoreCase("0"))
            add_on.setImageResource(R.drawable.checked_1);
        else
            add_off.setImageResource(R.drawable.checked_1);

    }

    /**
     * Both icons are cleared so that at most one check mark shows after each refresh.
     */
    private void unselectAdsSettings() {
        add_on.setImageResource(R.drawable.unchecked_1);
        add_off.setImageResource(R.drawable.unchecked_1);
    }

    private void initSort() {
        sort_1 = rootView.findViewById(R.id.sort_1);
        sort_2 = rootView.findViewById(R.id.sort_2);
        txt_sort_1 = rootView.findViewById(R.id.txt_sort_1);
        txt_sort_2 = rootView.findViewById(R.id.txt_sort_2);

        refreshCheckSort();

        // Like the notification listeners, each sort listener reloads, changes only sort_option,
        // saves and redraws.
        View.OnClickListener sort1Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.sort_option = 1;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckSort();
        };

        sort_1.setOnClickListener(sort1Listener);
        txt_sort_1.setOnClickListener(sort1Listener);

        View.OnClickListener sort2Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.sort_option = 2;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckSort();
        };

        sort_2.setOnClickListener(sort2Listener);
        txt_sort_2.setOnClickListener(sort2Listener);
    }

    private void refreshCheckSort() {
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

        unselectSortOptions();

        // Any sort_option other than 1, for example a default 0, marks the second option.
        if (userSettings.sort_option == 1)
            sort_1.setImageResource(R.drawable.checked_1);
        else
            sort_2.setImageResource(R.drawable.checked_1);

    }

    private void unselectSortOptions() {
        sort_1.setImageResource(R.drawable.unchecked_1);
        sort_2.setImageResource(R.drawable.unchecked_1);
    }

    private void unselectNotifSettings() {
        notif_off.setImageResource(R.drawable.unchecked_1);
        notif_on.setImageResource(R.drawable.unchecked_1);

        // Unlike the other unselect methods, this one also resets the typefaces of both
        // notification labels on each refresh.
        txt_notif_off.setTypeface(TTFaces.getFont(this.getBaseActivity(), "fonts/Campton Book.ttf"));
        txt_notif_on.setTypeface(TTFaces.getFont(this.getBaseActivity(), "fonts/Campton Book.ttf"));
    }

    private void initPredictionDisplay() {
        prediction_1 = rootView.findViewById(R.id.prediction_1);
        prediction_2 = rootView.findViewById(R.id.prediction_2);
        prediction_3 = rootView.findViewById(R.id.prediction_3);
        prediction_4 = rootView.findViewById(R.id.prediction_4);

        txt_prediction_1 = rootView.findViewById(R.id.txt_prediction_1);
        txt_prediction_2 = rootView.findViewById(R.id.txt_prediction_2);
        txt_prediction_3 = rootView.findViewById(R.id.txt_prediction_3);
        txt_prediction_4 = rootView.findViewById(R.id.txt_prediction_4);

        refreshCheckPrediction();

        // The four listeners differ only in the value 1 to 4 written to prediction_option.
        View.OnClickListener click1Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.prediction_option = 1;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckPrediction();
        };

        View.OnClickListener click2Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.prediction_option = 2;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckPrediction();
        };

        View.OnClickListener click3Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.prediction_option = 3;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckPrediction();
        };

        View.OnClickListener click4Listener = (v) -> {
            UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

            userSettings.prediction_option = 4;

            SharedPrefsHandler.saveUserSettings(userSettings.toJSON(), getActivity());

            refreshCheckPrediction();
        };

        // Icon and label of each option share the same listener.
        prediction_1.setOnClickListener(click1Listener);
        txt_prediction_1.setOnClickListener(click1Listener);

        prediction_2.setOnClickListener(click2Listener);
        txt_prediction_2.setOnClickListener(click2Listener);

        prediction_3.setOnClickListener(click3Listener);
        txt_prediction_3.setOnClickListener(click3Listener);

        prediction_4.setOnClickListener(click4Listener);
        txt_prediction_4.setOnClickListener(click4Listener);
    }

    private void refreshCheckPrediction() {
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(getActivity());

        unselectPredictionOptions();

        // A value outside 1 to 4 matches no case, so all four options are left unchecked.
        switch (userSettings.prediction_option) {
            case 1:
                prediction_1.setImageResource(R.drawable.checked_1);
                break;
            case 2:
                prediction_2.setImageResource(R.drawable.checked_1);
                break;
            case 3:
                prediction_3.setImageResource(R.drawable.checked_1);
                break;
            case 4:
                prediction_4.setImageResource(R.drawable.checked_1);
                break;
        }
    }

    /**
     * Clearing all four icons before setting one keeps the group to a single check mark.
     */
    private void unselectPredictionOptions() {
        prediction_1.setImageResource(R.drawable.unchecked_1);
        prediction_2.setImageResource(R.drawable.unchecked_1);
        prediction_3.setImageResource(R.drawable.unchecked_1);
        prediction_4.setImageResource(R.drawable.unchecked_1);
    }


    @Override
    public void onDestroy() {
        // Posted on every destroy whether or not a setting changed, before super.onDestroy runs.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        super.onDestroy();
    }
}
