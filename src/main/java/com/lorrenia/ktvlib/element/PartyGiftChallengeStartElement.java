/*
 * Shows a gift challenge's start for three seconds. show formats the singer's nickname, the target
 * score and the time into one string, makes the view visible and schedules hideTask to hide it
 * again. A null singer, user info or nickname gives an empty name, and a null info gives zero for
 * both numbers.
 */
package com.lorrenia.ktvlib.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeInfo;
import com.lorrenia.quasato.online.smgateway.bean.Singer;

/**
 * The start of a singer's gift challenge: its target starlight and time, shown for a moment.
 */
public class PartyGiftChallengeStartElement extends TextView {

    private static final long SHOWN_MS = 3000L;

    public PartyGiftChallengeStartElement(Context context) {
        this(context, null);
    }

    public PartyGiftChallengeStartElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void show(Singer singer, GiftChallengeInfo info) {
        String name = singer != null && singer.getUserInfo() != null && singer.getUserInfo().nickName != null
                ? singer.getUserInfo().nickName : "";
        int score = info != null ? info.challengeScore : 0;
        int seconds = info != null ? info.challengeTime : 0;
        setText(ResourceUtils.getString(R.string.party_gift_challenge_start, name, score, seconds));
        setVisibility(View.VISIBLE);
        // The pending hide is cancelled before a new one is posted, so each call restarts the
        // timer: shown at 0 ms and again at 2000 ms, the view hides at 5000 ms, not 3000.
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOWN_MS);
    }

    private final Runnable hideTask = () -> setVisibility(View.GONE);
}
