/*
 * Places a RoomsFragment in the container, hands it every extra of the launching intent as its
 * arguments, and logs a page view under the page name below.
 */
package com.lorrenia.ktvlib;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.ktvlib.fragment.RoomsFragment;

/**
 * 我的房间
 */

public class RoomsActivity extends BaseActivity {

    @Override
    public String getCurrentPageName() {
        return "party_myroom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ktv_rooms);

        RoomsFragment fragment = new RoomsFragment();
        // getExtras returns null when the intent has no extras, and the fragment then gets null
        // arguments.
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        EventLogger.getInstance().logPageView(getCurrentPageName(), null, null, null);
    }
}
