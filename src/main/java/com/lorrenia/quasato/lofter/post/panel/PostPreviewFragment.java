/*
 * Hosts a ViewPager and relays its paging events to one optional PreviewPageListener. The pager is
 * looked up in onViewCreated, which installs a page-change listener that forwards each scroll,
 * selection and scroll-state event when a listener is set. The listener is then handed the pager
 * through onPagerReady. setPageListener must run before onViewCreated for onPagerReady to reach
 * it, and selectPage needs the pager assigned there.
 */
package com.lorrenia.quasato.lofter.post.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.quasato.R;

public class PostPreviewFragment extends Fragment {
    private PreviewPageListener pageListener;

    private ViewPager pager;

    public static PostPreviewFragment newInstance() {
        return new PostPreviewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.vp_preview);
        // The listener field is read at each event, so a listener set after this point still
        // receives later events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onScrollStateChanged(state);
                }
            }
        });

        // Called once per view creation; a listener set afterwards never gets this call.
        if (pageListener != null) {
            pageListener.onPagerReady(pager);
        }
    }

    public void setPageListener(PreviewPageListener listener) {
        this.pageListener = listener;
    }

    public void selectPage(int position) {
        // Jumps straight to the page without smooth scrolling, and throws NullPointerException if
        // called before onViewCreated.
        pager.setCurrentItem(position, false);
    }

    public interface PreviewPageListener {
        void onScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onScrollStateChanged(int state);

        void onPagerReady(ViewPager pager);
    }
}
