package com.lorrenia.ktvlib;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.ktvlib.fragment.LobbyCollabFragment;
import com.lorrenia.ktvlib.fragment.LobbyRoomListFragment;

/**
 * A small host for the lobby's room lists, which no page of the tree hosts (the lobby page,
 * {@link LobbyActivity}, shows its title bar alone): the extra "type" (a LobbyPartyType's number)
 * shows {@link LobbyRoomListFragment} for that list, "collab" true shows {@link LobbyCollabFragment}.
 */
public class LobbyListHostActivity extends BaseActivity {

    @Override
    public String getCurrentPageName() {
        return "party_home";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment page = getIntent().getBooleanExtra("collab", false)
                    ? new LobbyCollabFragment()
                    : LobbyRoomListFragment.newInstance(getIntent().getIntExtra("type", 1));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
    }
}
