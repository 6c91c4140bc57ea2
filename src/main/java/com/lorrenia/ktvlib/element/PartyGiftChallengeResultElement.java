/*
 * Shows the outcome of a singer's gift challenge as a text view that stays hidden until show() is
 * called. setSinger stores the singer's nickname, or an empty string if the singer, its user info
 * or the nickname is null. setResult then formats the success or failure string with the stored
 * name, so the singer must be set before the result. show and hide only change visibility, and
 * setResult leaves visibility as it is.
 */
package com.lorrenia.ktvlib.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;

/**
 * The end of a singer's gift challenge: whether the room reached the target.
 */
public class PartyGiftChallengeResultElement extends TextView {

    private String singerName = "";

    public PartyGiftChallengeResultElement(Context context) {
        this(context, null);
    }

    public PartyGiftChallengeResultElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setSinger(Singer singer) {
        singerName = singer != null && singer.getUserInfo() != null && singer.getUserInfo().nickName != null
                ? singer.getUserInfo().nickName : "";
    }

    public void setResult(GiftChallengeItem item) {
        // Both a null item and any result other than RESULT_SUCCESS give the failure text.
        boolean success = item != null && item.challengeResult == GiftChallengeItem.RESULT_SUCCESS;
        setText(ResourceUtils.getString(success ? R.string.party_gift_challenge_success
                : R.string.party_gift_challenge_failure, singerName));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
