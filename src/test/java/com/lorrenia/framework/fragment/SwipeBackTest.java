package com.lorrenia.framework.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lorrenia.quasato.lofter.detail.activity.PictureDetailViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity's swipe-back hook: a page that turns it on (a BaseSwipeBackActivity) is closed by a
 * swipe from its left edge once its content is set; BaseActivity's pages keep it off (LiveRankTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Test
    public void aSwipeBackPageGetsTheSwipe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDetailViewActivity.class).putExtra("gifFlag", true);
        Activity page = Robolectric.buildActivity(PictureDetailViewActivity.class, intent).setup().get();
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        assertEquals("SwipeBackLayout", decor.getChildAt(0).getClass().getSimpleName());
    }
}
