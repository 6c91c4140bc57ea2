/*
 * Room search screen that switches between a history panel of saved keywords and a results list
 * inside a ContentContainer. search() and onRoomAction store the keyword, show loading, hide the
 * history panel and pass the lowercased keyword to the SearchHistoryContract.View2 presenter. The
 * presenter answers through the callbacks here: showHistory fills the results, showSuggestions and
 * retry fill or empty the history panel, and loadHistory, removeAll and onEmpty show the
 * no-result, network-error and API-error states. Subclasses supply the item types, click handling
 * and logged page name.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.common.view.decoration.SpaceItemDecoration2;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.SearchHistoryAdapter2;
import com.lorrenia.ktvlib.binder.KeywordRoomBinder;
import com.lorrenia.ktvlib.contract.SearchHistoryContract;
import com.lorrenia.quasato.general.bean.SearchHistoryBean;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.voicex.callback.RoomActionListener;
import com.lorrenia.voicex.callback.TextCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchRoomFragment extends BaseFragment3 implements SearchHistoryContract.Presenter, KeywordRoomBinder.KeywordSource, OnItemClickListener, TypeRecyclerView.LoadingListener, RoomActionListener {
    ContentContainer  contentContainer;
    TypeRecyclerView   recyList;
    RecyclerView mHistoryList;
    View          mHistoryLayout;
    ImageView       mDeleteButton;
    TextView mEmptyHistoryText;
    View mHistoryContent;
    private   SearchHistoryAdapter2           mHistoryAdapter;
    protected MultiTypeAdapter adapter  = new MultiTypeAdapter();
    /**
     * Null until setPresenter or attachPresenter runs; only showDeleteDialog and onPrimaryChanged
     * check for null, so it must be attached before searches, stop or list callbacks.
     */
    protected SearchHistoryContract.View2 presenter;
    /**
     * 反映了 adapter 内的数据
     */
    protected List<Object>    items     = new ArrayList<>();
    /**
     * Raw last keyword from onRoomAction, untrimmed and in its original case; an empty search also
     * stores it.
     */
    private   String          keyword   = "";

    protected abstract void registerItemTypes(MultiTypeAdapter adapter);

    protected abstract void onItemClicked(View view, Object model, Object... payloads);

    /**
     * Sent as the page name in the search_page event for every non-empty search.
     */
    protected abstract String getSearchPageName();

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(SearchHistoryContract.View2 presenter2) {
        attachPresenter(presenter2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_search_room, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentContainer = view.findViewById(R.id.content_container);
        recyList = view.findViewById(R.id.recy_list);
        mHistoryList = view.findViewById(R.id.history_list);
        mHistoryLayout = view.findViewById(R.id.lyt_history);
        mDeleteButton = view.findViewById(R.id.iv_delete);
        mEmptyHistoryText = view.findViewById(R.id.tv_history_empty);
        mHistoryContent = view.findViewById(R.id.lyt_history_content);
        initHistoryList();
        // Pull-to-refresh stays off, and load-more stays off until showHistory delivers results;
        // this fragment is the listener for both.
        recyList.setPullRefreshEnabled(false);
        recyList.setLoadingListener(this);
        recyList.setLoadingMoreEnabled(false);
        // Item types must be registered before the adapter is set on the list.
        registerItemTypes(adapter);
        adapter.setItems(items);
        recyList.setAdapter(adapter);
        // Error states offer a retry that repeats the search with the trimmed keyword; if that is
        // empty it only stops refreshing.
        contentContainer.setWarningClickListener(view1 -> {
            search(this.getKeyword());
        });
    }

    private void initHistoryList() {
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        // Both flex settings use the library's 0 value, laying history chips out in start-aligned
        // rows.
        layoutManager.setFlexDirection(0);
        layoutManager.setJustifyContent(0);
        mHistoryList.setLayoutManager(layoutManager);
        mHistoryList.setNestedScrollingEnabled(false);
        mHistoryList.addItemDecoration(new SpaceItemDecoration2(ResourceUtils.dpToPx(8)));
        mDeleteButton.setOnClickListener(v -> showDeleteDialog());
    }

    private void showDeleteDialog() {
        // The dialog builder needs an Activity, so a detached fragment shows nothing.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.search_history_delete_dlg_message)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    if (presenter != null) {
                        presenter.clearHistory();
                        ToastUtilsKt.showToastResId(R.string.delete_all_history_success);
                    }
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                });
        builder.show();
    }

    @Override
    public void onStop() {
        getPresenter().stop();

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void setLoading(boolean loading) {
        // Refresh and footer state are reset first; the flag then only toggles the list's empty
        // view, true showing it and false hiding it.
        recyList.stopRefreshing();
        recyList.resetFooter();

        if (loading) {
            recyList.showEmpty();
        } else {
            recyList.hideEmpty();
        }
    }

    @Override
    public void loadHistory() {
        // Message and image are set before showEmpty so the empty view shows the no-result text.
        contentContainer.setEmptyViewMsg(getString(R.string.search_no_result));
        contentContainer.setDrawable(R.drawable.iv_no_message_content);
        contentContainer.showEmpty(null);
    }

    @Override
    public void removeAll() {
        // Network-error state; its reload action reruns search(getKeyword()) through the listener
        // set in onViewCreated, as does the API-error state below.
        contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.party_feed_reload));
        contentContainer.showNetworkError(ResourceUtils.getString(R.string.party_feed_network_error));
    }

    @Override
    public void onEmpty() {
        contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.party_feed_reload));
        contentContainer.showApiError(ResourceUtils.getString(R.string.party_feed_api_error));
    }

    @Override
    public void showHistory(List<Object> list) {
        contentContainer.showContent();
        // Results replace the old list in place, then load-more opens so onLoadMore can reach the
        // presenter.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        recyList.setLoadingMoreEnabled(true);
        mHistoryLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSuggestions(List<SearchHistoryBean> list) {
        // History is offered only while no results are shown; otherwise the panel is hidden and
        // nothing else changes.
        if (!items.isEmpty()) {
            mHistoryLayout.setVisibility(View.GONE);
            return;
        }
        mHistoryLayout.setVisibility(View.VISIBLE);
        mHistoryContent.setVisibility(View.VISIBLE);
        mEmptyHistoryText.setVisibility(View.INVISIBLE);

        // The adapter is built on the first call with saveHistory as its click callback; later
        // calls only swap its items.
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new SearchHistoryAdapter2(list, this::saveHistory);
            mHistoryList.setAdapter(mHistoryAdapter);
        } else {
            mHistoryAdapter.setItems(list);
        }
        mHistoryList.scrollToPosition(0);
    }

    /**
     * Only type 1 entries react: the entry is re-created with the current time, same name and
     * actionUrl, opened via the presenter, searched again, and its name passed to a TextCallback
     * host activity.
     */
    private void saveHistory(SearchHistoryBean bean) {
        if (bean.type == 1) {
            SearchHistoryBean model = new SearchHistoryBean(bean.name, System.currentTimeMillis());
            model.type = 1;
            model.actionUrl = bean.actionUrl;
            presenter.openHistory(model);
            search(bean.name);
            if (getSearchResultListener() != null) {
                getSearchResultListener().onText(bean.name);
            }
        }
    }

    /**
     * Same results guard as showSuggestions; the content view goes INVISIBLE rather than GONE, so
     * it keeps its space while the empty text shows.
     */
    @Override
    public void retry() {
        if (!items.isEmpty()) {
            mHistoryLayout.setVisibility(View.GONE);
            return;
        }
        mHistoryLayout.setVisibility(View.VISIBLE);
        mHistoryContent.setVisibility(View.INVISIBLE);
        mEmptyHistoryText.setVisibility(View.VISIBLE);
    }

    private TextCallback getSearchResultListener() {
        if (getActivity() instanceof TextCallback) return (TextCallback) getActivity();
        return null;
    }

    @Override
    public void onItemClick(View v, Object model, Object... payloads) {
        // The clicked view's window token is used to close the soft keyboard before the subclass
        // sees the click.
        KeyboardUtils.Companion.hideKeyboardFromWindow(v.getWindowToken());
        onItemClicked(v, model, payloads);
    }

    @Override
    public void onRefresh() {
        getPresenter().hideList();
    }

    @Override
    public void onLoadMore() {
        // Load-more is enabled by showHistory and disabled again by onRoomActionDone.
        getPresenter().showEmpty();
    }

    @Override
    public String getKeyword() {
        // Trimmed only on read, so onRoomAction's duplicate check compares raw text: "rock " after
        // "rock" counts as new.
        return keyword.trim();
    }

    private void resetContainer() {
        contentContainer.showLoading();
    }

    @Override
    public void onPrimaryChanged(boolean visible) {
        super.onPrimaryChanged(visible);
        if (presenter != null) {
            presenter.showHint();
        }
    }

    public void search(String keyword) {
        onRoomAction(keyword, false);
    }

    @Override
    public void onRoomAction(String keyword, boolean noDuplicate) {
        // Null input and a fragment not attached to its activity are ignored.
        if (keyword == null) return;
        if (!isAdded()) {
            return;
        }
        // A repeat is dropped only when noDuplicate is set, results are showing and the text
        // equals the stored keyword exactly.
        if (noDuplicate && items.size() > 0) {
            if (keyword.equals(this.keyword)) {
                return;
            }
        }
        // Stored before the empty check, so an empty search clears the remembered keyword but only
        // stops refreshing.
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            recyList.stopRefreshing();
            return;
        }
        resetContainer();
        mHistoryLayout.setVisibility(View.GONE);
        // Only the presenter gets lower case: "Rock" searches "rock" while keyword keeps "Rock".
        getPresenter().search(keyword.toLowerCase());
        EventLogger.getInstance().log("search_page", getSearchPageName(), getSource(), null);
    }

    @Override
    public void onRoomActionDone() {
        if (!isAdded()) {
            return;
        }
        // Clearing items lets the next showSuggestions or retry show the history panel; load-more
        // stays closed until new results arrive.
        items.clear();
        adapter.notifyDataSetChanged();
        contentContainer.hideEmpty();
        recyList.setLoadingMoreEnabled(false);
        contentContainer.showContent();
        presenter.showHint();
    }

    public SearchHistoryContract.View2 getPresenter() {
        return presenter;
    }

    public void attachPresenter(SearchHistoryContract.View2 presenter) {
        this.presenter = presenter;
    }
}
