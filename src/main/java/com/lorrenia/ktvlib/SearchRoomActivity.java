/*
 * Room search screen: an edit box above a tabbed pager of result pages from SearchPagerAdapter.
 * Text reaches the current page's RoomActionListener in two ways: an editor action submits it, and
 * switching tabs re-sends it to the newly shown page. Emptying the box sends onRoomActionDone to
 * every page. The clear button shows only while there is text, and while the box is empty each tab
 * supplies its own hint. Views are bound in onCreate and unbound in onDestroy, so delayed work
 * checks them for null.
 */
package com.lorrenia.ktvlib;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.ktvlib.adapter.SearchPagerAdapter;
import com.lorrenia.voicex.callback.RoomActionListener;
import com.lorrenia.voicex.callback.TextCallback;

public class SearchRoomActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener, TextCallback {
    @BindView(R2.id.view_pager)
    ViewPager mViewPager;
    @BindView(R2.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @BindView(R2.id.txt_search)
    EditText mEdtSearch;
    @BindView(R2.id.imb_clear)
    ImageButton mImbClear;

    private SearchPagerAdapter pagerAdapter;
    /**
     * Holds the binding from onCreate so that onDestroy can release it. It is null until then.
     */
    private Unbinder unbinder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ktv_search);
        unbinder = ButterKnife.bind(this);

        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(this);

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        // A limit equal to the page count keeps every page in memory while the user swipes. With 3
        // pages, a limit of 3 covers all other pages from any position.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching tabs re-sends the current text with true, even when it is empty. An
                // empty box also takes the new tab's hint.
                final String query = mEdtSearch.getText().toString();
                if (currentSearchFragment() != null) {
                    currentSearchFragment().onRoomAction(query, true);
                }
                if (TextUtils.isEmpty(query)) {
                    mEdtSearch.setHint(pagerAdapter.getHint(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The box starts non-focusable and becomes focusable 500 ms later, when the keyboard is
        // raised.
        mEdtSearch.setFocusable(false);
        mEdtSearch.postDelayed(this::focusSearchInput, 500);
    }

    private void focusSearchInput() {
        // Null once onDestroy has unbound the views, which can happen before the 500 ms delay
        // ends.
        if (mEdtSearch != null) {
            mEdtSearch.setCursorVisible(true);
            mEdtSearch.setFocusable(true);
            mEdtSearch.setFocusableInTouchMode(true);
            KeyboardUtils.showKeyboard(mEdtSearch);
        }
    }

    @OnClick({R2.id.back_btn})
    public void clickBack(View view) {
        KeyboardUtils.hideKeyboardFromWindow(mEdtSearch.getWindowToken());
        finish();
    }

    @OnClick({R2.id.imb_clear})
    public void clickClear(View view) {
        // Emptying the box also runs afterTextChanged, so the pages get onRoomActionDone both from
        // there and from the call below.
        mEdtSearch.setText("");
        KeyboardUtils.hideKeyboardFromWindow(mEdtSearch.getWindowToken());
        clearSearchResults();
    }

    private void clearSearchResults() {
        if (pagerAdapter == null) return;
        // Each page that implements RoomActionListener is told to drop its results, and other
        // fragments are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment f = pagerAdapter.getItem(i);
            if (f instanceof RoomActionListener) {
                ((RoomActionListener) f).onRoomActionDone();
            }
        }
    }

    private RoomActionListener currentSearchFragment() {
        Fragment f = pagerAdapter.getItem(mViewPager.getCurrentItem());
        // Null when the current page's fragment is not a RoomActionListener, so callers check
        // before using it.
        return f instanceof RoomActionListener ? ((RoomActionListener) f) : null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        RoomActionListener listener = currentSearchFragment();
        if (listener != null) listener.onRoomAction(mEdtSearch.getText().toString(), false);

        KeyboardUtils.hideKeyboardFromWindow(mEdtSearch.getWindowToken());
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the empty case clears results. Typing alone sends nothing until an editor action or
        // a tab switch.
        if (s.length() > 0) {
            mImbClear.setVisibility(View.VISIBLE);
        } else {
            clearSearchResults();
            mImbClear.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onText(String text) {
        mEdtSearch.setText(text);
        mEdtSearch.setSelection(text.length());
        KeyboardUtils.hideKeyboardFromWindow(mEdtSearch.getWindowToken());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the binder stays null if onCreate stopped before binding, and unbind
        // throws on a second call.
        if (unbinder != null) unbinder.unbind();
    }
}
