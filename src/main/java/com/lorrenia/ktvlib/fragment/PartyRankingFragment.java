/*
 * Shows a ranking list filled by a lazily created TopRoomRankPresenter and opens a KTV room when a
 * room row is tapped. The presenter pushes rows through showItems, which refills the items list
 * and redraws the adapter; onViewCreated registers the binders on that adapter and attaches it.
 * The head and top-room binders are built with this fragment, which handles their taps in
 * onItemClick. Taps while offline show a single dialog instead of navigating.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.PartyRankHeadBinder;
import com.lorrenia.ktvlib.binder.PartyRankingTopRoomBinder;
import com.lorrenia.ktvlib.presenter.BasePartyPresenter;
import com.lorrenia.ktvlib.presenter.TopRoomRankPresenter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.ktv.bean.PartyRankingHeadBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedRoomBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean;
import com.lorrenia.quasato.online.bean.PartyRankingList;
import com.lorrenia.quasato.online.partyrank.PartyRankAboutBinder;

import java.util.ArrayList;
import java.util.List;

public class PartyRankingFragment extends PartyRankingBaseFragment implements OnItemClickListener {
    /**
     * Built in the constructor rather than in onViewCreated, so adapter and items exist whenever
     * the presenter calls showItems.
     */
    protected MultiTypeAdapter adapter;
    protected List<Object> items;
    private AlertDialog noNetworkDialog;

    public PartyRankingFragment() {
        this.adapter = new MultiTypeAdapter();
        this.items = new ArrayList<>();
    }

    public static PartyRankingFragment newInstance() {
        return new PartyRankingFragment();
    }

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public BasePartyPresenter getPresenter() {
        // Created on first call and then reused; getBasePresenter goes through here, so both
        // accessors return the same TopRoomRankPresenter.
        if (this.presenter == null) {
            this.presenter = new TopRoomRankPresenter(this);
        }
        return this.presenter;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
    }

    @Override
    public void showItems(List<Object> list) {
        // Rows are refreshed by mutating items in place and notifying, not by handing the adapter
        // a new list; an empty list clears all rows.
        super.showContent();
        this.items.clear();
        this.items.addAll(list);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter.register(PartyRankingHeadBean.class, new PartyRankHeadBinder(this));
        this.adapter.register(PartyRankingList.RankAboutBean.class, new PartyRankAboutBinder(getContext()));
        this.adapter.register(PartyRankTopRoomBean.RoomData.class, new PartyRankingTopRoomBinder(this));
        this.adapter.setLoadMoreEnabled(false);
        this.adapter.setShowFooter(false);
        this.mRecyclerView.setAdapter(this.adapter);
        this.adapter.setItems(this.items);
        this.mRefreshLayout.setEnabled(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        presenter.onStateChanged(visible);
    }

    @Override
    public void onItemClick(View view, Object item, Object... extras) {
        FragmentActivity activity = getActivity();
        // Taps after the fragment is detached, or with no item, are dropped.
        if (activity == null || !isAdded() || item == null) {
            return;
        }
        if (!isAdded() || NetworkUtil.isNetworkAvailable(activity)) {
            // The item must be a PartyFeedRoomBean and the host activity a LogSource, otherwise
            // these casts throw; the log record carries the page and source names.
            PartyFeedRoomBean partyFeedRoomBean = (PartyFeedRoomBean) item;
            LogSource logSource = (LogSource) getActivity();
            ActivityJumpUtil.jumpToKtvRoomLegacy(getContext(), partyFeedRoomBean.toRoomBean(), LogRecordBean.obtain(logSource.getPageName(), logSource.getSourceName()));
            return;
        }
        AlertDialog dialog = this.noNetworkDialog;
        // Example: the first offline tap creates and shows the dialog; a second tap while it shows
        // does nothing; after OK, onDialogConfirm nulls the field, so the next offline tap builds
        // a new one.
        if (dialog == null || !dialog.isShowing()) {
            this.noNetworkDialog = DialogUtils.createConfirmDialog(activity, "", ResourceUtils.getString(R.string.party_no_network_tips), ResourceUtils.getString(R.string.OK),
                    (dialogInterface, which) -> onDialogConfirm(dialogInterface, which));
            AlertDialog createdDialog = this.noNetworkDialog;
            if (createdDialog != null) {
                // Not cancelable, so back presses and outside touches cannot close it; only the OK
                // button reaches onDialogConfirm.
                createdDialog.setCancelable(false);
                this.noNetworkDialog.show();
            }
        }
    }

    private void onDialogConfirm(DialogInterface dialogInterface, int which) {
        AlertDialog dialog = this.noNetworkDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.noNetworkDialog = null;
        }
    }
}
