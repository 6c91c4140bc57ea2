/*
 * Shows a pull-to-refresh list of connect users in audience mode and hands row video-call taps to
 * a VideoCallUserListener. A LiveVideoCallPresenter, created lazily in getBasePresenter, loads the
 * list and calls back through the View2 methods. Each callback only posts a numbered message to
 * AudienceMessageHandler, which changes the views when the message is handled on the handler's
 * thread. showList keeps the latest list in users for message 6 to read. callMode, emptyText and
 * onUsers are package-private hooks that the adapter setup and the handler call for the mode
 * value, the empty text and the shown list.
 */
package com.lorrenia.livelib.room.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.contract.LiveRoomContract;
import com.lorrenia.livelib.presenter.LiveVideoCallPresenter;
import com.lorrenia.livelib.room.adapter.LiveVideoCallUserAdapter;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveVideoCallAudienceFragment extends BaseFragment3 implements LiveRoomContract.View2<LiveConnectUserModel>, LiveVideoCallUserAdapter.CallUserListener {
    private LiveVideoCallPresenter presenter;
    private int liveMode = 0;
    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;
    @BindView(R.id.lyt_error)
    View lytError;
    @BindView(R.id.tv_message_2)
    TextView tvMessage2;
    private LiveVideoCallUserAdapter userAdapter;
    @BindView(R.id.ll_nodata_refresh)
    View mRefreshView;
    @BindView(R.id.iv_star)
    ImageView ivStar;
    @BindView(R.id.lyt_loading)
    STLoadingView mLoadingView;
    VideoCallUserListener listener;
    private Handler handler;
    private List<LiveConnectUserModel> users;

    /**
     * Stores mode under LIVE_MODE; getBasePresenter reads TYPE, which these arguments never set,
     * so its default "audiencelist" is used.
     */
    public static LiveVideoCallAudienceFragment newInstance(String from, int mode) {
        LiveVideoCallAudienceFragment fragment = new LiveVideoCallAudienceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LIVE_MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }


    public void attachPresenter(LiveRoomContract.Presenter presenter) {
    }


    @Override
    public void setPresenter(LiveRoomContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_video_call_audience_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initViews, which dereferences the bound fields at once.
        ButterKnife.bind(this, view);

        initViews();
    }

    private void initViews() {
        lytError.setBackgroundResource(R.color.st_light_white);
        initRecyclerView();
        // The handler is created last; until then every View2 callback finds it null and is
        // dropped.
        initHandler();
    }

    private void initRecyclerView() {
        ivStar.setVisibility(View.GONE);

        // The adapter reports row taps back through this fragment's CallUserListener methods.
        userAdapter = new LiveVideoCallUserAdapter(getContext(), callMode(), this);
        mRecyclerView.setAdapter(userAdapter);
        mRecyclerView.setPullRefreshEnabled(true);
        // Only the audience list pages further.
        mRecyclerView.setLoadingMoreEnabled(callMode() == 2);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes through getBasePresenter so the presenter exists even if no load
                // has run yet.
                getBasePresenter().start();
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the field directly, so it does nothing before getBasePresenter
                // has created the presenter.
                if (presenter != null)
                    presenter.loadAudienceList();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public void setListener(VideoCallUserListener listener) {
        this.listener = listener;
    }

    private void initHandler() {
        handler = new AudienceMessageHandler(this);
    }

    @Override
    public void onLazyLoad(boolean isInit) {
        // Starts the presenter on every lazy load, whether or not isInit is set.
        getBasePresenter().start();
    }

    @Override
    public BasePresenter getBasePresenter() {
        if (null == presenter) {
            // getArguments() must be non-null, as it is after newInstance; otherwise this throws.
            presenter = new LiveVideoCallPresenter(this, getArguments().getString("TYPE", "audiencelist"));
        }
        return presenter;
    }

    /**
     * Message codes: 1 loading, 2 loaded, 3 has-more flag, 4 error, 5 refresh complete, 6 list
     * ready.
     */
    @Override
    public void showLoading() {
        if (null != handler) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void hideLoading() {
        if (null != handler) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {
        if (null != handler) {
            // The flag travels boxed in msg.obj; handling ignores an obj that is not a Boolean.
            handler.obtainMessage(3, hasMore).sendToTarget();
        }
    }

    @Override
    public void showError(int type, String errorMsg) {
        if (null != handler) {
            // The error type and message are not passed on; case 4 only switches layouts.
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onRefreshComplete() {
        if (null != handler) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public void showList(List list) {
        // The list is serialized to JSON only when AppConfig reports debug mode.
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger.info(getLogTag(), "" + JsonUtils.toJson(list));
        }

        // Before the views are created there is no adapter, so the list is dropped and users keeps
        // its old value.
        if (null == userAdapter) {
            return;
        }
        // Message 6 reads users when it is handled, so if two lists arrive before it runs, both
        // messages show the latest one.
        users = list;
        if (null != handler) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onItemClick(int postion) {

    }

    @Override
    public void onItemLongClick(int postion) {

    }

    @Override
    public void onVideoCallClick(LiveConnectUserModel userInfo, int dataType) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger.debug(getLogTag(), "userInfo =" + JsonUtils.toJson(userInfo));
            Logger.debug(getLogTag(), "mListener =" + listener);
        }
        // Without a listener the tap is ignored.
        if (null != listener) {
            listener.onUserSelected(userInfo, dataType);
        }
    }

    /** The list's rows' call mode (LiveVideoCallUserAdapter's type): 2, the audience. */
    int callMode() {
        return 2;
    }

    /** The text shown when the list is empty. */
    int emptyText() {
        return R.string.live_videocall_audience_empty;
    }

    /** The list as shown (null when empty); the audience tells nobody. */
    void onUsers(List<LiveConnectUserModel> list) {
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages handled after it
     * has been collected are ignored.
     */
    private static class AudienceMessageHandler extends Handler {
        WeakReference<LiveVideoCallAudienceFragment> fragmentRef;

        AudienceMessageHandler(LiveVideoCallAudienceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveVideoCallAudienceFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.lytError.setVisibility(View.GONE);
                    fragment.mLoadingView.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    fragment.mLoadingView.setVisibility(View.GONE);
                    // Ends both the refresh and the load-more indicator, since the message does
                    // not say which gesture started the load.
                    fragment.mRecyclerView.refreshComplete();
                    fragment.mRecyclerView.loadMoreComplete();
                    break;

                case 3:
                    fragment.mRecyclerView.loadMoreComplete();

                    if (null != msg.obj && msg.obj instanceof Boolean) {
                        // true re-enables paging and false turns it off, overriding the callMode()
                        // choice made in initRecyclerView.
                        if (!(boolean) msg.obj) {
                            fragment.mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            fragment.mRecyclerView.setLoadingMoreEnabled(true);
                        }
                    }
                    break;

                case 4:
                    fragment.mLoadingView.setVisibility(View.GONE);
                    fragment.mRecyclerView.setVisibility(View.GONE);
                    // tvMessage2 is not set here, so the error layout shows whatever text it last
                    // had.
                    fragment.lytError.setVisibility(View.VISIBLE);
                    break;

                // Code 5 comes from onRefreshComplete. It switches to the empty state:
                // list, loading view and refresh button hidden, error layout shown with the empty
                // text.
                case 5:
                    fragment.mLoadingView.setVisibility(View.GONE);
                    fragment.mRecyclerView.setVisibility(View.GONE);
                    fragment.mRefreshView.setVisibility(View.GONE);
                    fragment.tvMessage2.setText(fragment.emptyText());
                    fragment.lytError.setVisibility(View.VISIBLE);
                    fragment.onUsers(null);
                    break;

                case 6:
                    fragment.userAdapter.setUsers(fragment.users);
                    // Makes the list visible again after case 4 or 5 hid it; only case 1 hides the
                    // error layout again.
                    fragment.mRecyclerView.setVisibility(View.VISIBLE);
                    fragment.onUsers(fragment.users);
                    break;
            }
        }
    }
}
