/*
 * Splits a flat emoji list into ViewPager pages of 8 (2 rows by 4 columns). Each page is a
 * GiftGridView with its own EmojiAdapter, and the two are kept in index-aligned lists. setEmojis
 * builds every page view up front. instantiateItem and destroyItem only attach and detach those
 * prebuilt views, and each grid is initialized the first time it is attached. Every grid shares
 * one click listener, which forwards taps to the OnEmojiClickListener. It also shares one touch
 * listener, which shows the cell's selection highlight while the finger is down.
 */
package com.lorrenia.live.module.emoji.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.live.R;
import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity;
import com.lorrenia.live.module.emoji.ui.listener.OnEmojiClickListener;
import com.lorrenia.live.module.gift.view.GiftGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected Context context;
    OnEmojiClickListener listener;
    ViewPager viewPager;
    /**
     * pages and adapters stay index-aligned, so that index i in one matches index i in the other.
     * setEmojis clears, fills and reverses the two lists together.
     */
    private List<GiftGridView> pages = new ArrayList<>();
    private List<EmojiAdapter> adapters = new ArrayList<>();
    int currentPosition = -1;
    public int selectedPosition = -1;
    /**
     * Holds the last state passed to onPageScrollStateChanged; it is 0 before any scroll event.
     */
    int scrollState = 0;

    public EmojiPagerAdapter(Context context, OnEmojiClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // After setEmojis replaces the page views, the old key objects are no longer in pages and
        // get POSITION_NONE. That tells ViewPager to destroy them and instantiate the new ones.
        int index = pages.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal failures are only printed; the method never throws.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // addView throws IllegalStateException if the grid already has a parent. That is
            // caught and printed, and the same page is still returned.
            container.addView(pages.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        GiftGridView page = pages.get(position);
        // initialize runs at most once per grid, on its first attach. Pages that ViewPager never
        // attaches stay uninitialized.
        if (!page.isInitialized()) {
            page.initialize();
        }
        return pages.get(position);
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Worked example with 19 emojis. Start is 0 and end is 8, so page 1 takes 0 to 7. Then start
     * is 8 and end is 16, so page 2 takes 8 to 15. Page 3 takes 16 to 18 and breaks with start at
     * 19. Start then jumps to 24, which ends the loop with 3 pages. An empty list yields no pages
     * and a count of 0.
     */
    public void setEmojis(List<EmojiInfoEntity> emojis) {
        int start = 0;
        int end;
        int rows = 2;
        int columns = 4;
        int pageItemSize = columns * rows;
        end = start + pageItemSize;
        int total = emojis.size();
        pages.clear();
        adapters.clear();
        while (start < total) {
            List<EmojiInfoEntity> children = new ArrayList<>();
            for (int i = 0; i < pageItemSize; i++) {
                if (start < total) {
                    EmojiInfoEntity giftBaseInfoEntity = emojis.get(start);
                    children.add(giftBaseInfoEntity);
                    start++;
                } else {
                    break;
                }
            }
            if (children.size() > 0) {
                EmojiAdapter adapter = new EmojiAdapter(context, children);
                GiftGridView gridView = new GiftGridView(context);
                gridView.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
                gridView.setColumnCount(columns);
                gridView.setRowCount(rows);
                gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                gridView.setOnItemClickListener(itemClickListener);
                gridView.setOnItemTouchListener(itemTouchListener);
                gridView.setAdapter(adapter);
                adapters.add(adapter);
                pages.add(gridView);
            }
            // After a full page start already equals end. After a short last page this jump pushes
            // start past total, which ends the loop.
            start = end;
            end += pageItemSize;
        }
        // Right-to-left layouts show the pages in reverse order
        if (ResourceUtils.isRtl()) {
            // Both lists are reversed together so that adapters.get(i) still backs pages.get(i).
            Collections.reverse(adapters);
            Collections.reverse(pages);
        }
        // Called after both lists are rebuilt, so that getItemPosition can drop the old page
        // views.
        notifyDataSetChanged();
        if (!pages.isEmpty()) {
        }
    }

    private GiftGridView.OnItemClickListener itemClickListener = new GiftGridView.OnItemClickListener<EmojiInfoEntity>() {

        private EmojiInfoEntity lastItem;

        // Forwards the tapped cell view and its emoji. With no listener set, the tap is ignored.
        @Override
        public void onItemClick(EmojiInfoEntity item, View view, int position) {
            lastItem = item;
            if (listener != null) {
                listener.onEmojiClick(view, lastItem);
            }
        }
    };

    private GiftGridView.OnItemTouchListener itemTouchListener = new GiftGridView.OnItemTouchListener<EmojiInfoEntity>() {

        private EmojiInfoEntity lastItem;

        @Override
        public boolean onItemTouch(EmojiInfoEntity item, View view, MotionEvent motionEvent) {
            lastItem = item;
            // The highlight is looked up inside the touched cell. ACTION_DOWN shows it, and every
            // other action, including MOVE, UP and CANCEL, hides it. Returns false for every
            // action, so the touch is never reported as handled.
            View selectedView = view.findViewById(R.id.emoji_selected);

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    };

}
