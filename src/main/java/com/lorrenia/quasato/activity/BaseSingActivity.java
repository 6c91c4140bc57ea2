/*
 * Base screen with a title bar (back icon, search icon and title) above a fragment container.
 * onCreate sets the shared layout and binds the views before calling the subclass's initView, so
 * bound views are ready there. Back finishes the activity and search hands off to doSearch.
 */
package com.lorrenia.quasato.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.quasato.R;

public abstract class BaseSingActivity extends BaseActivity {

    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.search_iv)
    ImageView searchIv;
    @BindView(R.id.title_tv)
    TextView titleTv;

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_base);
        ButterKnife.bind(this);
        // A transaction is created here; addFragment begins a fresh one for each call.
        transaction = getSupportFragmentManager().beginTransaction();
        initView();
    }

    /**
     * titleTv is bound only in onCreate, so call this from initView or later.
     */
    protected void setTitle(String title) {
        titleTv.setText(title);
    }


    /**
     * Begins a new transaction on each call because a committed transaction cannot be reused. The
     * commit runs asynchronously, and each call adds one more fragment to the container rather
     * than replacing one.
     */
    protected void addFragment(BaseFragment3 fragment3) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.singBaseContent, fragment3);
        transaction.commit();
    }

    @OnClick(R.id.back_iv)
    public void back() {
        finish();
    }

    @OnClick(R.id.search_iv)
    public void search() {
        doSearch();
    }
    protected abstract void initView();

    protected abstract void doSearch();
}
