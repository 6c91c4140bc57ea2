/*
 * Shows the friends found through one social platform, chosen by the "type" intent extra, as a
 * single list of in-app users followed by an invite section and people who can be invited. For
 * Facebook, initData may first run an authorization and wait for a bus event before loading; every
 * other platform goes straight to setupRecyclerView, which registers row binders and calls
 * refreshData. The presenter fetches the pages and calls back showInsideUsers and showInviteUsers.
 * Each of those adds items on its first call after a refresh and appends on later calls, tracked
 * by two flags that refreshData resets. All rows live in friendItems, which is changed in place
 * and then redrawn through refreshListState.
 */
package com.lorrenia.quasato.connect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.connect.ConnectStatusListener;
import com.lorrenia.quasato.connect.InviteContract;
import com.lorrenia.quasato.connect.adapter.ContactInviteFriendViewBinder;
import com.lorrenia.quasato.connect.adapter.GoogleInviteFriendViewBinder;
import com.lorrenia.quasato.connect.adapter.InsideUserViewBinder;
import com.lorrenia.quasato.connect.adapter.InviteSectionViewBinder;
import com.lorrenia.quasato.connect.adapter.TwitterInviteFriendViewBinder;
import com.lorrenia.quasato.connect.event.ConnectEvent;
import com.lorrenia.quasato.connect.presenter.ThirdPartyManager;
import com.lorrenia.quasato.connect.presenter.ConnectPresenter;
import com.lorrenia.quasato.connect.presenter.facebook.FacebookConnect;
import com.lorrenia.quasato.connect.presenter.InvitePresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemList;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.user.connect.bean.BaseConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;
import com.lorrenia.quasato.user.connect.bean.GoogleInviteModel;
import com.lorrenia.quasato.user.connect.bean.TwitterInviteModel;
import com.lorrenia.quasato.user.connect.bean.InsideUserModel;
import com.lorrenia.quasato.user.connect.bean.InviteSectionModel;
import com.lorrenia.quasato.user.connect.bean.InviteUserModel;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the invite presenter's view, as the status listener handed to the invite row binders,
 * and as the pull-to-refresh and load-more listener of the list.
 */
public class ThirdPartyFriendActivity extends BaseMvpActivity implements ConnectStatusListener, InviteContract.View2, TypeRecyclerView.LoadingListener {

    @BindView(R.id.title_tv)
    TextView mTvTitle;
    @BindView(R.id.search_iv)
    ImageView mImgSearch;
    @BindView(R.id.ly_no_network)
    FrameLayout mLayoutNoNetWork;
    @BindView(R.id.third_party_follow_all)
    TextView mTvFollowAll;
    @BindView(R.id.third_party_num_txt)
    TextView mTvFriendNum;
    @BindView(R.id.third_party_top_number_layout)
    RelativeLayout mLyTopNumber;
    @BindView(R.id.third_party_friend_list)
    TypeRecyclerView mRvFriend;
    @BindView(R.id.layout_no_friend)
    RelativeLayout mRlNoFriend;
    @BindView(R.id.txt_no_friend)
    TextView mTvNoFriend;
    @BindView(R.id.txt_find_more)
    TextView mTvFindMore;
    @BindView(R.id.third_party_invite)
    TextView mTvInvite;
    /**
     * Modal loading dialog, shown and hidden only through showEmptyState.
     */
    private LoadingDialog loadingView;
    /**
     * Read once in initData; almost every branch below on binders, invites and empty views depends
     * on it.
     */
    private ConnectTypes.SocialPlatform accountType;
    private QuasatoApiClient apiService;
    /**
     * Shared instance that also receives onActivityResult, so an authorize flow started here can
     * finish.
     */
    private FacebookConnect facebookManager = FacebookConnect.getInstance();
    /**
     * The single list behind the adapter; onStatusChanged indexes it by adapter position.
     */
    private ItemList friendItems = new ItemList();
    private MultiTypeAdapter friendAdapter;
    private int[] avatarColors;
    /**
     * Holds zero or one section model: it stays empty for Facebook and Instagram, and it is null
     * until setupRecyclerView runs.
     */
    private List<InviteSectionModel> inviteSections;
    private RxBus rxBus = RxBus.getInstance();
    /**
     * Makes addInviteUsers insert the section header only once per refresh.
     */
    private boolean inviteHeaderAdded = false;

    @OnClick(R.id.back_iv)
    void back() {
        finish();
    }

    /**
     * Tied to the no-network layout's retry button; it shows the loading dialog and then runs a
     * full reload.
     */
    @OnClick(R.id.ll_nodata_refresh)
    void noNetRefresh() {
        showEmptyState(true);
        refreshData();
    }

    /**
     * Forwards the follow-all tap to the presenter's onPermissionDenied.
     */
    @OnClick(R.id.third_party_follow_all)
    void followAll() {
        ((InviteContract.Presenter) getPresenter()).onPermissionDenied();
    }

    /**
     * The tap does nothing for Facebook; every other platform calls the presenter's
     * onContactsLoaded.
     */
    @OnClick(R.id.third_party_invite)
    void invite() {
        if (accountType != ConnectTypes.SocialPlatform.TYPE_FACEBOOK) {
            ((InviteContract.Presenter) getPresenter()).onContactsLoaded();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_friend);
        // Binding must come before initData, because initData writes to the bound views.
        ButterKnife.bind(this);
        initData();
        // Each follow or unfollow event passes the whole friendItems list, the user id and the
        // follow flag to the presenter.
        addDisposable(UserManager.observeFollowEvents().subscribe(this::onFollowEvent));
    }

    private void onFollowEvent(FollowEvent event) throws Exception {
        ((InviteContract.Presenter) getPresenter()).onInviteClick(friendItems, event.userID, event.isFollow);
    }


    public InviteContract.Presenter createInvitePresenter() {
        // All four branches build the same InvitePresenter, so accountType does not change the
        // result.
        if (ConnectTypes.SocialPlatform.TYPE_TWITTER == accountType) {
            return new InvitePresenter<>(this);
        } else if (ConnectTypes.SocialPlatform.TYPE_GOOGLE == accountType) {
            return new InvitePresenter<>(this);
        } else if (ConnectTypes.SocialPlatform.TYPE_CONTACTS == accountType) {
            return new InvitePresenter<>(this);
        } else {
            return new InvitePresenter<>(this);
        }
    }


    private void initData() {
        // Without a platform extra nothing below can run, so the screen closes at once.
        accountType = getIntent().getParcelableExtra("type");
        if (accountType == null) {
            finish();
            return;
        }
        apiService = QuasaToApplication.getAppComponent().getApiClient();
        loadingView = new LoadingDialog(this);
        mImgSearch.setVisibility(View.INVISIBLE);
        mTvTitle.setText(accountType.getAppName());
        avatarColors = getResources().getIntArray(R.array.background_text_avatar);

        if (accountType == ConnectTypes.SocialPlatform.TYPE_FACEBOOK) {
            // Facebook needs a cached model with at least one account; otherwise it asks the
            // manager to refresh, shows an error and closes.
            ThirdPartyDataModel model = ThirdPartyManager.getInstance().getData();
            if (model == null || model.accountList == null || model.accountList.isEmpty()) {
                ThirdPartyManager.getInstance().refresh();
                CommonUtils.showToast(getString(R.string.tip_unknown_error));
                finish();
                return;
            }

            int accountStatus = model.accountList.get(0).accountStatus;
            // Status 0 or 3: connect the account first and load once the result arrives
            if (0 == accountStatus || 3 == accountStatus) {
                // The handler is subscribed before authorize is called, so an unbind event raised
                // by that flow reaches it.
                addDisposable(rxBus.toObservable(ConnectEvent.AccountUnbindEvent.class)
                        .subscribe(unbindEvent -> {
                            // When consumed is false, the screen shows an error and closes; result
                            // code 400 picks the repeat-token message. When consumed is true, it
                            // refreshes the manager, selects the account and builds the list.
                            if (!unbindEvent.consumed) {
                                if (400 == unbindEvent.resultCode) {
                                    showMessage(getString(R.string.tip_upload_repeat_token));
                                } else {
                                    showMessage(getString(R.string.tip_unknown_error));
                                }
                                finish();
                            } else {
                                ThirdPartyManager.getInstance().refresh();
                                ((InviteContract.Presenter) getPresenter()).onAccountSelected(accountType);
                                setupRecyclerView();

                            }
                        }));
                // A loaded model is bound as the Facebook account in ThirdPartyManager; onComplete
                // reaching this listener is treated as a failure.
                ConnectPresenter.ConnectFlowView connectFlowView = new ConnectPresenter.ConnectFlowView() {
                    @Override
                    public <T extends BaseConnectModel> void onModelLoaded(T model) {
                        ThirdPartyManager.getInstance().bindSocialAccount(ConnectTypes.SocialPlatform.TYPE_FACEBOOK, model);
                    }

                    @Override
                    public void onComplete() {
                        CommonUtils.showToast(getString(R.string.tip_unknown_error));
                        finish();
                    }
                };
                facebookManager.setListener(connectFlowView);
                facebookManager.authorize(this);

            } else if (1 == accountStatus) {
                ((InviteContract.Presenter) getPresenter()).onAccountSelected(accountType);
                setupRecyclerView();
            }
            // The invite button is hidden for Facebook in every status branch.
            mTvInvite.setVisibility(View.GONE);
        } else {
            ((InviteContract.Presenter) getPresenter()).onAccountSelected(accountType);
            setupRecyclerView();
        }
    }

    /**
     * Expects the presenter to have an account selected already. It builds a fresh adapter over
     * friendItems, registers only the binders this platform needs, then starts the first load.
     */
    public void setupRecyclerView() {
        friendAdapter = new MultiTypeAdapter();
        friendAdapter.setItems(friendItems);
        // The tag passed to InsideUserViewBinder; it stays empty for any platform not listed.
        String event = "";
        if (accountType == ConnectTypes.SocialPlatform.TYPE_GOOGLE) {
            event = "friend_google";
        } else if (accountType == ConnectTypes.SocialPlatform.TYPE_FACEBOOK) {
            event = "friend_facebook";
        } else if (accountType == ConnectTypes.SocialPlatform.TYPE_TWITTER) {
            event = "friend_twitter";
        } else if (accountType == ConnectTypes.SocialPlatform.TYPE_CONTACTS) {
            event = "friend_contacts";
        } else if (accountType == ConnectTypes.SocialPlatform.TYPE_INSTAGRAM) {
            event = "friend_instagram";
        }
        friendAdapter.register(InsideUserModel.class, new InsideUserViewBinder(event, this, friendAdapter));

        inviteSections = new ArrayList<>();
        // Only platforms that show invitable people get a section row, its binder and the "invite
        // more" label.
        if (ConnectTypes.SocialPlatform.TYPE_INSTAGRAM != accountType &&
                ConnectTypes.SocialPlatform.TYPE_FACEBOOK != accountType) {
            InviteSectionModel sectionModel = new InviteSectionModel();
            sectionModel.appName = accountType.getAppName();
            inviteSections.add(sectionModel);
            friendAdapter.register(InviteSectionModel.class, new InviteSectionViewBinder());
            mTvInvite.setText(getString(R.string.invite_more_friend, accountType.getAppName().toUpperCase()));
        }

        // Each invite platform registers its own row model. Facebook and Instagram register none,
        // so only in-app users render for them.
        if (ConnectTypes.SocialPlatform.TYPE_CONTACTS == accountType) {
            friendAdapter.register(ContactsInviteModel.class, new ContactInviteFriendViewBinder(avatarColors, this));
        } else if (ConnectTypes.SocialPlatform.TYPE_GOOGLE == accountType) {
            friendAdapter.register(GoogleInviteModel.class, new GoogleInviteFriendViewBinder(avatarColors, this));
        } else if (ConnectTypes.SocialPlatform.TYPE_TWITTER == accountType) {
            friendAdapter.register(TwitterInviteModel.class, new TwitterInviteFriendViewBinder(this, this));
        }
        mRvFriend.setLayoutManager(new LinearLayoutManager(this));
        mRvFriend.setAdapter(friendAdapter);
        mRvFriend.setLoadingListener(this);

        // The loading dialog opens before the first request and is hidden again when
        // showInsideUsers or setTopNumberVisible runs.
        showEmptyState(true);
        refreshData();
    }

    @Override
    public void onLoadMoreComplete() {
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Despite its name, true shows the loading dialog and false hides it.
     */
    @Override
    public void showEmptyState(boolean isShow) {
        if (isShow) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    /**
     * The first batch after a refresh goes through the add methods and later batches through the
     * append methods; refreshData resets both flags.
     */
    private boolean insideUsersLoaded = false;
    private boolean inviteUsersLoaded = false;

    /**
     * Order matters here. The no-network layout is hidden, the list is cleared and redrawn, and
     * the flags are reset before refreshInvites, so the next results count as a first page. Pull
     * and load-more stay off until data arrives.
     */
    private void refreshData() {
        showLoading(false);
        ((InviteContract.Presenter) getPresenter()).loadContacts();
        friendItems.clear();
        refreshListState();
        inviteHeaderAdded = false;
        insideUsersLoaded = false;
        inviteUsersLoaded = false;
        mRvFriend.setPullRefreshEnabled(false);
        mRvFriend.setLoadingMoreEnabled(false);
        mRlNoFriend.setVisibility(View.GONE);
        mLayoutNoNetWork.setVisibility(View.GONE);
        ((InviteContract.Presenter) getPresenter()).refreshInvites();
    }

    /**
     * Inserting at index 0 keeps in-app users ahead of any invite rows that arrived earlier. A
     * page of fewer than 10 with no loadMoreLink is treated as the last page. For example, 4 users
     * and a null link make Twitter load invites, while Facebook or Instagram only check the empty
     * view.
     */
    public void addInsideUsers(List<InsideUserModel> users) {
        friendItems.addAll(0, users);
        if (ConnectTypes.SocialPlatform.TYPE_FACEBOOK == accountType) {
            friendItems.addAll(inviteSections);
        }
        refreshListState();
        mRvFriend.setPullRefreshEnabled(true);
        if (10 > users.size() && ((InviteContract.Presenter) getPresenter()).getInsideData().loadMoreLink == null) {
            if (ConnectTypes.SocialPlatform.TYPE_INSTAGRAM != accountType &&
                    ConnectTypes.SocialPlatform.TYPE_FACEBOOK != accountType) {
                ((InviteContract.Presenter) getPresenter()).loadMoreInvites();
            } else {
                updateNoFriendView();
            }
        }
        // The count bar shows the presenter's totalFriendsNum and the app name, and is hidden when
        // the presenter holds no in-app users.
        if (0 == ((InviteContract.Presenter) getPresenter()).getInsideData().insideUserList.size()) {
            setTopNumberVisible(false);
        } else {
            String show = String.format(ResourceUtils.getString(R.string.third_party_count), String.valueOf(((InviteContract.Presenter) getPresenter()).getInsideData().totalFriendsNum), accountType.getAppName());
            mTvFriendNum.setText(show);
            setTopNumberVisible(true);
        }
    }

    public void appendInsideUsers(List<InsideUserModel> models) {
        // Facebook keeps any invite section as the last item
        if (ConnectTypes.SocialPlatform.TYPE_FACEBOOK == accountType && !inviteSections.isEmpty()) {
            // Removes the last row, which for Facebook is expected to be the section appended
            // after earlier pages.
            friendItems.remove(friendItems.size() - 1);
        }
        friendItems.addAll(models);
        if (ConnectTypes.SocialPlatform.TYPE_FACEBOOK == accountType) {
            friendItems.addAll(inviteSections);
        }
        refreshListState();
        // Only Instagram is excluded here, so a short final page on Facebook also calls
        // loadMoreInvites.
        if (10 > models.size() && ((InviteContract.Presenter) getPresenter()).getInsideData().loadMoreLink == null && ConnectTypes.SocialPlatform.TYPE_INSTAGRAM != accountType) {
            ((InviteContract.Presenter) getPresenter()).loadMoreInvites();
        }
    }

    public void addInviteUsers(List<? extends InviteUserModel> models) {
        // The section header is added before the first invite rows, even on platforms whose invite
        // rows are not added below.
        if (!inviteHeaderAdded) {
            friendItems.addAll(inviteSections);
            inviteHeaderAdded = true;
        }
        // Only these three platforms registered binders for invite models, so rows of any other
        // type are never placed in the list.
        if (ConnectTypes.SocialPlatform.TYPE_GOOGLE == accountType ||
                ConnectTypes.SocialPlatform.TYPE_CONTACTS == accountType ||
                ConnectTypes.SocialPlatform.TYPE_TWITTER == accountType) {
            friendItems.addAll(models);
            refreshListState();
        }
        // An empty first invite batch triggers the no-friend check.
        if (models.size() == 0) {
            updateNoFriendView();
        }
    }

    /**
     * The same platform filter as addInviteUsers, without the header; used for every batch after
     * the first.
     */
    public void appendInviteUsers(List<? extends InviteUserModel> models) {
        if (ConnectTypes.SocialPlatform.TYPE_GOOGLE == accountType ||
                ConnectTypes.SocialPlatform.TYPE_CONTACTS == accountType ||
                ConnectTypes.SocialPlatform.TYPE_TWITTER == accountType) {
            friendItems.addAll(models);
            refreshListState();
        }
    }

    private void updateNoFriendView() {
        // The no-friend layout shows only when both presenter lists are empty. Its find-more text
        // is set, but the view stays hidden with no click handler.
        if (0 == ((InviteContract.Presenter) getPresenter()).getInsideData().insideUserList.size() && 0 == ((InviteContract.Presenter) getPresenter()).getInviteData().inviteUserList.size()) {
            mTvNoFriend.setText(getString(R.string.tip_no_friend, accountType.getAppName()));
            mTvFindMore.setText(getString(R.string.invite_more_friend, accountType.getAppName().toUpperCase()));
            mRlNoFriend.setVisibility(View.VISIBLE);
            mTvFindMore.setVisibility(View.GONE);
            mTvFindMore.setOnClickListener(null);
        } else {
            mRlNoFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after every change to friendItems: it redraws, ends the pull indicator, resets the
     * footer, and enables load-more only while the presenter reports more invites.
     */
    private void refreshListState() {
        friendAdapter.notifyDataSetChanged();
        mRvFriend.stopRefreshing();
        mRvFriend.resetFooter();
        mRvFriend.setLoadingMoreEnabled(((InviteContract.Presenter) getPresenter()).hasMoreInvites());
    }

    @Override
    public void showInsideUsers(List<InsideUserModel> models) {
        // The dialog is hidden even on failure. A null list counts as a failure: it shows the
        // no-network layout and a toast, and leaves insideUsersLoaded false, so the next non-null
        // batch is still added as a first page.
        showEmptyState(false);
        if (null == models) {
            showLoading(true);
            return;
        }
        if (!insideUsersLoaded) {
            addInsideUsers(models);
            insideUsersLoaded = true;
        } else {
            appendInsideUsers(models);
        }
    }

    @Override
    public void showInviteUsers(List<? extends InviteUserModel> models) {
        // A null invite batch is dropped without any error view.
        if (null != models) {
            if (!inviteUsersLoaded) {
                addInviteUsers(models);
                inviteUsersLoaded = true;
            } else {
                appendInviteUsers(models);
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        CommonUtils.showToast(this, msg);
    }

    @Override
    public void showLoading(boolean isLoading) {
        // True shows the no-network layout with a network-error toast; false hides the layout.
        if (isLoading) {
            mLayoutNoNetWork.setVisibility(View.VISIBLE);
            showMessage(getString(R.string.network_error));
        } else {
            mLayoutNoNetWork.setVisibility(View.GONE);
        }
    }


    public void setTopNumberVisible(boolean isVisible) {
        // Also closes the loading dialog, so showing or hiding the count bar ends the loading
        // state.
        showEmptyState(false);
        if (isVisible) {
            mLyTopNumber.setVisibility(View.VISIBLE);
        } else {
            mLyTopNumber.setVisibility(View.GONE);
        }
    }


    /**
     * Called by the presenter after follow-all. It hides the follow-all button, writes the success
     * text to the count line and a toast, then starts the timer.
     */
    @Override
    public void onRefreshComplete() {
        showEmptyState(false);
        onLoadMoreComplete();
        mTvFollowAll.setVisibility(View.GONE);
        String string = getString(R.string.tip_follow_all_success, accountType.getAppName());
        mTvFriendNum.setText(string);
        showMessage(string);
        // Hide the top number bar after three seconds
        addDisposable(Observable.timer(3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> setTopNumberVisible(false)));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same full reload as the retry button.
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // Links are checked in order. A non-empty inside-user link calls sendInvites. Otherwise an
        // invite link equal to "default" calls loadMoreInvites and any other non-empty link calls
        // cancelInvites. With neither link, the load-more flag is just recomputed.
        if (!TextUtils.isEmpty(((InviteContract.Presenter) getPresenter()).getInsideData().loadMoreLink)) {
            ((InviteContract.Presenter) getPresenter()).sendInvites();
        } else if (!TextUtils.isEmpty(((InviteContract.Presenter) getPresenter()).getInviteData().loadMoreLink)) {
            if ("default".equals(((InviteContract.Presenter) getPresenter()).getInviteData().loadMoreLink)) {
                ((InviteContract.Presenter) getPresenter()).loadMoreInvites();
            } else {
                ((InviteContract.Presenter) getPresenter()).cancelInvites();
            }
        } else {
            mRvFriend.setLoadingMoreEnabled(((InviteContract.Presenter) getPresenter()).hasMoreInvites());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((InviteContract.Presenter) getPresenter()).onInviteSent();
    }


    @Override
    public BasePresenter createPresenter() {
        // The base class gets its presenter from createInvitePresenter.
        return createInvitePresenter();
    }

    @Override
    public void onStatusChanged(boolean inviteStatus, int position) {
        // For Facebook and Instagram the event is ignored, since their lists hold no invite rows.
        if (ConnectTypes.SocialPlatform.TYPE_FACEBOOK != accountType &&
                ConnectTypes.SocialPlatform.TYPE_INSTAGRAM != accountType) {
            // The position is used directly as an index into friendItems, so it must point at an
            // invite row or the cast fails.
            InviteUserModel inviteModel = (InviteUserModel) friendItems.get(position);
            inviteModel.isInvite = inviteStatus;
            // The invite button's visibility follows the presenter's hasMoreInsideUsers, whatever
            // the new status of the row.
            if (((InviteContract.Presenter) getPresenter()).hasMoreInsideUsers()) {
                mTvInvite.setVisibility(View.VISIBLE);
            } else {
                mTvInvite.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the Facebook authorize flow started in initData receives its
        // reply.
        facebookManager.handleActivityResult(requestCode, resultCode, data);
    }
}
