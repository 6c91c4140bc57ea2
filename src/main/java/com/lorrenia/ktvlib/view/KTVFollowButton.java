/*
 * A follow button that maps an integer follow status to one of three looks: status 1 shows a
 * "following" label, status 3 shows a friend label, and every other value shows the follow prompt
 * with white text on its own background.
 */
package com.lorrenia.ktvlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;

public class KTVFollowButton extends BaseFollowButton {
    public KTVFollowButton(Context context) {
        super(context);
    }

    public KTVFollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.FollowButton);
    }

    public KTVFollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setFollow(int isFollow) {
        // Statuses 1 and 3 share the same text color and followed background and differ only in
        // the label. Statuses 0, 2 and any unknown value fall to the default case.
        switch (isFollow) {
            case 1:
                setText(R.string.following);
                setTextColor(Color.parseColor("#4D9197A3"));
                setBackground(ResourceUtils.getDrawable(R.drawable.user_card_follow_button_followed));
                break;
            case 3:
                setText(R.string.ktvlib_user_follow_status_friend);
                setTextColor(Color.parseColor("#4D9197A3"));
                setBackground(ResourceUtils.getDrawable(R.drawable.user_card_follow_button_followed));
                break;
            default:
                setText(R.string.follow_new);
                setTextColor(Color.WHITE);
                setBackground(ResourceUtils.getDrawable(R.drawable.bg_ktv_user_card_follow));
                break;
        }
    }
}
