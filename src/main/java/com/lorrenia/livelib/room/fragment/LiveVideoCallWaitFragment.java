package com.lorrenia.livelib.room.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.contract.LiveRoomContract;
import com.lorrenia.livelib.presenter.LiveVideoCallPresenter;
import com.lorrenia.livelib.room.adapter.LiveVideoCallUserAdapter;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.List;

/**
 * The video call's wait list: the users who asked to join the call. The host accepts one from it
 * (call mode 1); a viewer sees it and whether he is in it himself. It loads when first seen, and
 * the panel hears each loaded list through VideoCallUserListener.
 */
public class LiveVideoCallWaitFragment extends BaseFragment3 implements LiveRoomContract.View2<LiveConnectUserModel>, LiveVideoCallUserAdapter.CallUserListener {
    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;
    @BindView(R.id.lyt_error)
    View lytError;
    @BindView(R.id.tv_message_2)
    TextView tvMessage2;
    @BindView(R.id.ll_nodata_refresh)
    View mRefreshView;
    @BindView(R.id.iv_star)
    ImageView ivStar;
    @BindView(R.id.lyt_loading)
    STLoadingView mLoadingView;
    private LiveVideoCallPresenter presenter;
    private LiveVideoCallUserAdapter userAdapter;
    private VideoCallUserListener listener;
    private int userCount;

    public static LiveVideoCallWaitFragment newInstance(String type, int userNum) {
        LiveVideoCallWaitFragment fragment = new LiveVideoCallWaitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        bundle.putInt("TYPE_USER_NUM", userNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(VideoCallUserListener listener) {
        this.listener = listener;
    }

    public int getUserCount() {
        return userCount;
    }

    @Override
    public void setPresenter(LiveRoomContract.Presenter presenter) {
    }

    @Override
    public BasePresenter getBasePresenter() {
        if (presenter == null) {
            presenter = new LiveVideoCallPresenter(this, getArguments().getString("TYPE"));
        }
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_video_call_audience_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ivStar.setVisibility(View.GONE);
        userCount = getArguments().getInt("TYPE_USER_NUM");
        userAdapter = new LiveVideoCallUserAdapter(getContext(), LiveManager.INSTANCE.isPublisher() ? 1 : 0, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(userAdapter);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getBasePresenter().start();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        getBasePresenter().start();
    }

    @Override
    public void onDestroyView() {
        getBasePresenter().stop();
        super.onDestroyView();
    }

    @Override
    public void showList(List<LiveConnectUserModel> list) {
        if (userAdapter == null) {
            return;
        }
        userAdapter.setUsers(list);
        mRecyclerView.setVisibility(View.VISIBLE);
        lytError.setVisibility(View.GONE);
        onUsers(list);
    }

    /** The list and the current user's place in it go to the panel. */
    private void onUsers(List<LiveConnectUserModel> list) {
        userCount = list == null ? 0 : list.size();
        if (listener == null) {
            return;
        }
        listener.onUsersUpdated(list);
        boolean joined = false;
        String me = UserManager.INSTANCE.getCurrentUserId();
        if (list != null) {
            for (LiveConnectUserModel user : list) {
                joined |= TextUtils.equals(user.userID, me);
            }
        }
        listener.onJoinStateChanged(joined);
    }

    @Override
    public void setHasMore(boolean has) {
        mRecyclerView.loadMoreComplete();
    }

    @Override
    public void showLoading() {
        lytError.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.refreshComplete();
    }

    @Override
    public void showError(int responseCode, String message) {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        lytError.setVisibility(View.VISIBLE);
    }

    /** The presenter's empty answer: nobody waits. */
    @Override
    public void onRefreshComplete() {
        hideLoading();
        userAdapter.setUsers(null);
        mRefreshView.setVisibility(View.GONE);
        tvMessage2.setText(R.string.live_videocall_waitlist_empty);
        lytError.setVisibility(View.VISIBLE);
        onUsers(null);
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public void onVideoCallClick(LiveConnectUserModel user, int callMode) {
        if (listener != null) {
            listener.onUserSelected(user, callMode);
        }
    }
}
