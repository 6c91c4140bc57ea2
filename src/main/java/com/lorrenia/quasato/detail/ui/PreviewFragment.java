/*
 * Hosts a ViewPager inside a SwipeLayout and passes their events on to two optional listeners. The
 * listeners and the starting open state are stored through setters, so they must be set before the
 * view is created. onViewCreated then hands the pager to the page listener and applies the stored
 * open state. Page events reach the page listener whenever one is set, while swipe events also
 * need the fragment to be attached to an activity.
 */
package com.lorrenia.quasato.detail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.common.view.SwipeLayout;
import com.lorrenia.quasato.R;

public class PreviewFragment extends Fragment {

    private ViewPager viewPager;
    private SwipeLayout swipeLayout;
    private PreviewPageListener pageListener;
    private PreviewSwipeListener swipeListener;
    /**
     * Read only in onViewCreated, so changing it later has no effect until the view is rebuilt.
     */
    private boolean swipeOpened = false;

    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.vp_preview);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipableLayout);

        // The listener reads pageListener when each event fires, so a page listener set after view
        // creation still gets page events.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onScrollStateChanged(state);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }
        });

        // bindViewPager runs once per view creation, so a listener set afterwards is never given
        // the pager.
        if (pageListener != null) {
            pageListener.bindViewPager(viewPager);
        }

        swipeLayout.setOnLayoutSwipeListener(new SwipeLayout.OnLayoutSwipeListener() {
            @Override
            public void onClosed(int direction) {
                // Swipe callbacks can fire after the fragment has lost its activity, and this
                // check drops them.
                if (getActivity() != null && swipeListener != null) {
                    swipeListener.onSwipeClosed(direction);
                }
            }

            @Override
            public void onOpened(int direction) {
                if (getActivity() != null && swipeListener != null) {
                    swipeListener.onSwipeOpened(direction);
                }
            }
        });

        if (swipeOpened) {
            swipeLayout.open();
        } else {
            swipeLayout.close();
        }
    }

    public void setPageListener(PreviewPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setSwipeListener(PreviewSwipeListener listener) {
        swipeListener = listener;
    }

    public void setCurrentPage(int page) {
        // Jumps without animation; viewPager stays null until onViewCreated, so an earlier call
        // throws a NullPointerException.
        viewPager.setCurrentItem(page, false);
    }

    public void setSwipeOpened(boolean opened) {
        swipeOpened = opened;
    }

    public void updateSwipeState(boolean opened) {
        // Moves the live layout but leaves swipeOpened unchanged, so a recreated view goes back to
        // the value from setSwipeOpened.
        if (isAdded() && swipeLayout != null) {
            if (opened) {
                swipeLayout.open();
            } else {
                swipeLayout.close();
            }
        }
    }

    public interface PreviewPageListener {
        void onPageSelected(int pos);

        void onPageScrolled(int pos, float offset, int offsetPixel);

        void bindViewPager(ViewPager viewPager);

        void onScrollStateChanged(int state);
    }

    public interface PreviewSwipeListener {
        void onSwipeOpened(int direction);

        void onSwipeClosed(int direction);
    }
}
