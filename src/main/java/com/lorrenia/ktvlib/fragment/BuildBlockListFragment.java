/*
 * Lists the room's blocked users in a list with pull-to-refresh and page loading, and lets the
 * user unblock each one. The fragment reads roomExtra from its arguments, builds a
 * BlockerListPresenter for that room and starts it once the view exists. The presenter answers
 * through showBlockers, blockUser, setLoading, loadMore and refresh. Pulls, page loads and unblock
 * taps go the other way, to refreshBlockers, hideBlocker and showBlocker. The blockers list is
 * shared with the adapter and changed in place, so each change is followed by a notify call.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.BlockerContract;
import com.lorrenia.ktvlib.presenter.BlockerListPresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.KTVBlockerBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.user.view.UserNameView;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's block list, from the room settings: the users blocked from the room, page by page,
 * each with a button that lets the user into the room again (the list then loads anew).
 */
public class BuildBlockListFragment extends BackHandlingFragment implements BlockerContract.Presenter, TypeRecyclerView.LoadingListener {

    private BlockerContract.View2 presenter;
    private RoomExtraBean roomExtra;
    private TypeRecyclerView mRccList;
    private View emptyView;
    /**
     * This instance becomes the adapter's item list in onCreate, so it is cleared and refilled,
     * never replaced.
     */
    private final List<Object> blockers = new ArrayList<>();
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(false, true);

    public static BuildBlockListFragment newInstance(RoomExtraBean roomExtraBean) {
        Bundle args = new Bundle();
        args.putParcelable("room_extra", roomExtraBean);
        BuildBlockListFragment fragment = new BuildBlockListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The room extra must come through newInstance, because roomExtra.room is read below
            // to build the presenter.
            roomExtra = getArguments().getParcelable("room_extra");
        }
        adapter.register(KTVBlockerBean.class, new BlockerBinder());
        adapter.setItems(blockers);
        setPresenter(new BlockerListPresenter(this, roomExtra.room));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_build_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's search button is not used here; INVISIBLE rather than GONE keeps its space
        // in the bar.
        view.findViewById(R.id.search_iv).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.back_iv).setOnClickListener(v -> popBack());
        ((TextView) view.findViewById(R.id.title_tv)).setText(R.string.player_block_list_title);
        emptyView = view.findViewById(R.id.layout_empty);
        mRccList = view.findViewById(R.id.rcc_list);
        mRccList.setAdapter(adapter);
        mRccList.setPullRefreshEnabled(true);
        mRccList.setLoadingListener(this);
        // The presenter starts only after the list and the empty view are found, since its
        // callbacks change both.
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is stopped with the fragment, not with its view.
        presenter.stop();
    }

    @Override
    public void setPresenter(BlockerContract.View2 presenter) {
        this.presenter = presenter;
    }

    /** The page of blocked users as it stands. */
    @Override
    public void showBlockers(List<KTVBlockerBean> beans) {
        // Each call replaces the whole page, so rows from the previous call are gone.
        blockers.clear();
        blockers.addAll(beans);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        mRccList.setVisibility(View.VISIBLE);
        // Ends the spinner if this page came from a pull-to-refresh.
        mRccList.stopRefreshing();
    }

    /** A request failed with that code. */
    @Override
    public void blockUser(int code) {
        // The code is not read: every failure shows the same network-error toast and ends a
        // running refresh.
        mRccList.stopRefreshing();
        ToastUtils.showToast(ResourceUtils.getString(R.string.network_error));
    }

    /** Whether more pages follow. */
    @Override
    public void setLoading(boolean hasMore) {
        // With hasMore false, loading more is switched off, so onLoadMore no longer fires at the
        // end of the list.
        mRccList.resetFooter();
        mRccList.setLoadingMoreEnabled(hasMore);
    }

    /** The first page is on its way. */
    @Override
    public void loadMore() {
        emptyView.setVisibility(View.GONE);
    }

    /** Nobody is blocked. */
    @Override
    public void refresh() {
        // For the empty state the rows are cleared, the spinner is stopped and the empty view is
        // shown in the list's place.
        blockers.clear();
        adapter.notifyDataSetChanged();
        mRccList.stopRefreshing();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        presenter.refreshBlockers();
    }

    @Override
    public void onLoadMore() {
        // Reaching the end of the list asks the presenter for the next page through hideBlocker.
        presenter.hideBlocker();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the fragment is attached; otherwise false lets the host
        // handle it.
        if (isAdded()) {
            popBack();
            return true;
        }
        return false;
    }

    private void popBack() {
        // The fragment is removed from the manager that holds it: the parent fragment's child
        // manager when it is nested, otherwise the activity's manager.
        FragmentTransaction transaction = getParentFragment() != null
                ? getParentFragment().getChildFragmentManager().beginTransaction()
                : getActivity().getSupportFragmentManager().beginTransaction();
        // There is no enter animation; the list slides out to the right as it is removed.
        transaction.setCustomAnimations(0, R.anim.slide_right_exit);
        transaction.remove(this);
        transaction.commit();
    }

    /** A blocked user: picture, name and the unblock button. */
    private class BlockerBinder extends ItemViewBinder<KTVBlockerBean, BlockerHolder> {
        @Override
        protected BlockerHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new BlockerHolder(inflater.inflate(R.layout.item_blocked_user_list, parent, false));
        }

        @Override
        protected void bindItem(BlockerHolder holder, KTVBlockerBean blocker) {
            holder.avatar.setAvatar(blocker.avatar);
            holder.name.setUserName(blocker.stageName, blocker.userLevel, blocker.vipLevel);
            holder.unblock.setText(R.string.player_unblock);
            // The lambda captures this row's blocker and is set again on every bind, so a recycled
            // row unblocks the user it currently shows.
            holder.unblock.setOnClickListener(v -> presenter.showBlocker(blocker));
        }
    }

    private static class BlockerHolder extends RecyclerView.ViewHolder {
        final AvatarView avatar;
        final UserNameView name;
        final TextView unblock;

        BlockerHolder(@NonNull View view) {
            super(view);
            avatar = view.findViewById(R.id.img_avatar);
            name = view.findViewById(R.id.tv_username);
            unblock = view.findViewById(R.id.tv_unblock);
        }
    }
}
