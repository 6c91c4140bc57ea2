/*
 * Holds login prompt texts, Facebook permission names and three login tip kind numbers as static
 * values shared across the app. The texts come from string resources through ResourceUtils.
 */
package com.lorrenia.quasato.user;

import com.lorrenia.framework.utils.ResourceUtils;

public class UserLoginConfig {
    /**
     * Each tip is read once, when the class is initialised, so later changes to the resolved
     * strings reach these fields only after refreshTips runs.
     */
    public static String defaultTip = ResourceUtils.getString(R.string.user_login_tips_default);
    public static String likeTip = ResourceUtils.getString(R.string.user_login_tip3_like);
    public static String commentTip = ResourceUtils.getString(R.string.user_login_tip3_comment);
    public static String repostTip = ResourceUtils.getString(R.string.user_login_tip3_repost);
    public static String postTip = ResourceUtils.getString(R.string.user_login_tip3_post);
    public static String postCoverTip = ResourceUtils.getString(R.string.user_login_tip_post_cover_745);

    public static final String[] facebookPermissions = {
            "public_profile", "email", "user_friends", "user_birthday", "user_hometown", "user_gender"

    };

    public static int loginTipKindOne = 1;
    public static int loginTipKindTwo = 2;
    public static int loginTipKindThree = 3;

    /**
     * Re-reads all six tips from the same resource ids that the field initialisers use, so both
     * lists must stay in step when a tip is added.
     */
    public static void refreshTips() {
        defaultTip = ResourceUtils.getString(R.string.user_login_tips_default);
        likeTip = ResourceUtils.getString(R.string.user_login_tip3_like);
        commentTip = ResourceUtils.getString(R.string.user_login_tip3_comment);
        repostTip = ResourceUtils.getString(R.string.user_login_tip3_repost);
        postTip = ResourceUtils.getString(R.string.user_login_tip3_post);
        postCoverTip = ResourceUtils.getString(R.string.user_login_tip_post_cover_745);
    }

}
