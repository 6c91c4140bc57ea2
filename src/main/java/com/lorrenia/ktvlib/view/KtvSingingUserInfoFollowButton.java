/*
 * A follow button that is visible only while the follow status is 0; for any other status it
 * removes itself from the layout.
 */
package com.lorrenia.ktvlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;

public class KtvSingingUserInfoFollowButton extends BaseFollowButton {
    public KtvSingingUserInfoFollowButton(Context context) {
        super(context);
    }

    public KtvSingingUserInfoFollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.KtvSingingUserFollowButton);
    }

    public KtvSingingUserInfoFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFollow(int isFollow) {
        // Only 0 shows the button with the follow label. Every other value, including 1 and 3,
        // sets it to GONE so it takes no space, and a later 0 makes it visible again.
        switch (isFollow) {
            case 0:
                setVisibility(VISIBLE);
                setText(R.string.FOLLOW);
                setTextColor(Color.WHITE);
                setBackground(ResourceUtils.getDrawable(R.drawable.bg_ktv_singing_user_follow_button));
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
