/*
 * Shows a tabbed room list, either following or history, with a sliding tab strip over a
 * ViewPager, and picks the start tab and the title from an "index" extra. launch starts it for a
 * result. onCreate sets the layout, which binds the views through onContentChanged, then settles
 * tabIndex, logs the page view, builds the pager and sets the title. tabIndex is shared state read
 * by both setupViewPager and the title choice, so it must be final before either runs.
 */
package com.lorrenia.ktvlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.ktvlib.adapter.PartyTabsAdapter;

public class HistoryActivity extends BaseActivity {

    /**
     * Returns silently on a null activity, and the result comes back to the caller's
     * onActivityResult under requestCode. No "index" extra is put, so the screen opens on tab 1.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R2.id.back_iv)
    ImageView mImgBackward;
    @BindView(R2.id.search_iv)
    ImageView mImgSearch;
    @BindView(R2.id.title_tv)
    TextView mTxtTitle;
    @BindView(R2.id.tab_layout)
    SlidingTabLayout tabLayout;
    @BindView(R2.id.view_pager)
    ViewPager viewPager;
    @BindView(R2.id.common_top_divider_line)
    View commonTopDividerLine;
    /**
     * Start tab and title selector: 0 picks the following title, and any other value picks the
     * history title.
     */
    private int tabIndex = 1;

    @Override
    public String getCurrentPageName() {
        return "party_history";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ktv_history);
        Intent intent = getIntent();

        // When set, the "index" extra arrives as a string and has to be parsed
        boolean hasStringIndex = com.quavarex.router.IntentChecker.getInstance().isValid(intent);
        // Read as an int first. If the extra was stored as a String, Bundle returns the default 1
        // here and the parse below replaces it.
        tabIndex = intent.getIntExtra("index", 1);
        if (hasStringIndex) {
            String index = intent.getStringExtra("index");
            try {
                // For example "0" gives tab 0 and the following title. "abc" throws
                // NumberFormatException and falls back to 1, and so does a missing string extra,
                // since parsing null also throws.
                tabIndex = Integer.parseInt(index);
            } catch (Exception e) {
                e.printStackTrace();
                tabIndex = 1;
            }
        }

        EventLogger.getInstance().logPageView(getCurrentPageName(), null, null, null);
        // The views are already bound here because setContentView fired onContentChanged, which
        // ran ButterKnife.bind.
        commonTopDividerLine.setVisibility(View.GONE);
        setupViewPager();

        int titleTxtRes = (tabIndex == 0) ? R.string.ktvlib_room_following_title : R.string.ktvlib_room_history_title;
        mTxtTitle.setText(titleTxtRes);
    }

    private void setupViewPager() {
        PartyTabsAdapter adapter = new PartyTabsAdapter(getSupportFragmentManager(), tabIndex);
        viewPager.setAdapter(adapter);
        // The adapter gets the raw tabIndex, but the selected page is clamped: with 2 pages, an
        // index of 5 selects page 0.
        final int targetIndex = (tabIndex >= adapter.getCount()) ? 0 : tabIndex;
        // The tab strip is attached after the adapter is set, since it reads the pager's adapter,
        // and before setCurrentItem so that it follows the selection.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(targetIndex);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        mImgSearch.setVisibility(View.INVISIBLE);
    }



    @OnClick(R2.id.back_iv)
    public void onClick(View view) {
        finish();
    }
}
