/*
 * Hosts the solo feed room fragment in a container under a back button and a search button, and
 * logs a page view. The buttons are looked up by id without ButterKnife. Back finishes the
 * activity, and search asks KtvFragmentProvider to open its search page.
 */
package com.lorrenia.ktvlib;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.ktvlib.fragment.PartySoloFeedRoomFragment;
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider;

public class PartyOnlineSingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sing);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PartySoloFeedRoomFragment fragment = new PartySoloFeedRoomFragment();
        // replace drops whatever fragment sits in the container, so after recreation a fresh
        // fragment replaces the restored one.
        transaction.replace(R.id.party_online_sing_fragment, fragment);
        transaction.commit();

        findViewById(R.id.imb_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyOnlineSingActivity.this.finish();
            }
        });
        findViewById(R.id.imb_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvFragmentProvider.INSTANCE.openSearchPage();
            }
        });

        logPageView();
    }

    private void logPageView() {
        // Exceptions thrown while logging are printed and swallowed, so onCreate still completes.
        try {
            EventLogger.getInstance().logPageView("vocal_party", "vocal_party_page", "", null);

        }catch (Exception e){
            e.printStackTrace();

        }
    }
}
