/*
 * Fixes the exact sequence of visibility, primary and lazy-load callbacks that BaseFragment3 sends
 * as a page is added, hidden and shown, has its user-visible hint toggled, and loses focus when
 * the activity pauses. Page records each callback as a string, so a single list comparison checks
 * both which callbacks fire and in what order.
 */
package com.lorrenia.framework.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseFragment3Test {

    public static class Page extends BaseFragment3 {
        /**
         * Filled in the order the callbacks arrive.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onPrimaryChanged(boolean primary) {
            events.add("primary " + primary);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            events.add("visible " + visible);
        }

        @Override
        public void onLazyLoad(boolean isInit) {
            events.add("load " + isInit);
        }
    }

    @Test
    public void aPageLoadsWhenFirstSeenAndHearsEachChangeOfVisibility() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Page page = new Page();
        // commitNow runs each transaction at once, so the events of each step are recorded before
        // the next step begins.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        activity.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(page).commitNow();
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        controller.pause();

        List<String> expected = new ArrayList<>();
        // Adding the page makes it visible and triggers the first, initial load.
        expected.add("visible true");
        expected.add("load true");
        // Hiding and then showing the page gives visible false and visible true, and coming back
        // is followed by a non-initial load.
        expected.add("visible false");
        expected.add("visible true");
        expected.add("load false");
        // Clearing the hint reports primary false before visible false. Setting the hint again
        // reports primary true, visible true and another non-initial load.
        expected.add("primary false");
        expected.add("visible false");
        expected.add("primary true");
        expected.add("visible true");
        expected.add("load false");
        // Pausing the activity ends the sequence with visible false.
        expected.add("visible false");
        assertEquals(expected, page.events);
    }
}
