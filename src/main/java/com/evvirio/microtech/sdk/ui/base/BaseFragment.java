/*
 * Shared helpers for the app's screens: stacking screens over R.id.container, a loading indicator
 * looked up inside rootView, toasts and the soft keyboard. Subclasses must assign rootView in
 * onCreateView; until they do, showLoading and hideLoading do nothing.
 */
package com.evvirio.microtech.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvirio.microtech.R;

/**
 * Base of every screen. Screens are added over R.id.container under a tag, and removed by it.
 */
public class BaseFragment extends Fragment {

    /**
     * Set by subclasses to the view they inflate; it is null before onCreateView.
     */
    public View rootView;

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * The screen goes on the back stack under its tag, so Back closes it.
     */
    public void addFragmentWithTag(Fragment fragment, String tag, FragmentActivity activity) {
        // Uses the given activity's fragment manager; commitAllowingStateLoss lets the change run
        // even after the activity saved its state, but the change is lost if the activity is then
        // recreated.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Pops the tag's back stack entry; a screen added without one (the games) is removed directly.
     */
    public void clearFragmentByTag(String tag) {
        FragmentManager fm = getParentFragmentManager();
        // POP_BACK_STACK_INCLUSIVE pops the entry named tag and every entry above it; false means
        // no entry has that name, and the fallback then removes a fragment found by the tag, or
        // does nothing if there is none.
        if (!fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                fm.beginTransaction().remove(f).commitAllowingStateLoss();
            }
        }
    }

    public void showLoading() {
        setLoadingVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        setLoadingVisibility(View.GONE);
    }

    private void setLoadingVisibility(int visibility) {
        // A missing rootView or a layout without R.id.loading turns the call into a no-op.
        View loading = rootView == null ? null : rootView.findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

    public void showToast(String text) {
        // getActivity is null once the fragment is detached, e.g. when a network reply arrives
        // after the screen closed, so the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showKeyboard(EditText edit, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as one the user did not ask for explicitly, so the
        // system may decline to show the keyboard.
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(EditText edit, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token ties the request to that window; 0 adds no extra hide
        // conditions.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
