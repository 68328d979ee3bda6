/*
 * Every activity that extends this class records itself in GlobalSingleton.activity during
 * onCreate, and that is how static helpers and fragments reach a Context without passing one.
 */
package com.evvirio.microtech.sdk.ui.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evvirio.microtech.sdk.singleton.GlobalSingleton;

/**
 * Base of the app's activities. The running one is kept in GlobalSingleton.activity.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalSingleton.activity = this;
    }
}
