/*
 * Shows one chart of recordings in a grid and plays them starting from a tapped row. Creation
 * reads the chart and logging values from the launching intent, builds a DiscoverListPresenter,
 * logs the page view and starts the presenter. onContentChanged binds the views, click handlers,
 * period popup and the list's refresh and load-more callbacks. The presenter answers through the
 * ChartView methods to show items, errors, loading state, chart texts and regions, and a country
 * picked elsewhere arrives as a NameCodePair on the RxBus and makes the presenter load that
 * channel.
 */
package com.lorrenia.quasato.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.lorrenia.quasato.discover.binder.WorkChartDetailBinder;
import com.lorrenia.quasato.discover.contract.ChartContract;
import com.lorrenia.quasato.discover.model.NameCodePair;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.discover.chart.ChartRequest;
import com.lorrenia.quasato.discover.presenter.DiscoverListPresenter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;

import java.util.List;

public class WorkChartActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChartContract.ChartView, WorkChartDetailBinder.OnRecordingClickListener {
    @BindView(R.id.txt_title)
    protected TextView mTxtTitle;
    @BindView(R.id.imb_backward)
    protected ImageButton mImbBackward;
    @BindView(R.id.txt_switch_province)
    protected ImageView txtSwitchProvince;
    @BindView(R.id.lyt_error)
    protected View mLytError;
    @BindView(R.id.lyt_loading)
    protected View mLytLoading;
    @BindView(R.id.ll_nodata_refresh)
    protected View mLytRefresh;
    @BindView(R.id.rcc_list)
    protected TypeRecyclerView mRccList;

    /**
     * Holds the weekly and monthly choices and is built in onContentChanged; picking either choice
     * only closes the popup.
     */
    protected ListPopupMenu periodPopup;

    /**
     * The list handed to the player on a tap; every showItems call replaces it.
     */
    private List<Recordings> recordings;
    /**
     * Stays "" unless the ChartItem names a region; it is passed to loadRegions when the region
     * switch is tapped.
     */
    private String regionCode = "";
    private DiscoverListPresenter<Recordings> presenter;
    /**
     * Static, so the last country picked outlives this activity and is written into the region
     * data of any later showRegions call, in this instance or another.
     */
    private static CountryBean selectedCountry;

    /**
     * "chart_" plus the chart id, used for the page view log, the click logs and the player's log
     * record.
     */
    private String logPage;
    private String source;


    @Override
    public String getPageName() {
        return logPage;
    }

    @Override
    public String getSourceName() {
        return source;
    }

    /**
     * Only forwards to attachPresenter; every other method uses the presenter built in
     * initFromIntent.
     */
    public void setPresenter(ChartContract.ChartPresenter presenter) {
        attachPresenter(presenter);
    }

    public DiscoverListPresenter<Recordings> getPresenter() {
        return presenter;
    }

    public void attachPresenter(ChartContract.ChartPresenter presenter) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_chart);

        // Must come before the page-view log and onStart below, because it sets logPage, source
        // and presenter; it also writes to the title and region switch, which are bound during
        // setContentView's content change.
        initFromIntent();

        EventLogger.getInstance().logPageView(
                logPage,
                null,
                source,
                null
        );

        getPresenter().onStart();

        // Every NameCodePair posted on the bus, from any sender, reloads the channel here; the
        // subscription is passed to addDisposable.
        addDisposable(RxBus.getInstance().toObservable(NameCodePair.class)
                .subscribe(bean -> onCountrySelected(bean)));
    }

    /**
     * Creates the static selectedCountry on first use and overwrites its code and name so that
     * showRegions can mark it, then asks the presenter for that code's channel.
     */
    private void onCountrySelected(NameCodePair countryPair) throws Exception {
        if (selectedCountry == null)
            selectedCountry = new CountryBean();
        selectedCountry.code = countryPair.getCode();
        selectedCountry.name = countryPair.getName();
        getPresenter().loadChannel(countryPair.getCode());
    }

    private void initFromIntent() {
        Intent intent = getIntent();

        String action = intent.getAction();

        // When this is true, the chart comes from the string extras "chartId", "actionTitle" and
        // "period", and recordings stays null until showItems. Otherwise the "data" and
        // "logBean" parcelables are dereferenced without a null check, so both extras must be
        // present.
        boolean fromJump = com.quavarex.router.IntentChecker.getInstance().isValid(intent);
        if (fromJump) {
            String id = intent.getStringExtra("chartId");
            String title = intent.getStringExtra("actionTitle");
            String period = intent.getStringExtra("period");

            ChartRequest request = new ChartRequest(id, title, null, period);
            // updateRegionSwitch runs only in the other branch, so here the region switch keeps
            // the layout's visibility and regionCode stays "".
            setTitle(title);
            presenter = new DiscoverListPresenter<>(this, request);

            LogRecordBean logBean = ChartIntentParser.getLogRecord(intent);
            logPage = "chart_" + id;
            source = logBean.getSource();

        } else {
            ChartItem data = intent.getParcelableExtra("data");
            setTitle(data.title);
            updateRegionSwitch(data.region);
            presenter = new DiscoverListPresenter<>(this, data);

            // Seeds the play list with the chart's own rows, so taps work before the presenter's
            // first showItems call.
            recordings = data.list;
            LogRecordBean logBean = intent.getParcelableExtra("logBean");
            logPage = "chart_" + data.chartId;
            source = logBean.getSource();
        }
    }

    /**
     * A null or empty code hides the switch and leaves regionCode unchanged; any other code shows
     * the switch and is kept for loadRegions.
     */
    private void updateRegionSwitch(String code) {
        if (code == null || code.isEmpty()) {
            txtSwitchProvince.setVisibility(View.GONE);
        } else {
            regionCode = code;
            txtSwitchProvince.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Fills the @BindView fields; every line below uses them, so binding must come first.
        ButterKnife.bind(this);

        mImbBackward.setOnClickListener(this);
        mTxtTitle.setOnClickListener(this);
        txtSwitchProvince.setOnClickListener(this);

        // Built again on each content change; onItemClick is its only item handler.
        periodPopup = createPeriodPopup();
        periodPopup.setOnItemClickListener(this);

        // Tapping the no-data layout runs the same full load as a pull refresh.
        mLytRefresh.setOnClickListener(this);

        setupRecyclerView(mRccList);
        // A pull refresh reloads from the start; reaching the end of the list asks the presenter
        // for the next page.
        mRccList.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().loadData();
            }

            @Override
            public void onLoadMore() {
                getPresenter().loadMore();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The presenter is told before the activity's own teardown runs.
        getPresenter().onDestroy();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_backward:
                finish();
                break;

            case R.id.btn_period:
                // Opens the period popup anchored to the tapped view.
                periodPopup.show(v);
                break;
            case R.id.ll_nodata_refresh:
                getPresenter().loadData();
                break;
            case R.id.txt_title:
                getPresenter().restoreCache();
                EventLogger.getInstance().logClick(getPageName(), "prompt", source, null);
                break;
            case R.id.txt_switch_province:
                // The overlay stays up until showRegions, onRegionsLoaded or hideLoading hides it.
                mLytLoading.setVisibility(View.VISIBLE);
                EventLogger.getInstance().logClick(logPage, "change_region", source, null);
                // There is no break after this call, so control falls into the default case, which
                // only breaks.
                presenter.loadRegions(regionCode);
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Either period choice only closes the popup; position and id are not read.
        periodPopup.dismiss();
    }

    @Override
    public void onRecordingClick(Recordings recording, int position) {
        // The log record uses the page name for both of its names and records the tapped position.
        PlayerConfig config = PlayerConfig.createFromLogRecord(
                LogRecordBean.obtain(getPageName(), getPageName(), position)
        );
        // Plays the whole current list from the tapped position. That list is the one last passed
        // to showItems, or the ChartItem's list.
        PlayerFacade.playList(this.recordings, position, config, getPageName());
    }


    /**
     * 显示数据的处理
     */
    @Override
    public void showLoading() {
        // Shows the list's own refresh indicator; the full loading overlay is separate and is made
        // visible only by the region switch tap.
        mRccList.setRefreshing(true);
    }

    public void stopLoading() {
        mRccList.stopRefreshing();
        mRccList.resetFooter();
    }

    @Override
    public void finishLoadMore(boolean hasMore) {
        // Ends the refresh and resets the footer exactly as stopLoading does, whether or not
        // hasMore says more pages remain.
        mRccList.stopRefreshing();
        mRccList.resetFooter();
    }

    @Override
    public void showItems(List list) {
        // Stored first so that playback positions match the rows the adapter is about to show.
        recordings = list;
        mLytError.setVisibility(View.GONE);
        mRccList.setVisibility(View.VISIBLE);

        // The cast holds because setupRecyclerView installs a MultiTypeAdapter; the new list
        // replaces the old one and every row is redrawn.
        MultiTypeAdapter adapter = (MultiTypeAdapter) mRccList.getAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showApiError(int code, String message) {
        // Error and empty states look the same: the error layout replaces the list, and neither
        // code nor message is shown.
        mLytError.setVisibility(View.VISIBLE);
        mRccList.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        mLytError.setVisibility(View.VISIBLE);
        mRccList.setVisibility(View.GONE);
    }

    public void setTitle(String data) {
        mTxtTitle.setText(data);
    }

    public void showErrorDialog(String title, String text) {
        // A missing title or text shows nothing at all.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }
        AlertDialog dialog = DialogUtils.createDialog(this, title, text, ResourceUtils.getString(R.string.OK), WorkChartActivity::dismissDialog);
        // The dialog is shown only while ActivityHelper reports the activity alive; otherwise it
        // is dropped.
        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    /**
     * Handler for the OK button; it closes the dialog and does nothing else.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public void showRegions(RegionsBean data) {
        // Marks the last picked country in the region data; with null data the picker still opens,
        // carrying a null extra.
        if (data != null) {
            if (selectedCountry != null) {
                data.location = selectedCountry;
            }
        }
        mLytLoading.setVisibility(View.GONE);
        Intent intent = new Intent(this, CountryActivity.class);
        intent.putExtra(BaseCountrySelectActivity.titleKey, ResourceUtils.getString(R.string.select_country_title_check_other_regions));
        intent.putExtra(BaseCountrySelectActivity.regionBeanKey, data);
        startActivity(intent);
    }


    @Override
    public void hideLoading() {
        // Hides only the overlay; stopLoading and finishLoadMore stop the list's refresh
        // indicator.
        mLytLoading.setVisibility(View.GONE);
    }

    private ListPopupMenu createPeriodPopup() {
        Resources res = getResources();
        // The popup width comes from the margin_normal_120 dimension, and items appear in the
        // order they are added, weekly first.
        ListPopupMenu popupMenu = new ListPopupMenu(this, res.getDimensionPixelSize(R.dimen.margin_normal_120));
        popupMenu.addItem(new ListPopupMenu.ItemAdapter(ResourceUtils.getString(R.string.discover_period_weekly)));
        popupMenu.addItem(new ListPopupMenu.ItemAdapter(ResourceUtils.getString(R.string.discover_period_monthly)));
        return popupMenu;
    }

    private void setupRecyclerView(TypeRecyclerView rcyList) {
        mRccList.setPullRefreshEnabled(true);
        mRccList.setLoadingMoreEnabled(true);
        mRccList.setLoadMoreBesideNum(8);

        MultiTypeAdapter adapter = new MultiTypeAdapter();
        // WorkChartDetailBinder draws each Recordings row and receives this activity as its
        // listener, so row taps reach onRecordingClick.
        adapter.register(Recordings.class, new WorkChartDetailBinder(this, this));
        rcyList.setAdapter(adapter);

        // First, second and last rows take the full width, rows up to 10 take half, the rest a third
        final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // Spans are out of 6: 6 is a full row, 3 is half and 2 is a third. With 20 items,
                // positions 0, 1 and 19 are full, 2 to 9 form four pairs and 10 to 18 form three
                // triples.
                if (position == 0 ||
                        position == adapter.getItemCount() - 1) {
                    return 6;
                }


                if (position == 1) {
                    return 6;
                } else {
                    if (position < 10) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            }
        };

        GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setSpanSizeLookup(spanSizeLookup);

        rcyList.setLayoutManager(manager);

        rcyList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are in pixels and follow the span layout, so each cell ends up with the
                // same horizontal total as its row neighbours.
                int position = parent.getChildAdapterPosition(view);

                if (position == 0 ||
                        position == adapter.getItemCount() - 1) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }

                if (position == 1) {
                    outRect.set(0, 0, 0, 1);
                } else {
                    // Every paired or tripled row gets 1 pixel above and 1 below.
                    outRect.set(0, 1, 0, 1);

                    if (position < 10) {
                        // Even positions are left halves (2, 4, and so on) and odd ones right
                        // halves, so positions 2 and 3 each put 1 pixel on their shared edge,
                        // leaving a 2-pixel gap.
                        if (position % 2 == 0) {
                            outRect.right = 1;
                        } else {
                            outRect.left = 1;
                        }
                    } else {
                        // Position 10 gives index 1, the left cell, with 2 pixels on its right; 11
                        // gives 2, the middle cell, with 1 on each side; 12 gives 0, the right
                        // cell, with 2 on its left. Each cell spends 2 pixels, so widths stay
                        // equal and both inner gaps are 3 pixels.
                        int index = position % 3;

                        if (index == 1) {
                            outRect.right = 2;
                        } else if (index == 0) {
                            outRect.left = 2;
                        } else {
                            outRect.left = 1;
                            outRect.right = 1;
                        }
                    }
                }
            }
        });
    }

    /** The chart's texts, asked for again through the title's prompt: shown in a dialog. */
    @Override
    public void showChartInfo(String title, String subtitle) {
        showErrorDialog(title, subtitle);
    }

    /** Ends the loading overlay of the region switch, whether the regions came or not. */
    @Override
    public void onRegionsLoaded() {
        mLytLoading.setVisibility(View.GONE);
    }

    /** The page names no channel: the picked region shows through the region switch. */
    @Override
    public void showChannel(String name) {
    }
}
