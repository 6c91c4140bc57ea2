/*
 * Lists contest banners in a paging list, backed by a ContestPresenter that is created on first
 * use. onCreate reads the SOURCE extra and logs the page open before setContentView.
 * setContentView then triggers onContentChanged, which binds the views and builds the adapter. The
 * source decides how ContestBinder is built. The presenter starts in onStart and stops in onStop.
 * The ContestView methods switch between the list and the error layout and set the footer.
 */
package com.lorrenia.quasato.discover;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.helper.UrlHelper;
import com.lorrenia.quasato.discover.contract.ContestContract;
import com.lorrenia.quasato.discover.binder.ContestBinder;
import com.lorrenia.quasato.discover.presenter.ContestPresenter;
import com.lorrenia.quasato.general.bean.BannerBean;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.framework.utils.DensityUtils;

import java.util.List;

public class ContestActivity extends BaseActivity implements View.OnClickListener, ContestContract.ContestView {

    /**
     * Assigned only by getPresenter, which every use in this class goes through; setPresenter does
     * not set it.
     */
    private ContestContract.ContestPresenter presenter;

    @BindView(R.id.back_iv)
    protected ImageView mImgBackward;
    @BindView(R.id.title_tv)
    protected TextView mTxtTitle;
    @BindView(R.id.search_iv)
    protected View mVewRight;

    @BindView(R.id.lyt_error)
    protected View mLytError;
    @BindView(R.id.ll_nodata_refresh)
    protected View mLytRefresh;
    @BindView(R.id.rcc_list)
    protected TypeRecyclerView mRccList;

    private String source = null;
    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ContestContract.ContestPresenter)presenter);
    }

    public void bindPresenter(ContestContract.ContestPresenter presenter){
    }

    private ContestContract.ContestPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ContestPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because onContentChanged calls source.equals and would
        // throw on a null source.
        initSource();
        setContentView(R.layout.activity_contest);
    }

    //初始化 SOURCE
    private void initSource(){
        if (getIntent() != null) {
            source = getIntent().getStringExtra("SOURCE");
        }

        // A missing or empty extra falls back to "discover", so source is never null after this.
        if (TextUtils.isEmpty(source)) {
            source = "discover";
        }

        // getEventPage returns the constant "events", so every source logs under the same page
        // name.
        EventLogger.getInstance().logPageOpen(getEventPage(), null, source, null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);

        mImgBackward.setOnClickListener(this);
        mTxtTitle.setText(R.string.activity_contest_title);
        mVewRight.setVisibility(View.GONE);

        mLytRefresh.setOnClickListener(this);

        //列表
        mRccList.setLoadMoreBesideNum(5);
        mRccList.setLayoutManager(new LinearLayoutManager(this));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        // The "discover" source uses the plain binder; any other source passes UrlHelper's contest
        // source to the binder.
        if (source.equals("discover")) {
            adapter.register(BannerBean.class, new ContestBinder(this));
        } else {
            adapter.register(BannerBean.class, new ContestBinder(this, UrlHelper.INSTANCE.getContestSource()));
        }
        mRccList.setAdapter(adapter);
        //item 间隔
        mRccList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With 6 items, positions 2, 3 and 4 get a 10 dp top gap, while positions 0 and 1
                // and the last position 5 get none.
                int pos = parent.getChildAdapterPosition(view);
                if (pos != 0 && pos != parent.getAdapter().getItemCount()-1 && pos != 1){
                    outRect.top = DensityUtils.dp2px(10f);
                }
            }
        });
        // Pull refresh and load-more both go to the presenter, created on demand.
        mRccList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().refresh();
            }

            @Override
            public void onLoadMore() {
                getPresenter().loadMore();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().start();
    }

    @Override
    protected void onStop() {
        // Stops the presenter before the activity's own stop handling runs.
        getPresenter().stop();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv: {
                finish();
                break;
            }
            case R.id.ll_nodata_refresh: {
                getPresenter().refresh();
                break;
            }
        }
    }

    @Override
    public String getPageName() {
        return getSource();
    }

    @Override
    public void showLoadMoreEnd() {
        // Only turns on the list's refreshing indicator.
        mRccList.setRefreshing(true);
    }

    @Override
    public void stopRefreshing(boolean canLoadMore) {
        mRccList.stopRefreshing();
        // When more pages exist, the footer is reset for the next load; otherwise
        // updateFooterState is given false, false.
        if (canLoadMore) {
            mRccList.resetFooter();
        } else {
            mRccList.updateFooterState(false, false);
        }
    }

    @Override
    public void showBanners(List<BannerBean> banners) {
        mLytError.setVisibility(View.GONE);
        mRccList.setVisibility(View.VISIBLE);
        updateBanners(banners);
    }

    @Override
    public void showError() {
        mLytError.setVisibility(View.VISIBLE);
        mRccList.setVisibility(View.GONE);
    }

    private void updateBanners(final List<BannerBean> banners) {
        // A null or empty banner list shows the error layout instead of an empty list.
        if (ListUtils.isEmpty(banners)) {
            showError();
            trackEventLog();
            return;
        }

        // Reuses the adapter from onContentChanged, swaps in the new items and redraws the whole
        // list.
        MultiTypeAdapter adapter = (MultiTypeAdapter) mRccList.getAdapter();
        adapter.setItems(banners);
        adapter.notifyDataSetChanged();
    }

    private void trackEventLog(){
        // Runs only for sources other than "discover", clearing and resetting the UrlHelper
        // contest state that was given to ContestBinder.
        if (!source.equals("discover")) {
            UrlHelper.INSTANCE.clearContestSource();
            UrlHelper.INSTANCE.resetContestState();
        }

    }

    public String getEventPage() {
        return "events";
    }
}
