/*
 * Shows a chart of picture works as a grid that can be refreshed, paged and opened item by item,
 * and lets the user switch the chart's region. In onCreate, setContentView triggers
 * onContentChanged, which binds the views and wires the list. After that, parseIntent can set the
 * title and region switch and build the DiscoverListPresenter from either a route intent or a
 * parcelled ChartItem. The presenter then drives the screen through the ChartView callbacks. A
 * country picked elsewhere arrives as a NameCodePair on RxBus, is kept in the static
 * selectedCountry and makes the presenter load that channel.
 */
package com.lorrenia.quasato.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavarex.router.IntentChecker;
import com.lorrenia.common.view.ListPopupMenu;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.activity.BaseCountrySelectActivity;
import com.lorrenia.quasato.activity.CountryActivity;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.discover.bean.CountryBean;
import com.lorrenia.quasato.discover.bean.PictureItemBean;
import com.lorrenia.quasato.discover.binder.WorkDetailBinder;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.model.NameCodePair;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity;

import io.reactivex.functions.Consumer;

import java.util.List;

public class PictureChartActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChartContract.ChartView, WorkDetailBinder.OnWorkClickListener {
    /**
     * Static, so it outlives this activity and is shared by every instance; it is created on the
     * first RxBus pair and handed back as the location in showRegions.
     */
    private static CountryBean selectedCountry;
    protected ListPopupMenu periodPopup;
    private DiscoverListPresenter<PictureItemBean> presenter;
    @BindView(R.id.imb_backward)
    protected ImageButton mImbBackward = null;
    @BindView(R.id.txt_title)
    protected TextView mTxtTitle = null;
    @BindView(R.id.txt_switch_province)
    protected ImageView txtSwitchProvince = null;
    @BindView(R.id.lyt_error)
    protected View mLytError = null;
    @BindView(R.id.lyt_loading)
    protected View mLytLoading = null;
    @BindView(R.id.ll_nodata_refresh)
    protected View mLytRefresh = null;
    @BindView(R.id.rcc_list)
    protected TypeRecyclerView mRccList = null;
    /**
     * Starts empty; only updateRegion sets it, and the region switch sends it to loadRegions.
     */
    private String regionCode = "";
    private String pageName;
    private String logSource;
    /**
     * Backs item clicks by position: it is taken from the ChartItem's list or replaced by each
     * showItems, and stays null on the route path until showItems runs.
     */
    private List<PictureItemBean> items;

    /**
     * Ignores the passed presenter; the one in use is built in parseIntent.
     */
    public void setPresenter(ChartContract.ChartPresenter presenter) {
    }

    @Override
    public String getPageName() {
        return this.pageName;
    }

    public String getLogSource() {
        return this.logSource;
    }

    public DiscoverListPresenter<PictureItemBean> getPresenter() {
        return this.presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it calls onContentChanged, which binds the views that parseIntent's
        // setTitle and updateRegion write to.
        setContentView(R.layout.activity_work_chart);
        parseIntent();
        // Logged after parseIntent because pageName and logSource come from the intent, and the
        // presenter used next is created there too.
        EventLogger.getInstance().logPageOpen(this.pageName, null, this.logSource, null);
        getPresenter().onStart();
        addDisposable(RxBus.getInstance().toObservable(NameCodePair.class).subscribe(new Consumer<NameCodePair>() {
            @Override
            public void accept(NameCodePair pair) throws Exception {
                PictureChartActivity.this.onCountrySelected(pair);
            }
        }));
    }

    /**
     * Writes the picked code and name into the shared selectedCountry, creating it once, then asks
     * the presenter for that code's channel.
     */
    private void onCountrySelected(NameCodePair pair) throws Exception {
        if (selectedCountry == null) {
            selectedCountry = new CountryBean();
        }
        CountryBean countryBean = selectedCountry;
        countryBean.code = pair.getCode();
        selectedCountry.name = pair.getName();
        getPresenter().loadChannel(pair.getCode());
    }

    /**
     * A route intent carries chartId, actionTitle and period as strings; any other intent must
     * carry a ChartItem under "data" and a LogRecordBean under "logBean". Either way pageName
     * becomes "chart_" plus the chart id, so id 12 gives "chart_12".
     */
    private void parseIntent() {
        Intent intent = getIntent();
        intent.getAction();
        LogRecordBean logBean = null;
        if (IntentChecker.Companion.isRouteIntent(intent)) {
            String chartId = intent.getStringExtra("chartId");
            String title = intent.getStringExtra("actionTitle");
            String period = intent.getStringExtra("period");
            ChartRequest request = new ChartRequest(chartId, title, null, period);
            setTitle(title);
            this.presenter = new DiscoverListPresenter<>(this, request);
            logBean = ChartIntentParser.getLogRecord(intent);
            this.pageName = "chart_" + chartId;
            this.logSource = logBean.getSource();
            // Returning here skips updateRegion, so regionCode stays empty, the region switch
            // keeps the layout's visibility and items stays null.
            return;
        }
        ChartItem chart = (ChartItem) intent.getParcelableExtra("data");
        setTitle(chart.title);
        updateRegion(chart.region);
        this.presenter = new DiscoverListPresenter<>(this, chart);
        this.items = chart.list;
        LogRecordBean logBeanTemp = (LogRecordBean) intent.getParcelableExtra("logBean");
        this.pageName = "chart_" + chart.chartId;
        this.logSource = logBeanTemp.getSource();
    }

    /**
     * A non-empty region becomes regionCode and shows the switch (VISIBLE is 0); null or "" hides
     * it (GONE is 8) and leaves regionCode unchanged.
     */
    private void updateRegion(String region) {
        if (region != null && !region.isEmpty()) {
            this.regionCode = region;
            this.txtSwitchProvince.setVisibility(0);
            return;
        }
        this.txtSwitchProvince.setVisibility(8);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ButterKnife.bind(this);
        this.mImbBackward.setOnClickListener(this);
        this.txtSwitchProvince.setOnClickListener(this);
        this.mTxtTitle.setOnClickListener(this);
        // Choosing an item in the period menu only dismisses it.
        this.periodPopup = buildPeriodPopup();
        this.periodPopup.setOnItemClickListener(this);
        this.mLytRefresh.setOnClickListener(this);
        setupRecyclerView(this.mRccList);
        this.mRccList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                PictureChartActivity.this.getPresenter().loadData();
            }

            @Override
            public void onLoadMore() {
                PictureChartActivity.this.getPresenter().loadMore();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the base activity's own destroy.
        getPresenter().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles the four views given this listener in onContentChanged; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.imb_backward:
                finish();
                return;
            case R.id.ll_nodata_refresh:
                getPresenter().loadData();
                return;
            case R.id.txt_switch_province:
                // The loading overlay stays up until showRegions, onRegionsLoaded or hideLoading hides it.
                this.mLytLoading.setVisibility(0);
                EventLogger.getInstance().logClick(this.pageName, "change_region", this.logSource, null);
                this.presenter.loadRegions(this.regionCode);
                return;
            case R.id.txt_title:
                // A title tap asks the presenter to restore its cached chart texts and logs a
                // "prompt" click.
                getPresenter().restoreCache();
                EventLogger.getInstance().logClick(getPageName(), "prompt", getLogSource(), null);
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.periodPopup.dismiss();
    }

    @Override
    public void onItemClick(PictureItemBean workItem, int pos) {
        // Reads from items by pos rather than from workItem, so pos must index the list last
        // stored; an empty or null image id opens nothing.
        String id = this.items.get(pos).image.id;
        if (!TextUtils.isEmpty(id)) {
            PictureDetailActivity.launch(this, id);
        }
    }

    @Override
    public void showLoading() {
        this.mRccList.setRefreshing(true);
    }

    /**
     * Both overloads stop the refresh spinner and reset the footer; ifEmpty changes nothing.
     */
    public void finishLoadMore() {
        this.mRccList.stopRefreshing();
        this.mRccList.resetFooter();
    }

    @Override
    public void finishLoadMore(boolean ifEmpty) {
        this.mRccList.stopRefreshing();
        this.mRccList.resetFooter();
    }

    @Override
    public void showItems(List items) {
        // The adapter set in setupRecyclerView gets the whole new list and redraws every row, and
        // the error layout gives way to the list.
        this.items = items;
        this.mLytError.setVisibility(8);
        this.mRccList.setVisibility(0);
        MultiTypeAdapter adapter = (MultiTypeAdapter) this.mRccList.getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showApiError(int code, String message) {
        // Same layout swap as showEmpty: the error layout replaces the list.
        this.mLytError.setVisibility(0);
        this.mRccList.setVisibility(8);
    }

    @Override
    public void showEmpty() {
        this.mLytError.setVisibility(0);
        this.mRccList.setVisibility(8);
    }

    /**
     * Takes a String, so the String calls here write into the bound title TextView.
     */
    public void setTitle(String title) {
        this.mTxtTitle.setText(title);
    }

    public void showAlert(String title, String message) {
        // Nothing shows when either text is null or empty, when no dialog was built or when the
        // activity is no longer alive; the OK button only dismisses.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            return;
        }
        AlertDialog dialog = DialogUtils.createDialog(this, title, message, ResourceUtils.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PictureChartActivity.dismissDialog(dialog, which);
            }
        });
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void showRegions(RegionsBean regionsBean) {
        if (regionsBean != null) {
            CountryBean countryBean = selectedCountry;
            if (countryBean != null) {
                regionsBean.location = countryBean;
            }
        }
        this.mLytLoading.setVisibility(8);
        Intent intent = new Intent(this, CountryActivity.class);
        intent.putExtra(BaseCountrySelectActivity.titleKey, ResourceUtils.getString(R.string.select_country_title_check_other_regions));
        intent.putExtra(BaseCountrySelectActivity.regionBeanKey, regionsBean);
        startActivity(intent);
    }

    @Override
    public void hideLoading() {
        // Hides only the region overlay; the list's spinner is stopped by finishLoadMore.
        this.mLytLoading.setVisibility(8);
    }

    /**
     * Weekly sits at position 0 and monthly at 1; the width comes from a dimension resource.
     */
    private ListPopupMenu buildPeriodPopup() {
        ListPopupMenu popup = new ListPopupMenu(this, getResources().getDimensionPixelSize(R.dimen.margin_normal_120));
        popup.addItem(new ListPopupMenu.ItemAdapter(ResourceUtils.getString(R.string.discover_period_weekly)));
        popup.addItem(new ListPopupMenu.ItemAdapter(ResourceUtils.getString(R.string.discover_period_monthly)));
        return popup;
    }

    private void setupRecyclerView(TypeRecyclerView rcc) {
        // Configures mRccList directly and rcc through the parameter; onContentChanged passes the
        // same list for both.
        this.mRccList.setPullRefreshEnabled(true);
        this.mRccList.setLoadingMoreEnabled(true);
        this.mRccList.setLoadMoreBesideNum(8);
        final MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(PictureItemBean.class, new WorkDetailBinder(this, this));
        rcc.setAdapter(adapter);
        // First and last rows span the full width, items fill half a row each.
        GridLayoutManager.SpanSizeLookup gsl = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With six spans, every middle item takes three, so two fit in a row: for 10
                // items, positions 0 and 9 each fill a row and 1 to 8 form four rows of two.
                return (position == 0 || position == adapter.getItemCount() + (-1)) ? 6 : 3;
            }
        };
        GridLayoutManager glm = new GridLayoutManager(this, 6);
        glm.setSpanSizeLookup(gsl);
        rcc.setLayoutManager(glm);
        rcc.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Position 0 fills its own row, so odd positions land in the left column and get
                // the gap on their right. A view with no adapter position gets -1, and since -1 %
                // 2 is -1 in Java, it gets no gap.
                if (position == 0 || position == adapter.getItemCount() - 1) {
                    outRect.set(0, 0, 0, 0);
                } else if (position % 2 == 1) {
                    // One pixel gap between the two columns.
                    outRect.right = 1;
                }
            }
        });
    }

    /** The chart's texts, asked for again through the title's prompt: shown in a dialog. */
    @Override
    public void showChartInfo(String title, String subtitle) {
        showAlert(title, subtitle);
    }

    /** Ends the loading overlay of the region switch, whether the regions came or not. */
    @Override
    public void onRegionsLoaded() {
        this.mLytLoading.setVisibility(8);
    }

    /** The page names no channel: the picked region shows through the region switch. */
    @Override
    public void showChannel(String name) {
    }
}
