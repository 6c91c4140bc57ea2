/*
 * Static helpers that open screens through SongNavigator: the recommend screen for a media bean
 * and location string, or the default screen.
 */
package com.lorrenia.recorder.recorderlib;

import android.content.Context;
import android.util.Log;

import com.lorrenia.framework.route.SongNavigator;
import com.lorrenia.quasato.general.bean.SMMediaBean;

public class ActivityJumpUtil {

    public static void jumpToRecommend(Context context, SMMediaBean bean, String loc) {
        try {
            SongNavigator.jumpToRecommend(context, bean, loc);
        } catch (Exception e) {
            Log.d(ActivityJumpUtil.class.getSimpleName(), "jump2RecommendActivity: intent exception");
        }
    }

    /**
     * This call has no try/catch, so any exception from the navigator reaches the caller.
     */
    public static void jumpToDefault(Context context) {
        SongNavigator.jumpToDefault(context);
    }
}
