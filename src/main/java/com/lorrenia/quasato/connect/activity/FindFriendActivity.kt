/*
 * Shows a friend-finding screen: a list of connection-option header rows followed by pages of
 * recommended users, ending in a footer that says whether more pages remain. onCreate starts the
 * location check, the follow-event subscription, the list setup and the first loads. The presenter
 * supplies header rows through showRecommendFriends, and each page of recommendations arrives
 * through the subscriber in loadRecommendFriends. The fields page and isLoading are shared by the
 * scroll listener and the request callbacks: page counts up after each non-empty page and becomes
 * -1 once a page comes back empty, which stops further requests. Page arrivals and header loads
 * rebuild the whole row list from mHeaderModels and mFriendModels, while follow-state and subtitle
 * changes update single rows in place.
 */
package com.lorrenia.quasato.connect.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.common.component.NoMoreDataComponent
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.common.LocationUploader
import com.lorrenia.quasato.common.AppSettings
import com.lorrenia.quasato.connect.RecommendContract
import com.lorrenia.quasato.connect.adapter.SectionAdapter
import com.lorrenia.quasato.connect.adapter.SectionBinder
import com.lorrenia.quasato.user.adapter.FindFriendAdapter.FindFriendModel
import com.lorrenia.quasato.connect.presenter.ThirdPartyManager
import com.lorrenia.quasato.connect.presenter2.ContactsSyncPresenter
import com.lorrenia.quasato.general.view.dialog.RequestLocationDialog
import com.lorrenia.quasato.share.ShareHelper2
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ui.ShareItemModel
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter.FriendItem
import com.lorrenia.quasato.user.connect.ConnectTypes
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.RecommendFriendItem
import com.lorrenia.quasato.user.model.RecommendFriendModel
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * Acts as its own RecommendContract.View2; createPresenter supplies a ContactsSyncPresenter, which
 * the rest of the class reaches through presenter.
 */
class FindFriendActivity : BaseMvpActivity<RecommendContract.Presenter, RecommendContract.View2>(), RecommendContract.View2 {
    /**
     * True from the moment a page request is sent until its page is committed or the request
     * fails; the scroll listener starts no request while it is set.
     */
    private var isLoading = false
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, computed in Int range and then
     * widened to Long for comparison with currentTimeMillis.
     */
    private val refreshIntervalMillis = (1000 * 60 * 60 * 24).toLong()
    /**
     * Next page to request, starting at 1. A value of -1 means the last request returned no
     * friends, and loadRecommendFriends then returns without doing anything.
     */
    private var page = 1
    private val mRvList: RecyclerView by bindView(R.id.rv_find_friend)

    private val mStickyContainer: StickyHeaderRecyclerViewContainer by bindView(R.id.sticky_container)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mAdapter by lazy {
        SectionAdapter()
    }
    private val mLocationUploader by lazy {
        LocationUploader(this)
    }

    private val mRxPermissions by lazy {
        RxPermissions(this)
    }

    override fun createPresenter(): RecommendContract.Presenter = ContactsSyncPresenter()

    /**
     * Recommended users in display order across all loaded pages; follow-state changes look rows
     * up here by userId and change them in place.
     */
    private val mFriendModels by lazy {
        arrayListOf<FriendItem>()
    }
    /**
     * Header rows from the latest showRecommendFriends call; ids 0 and 1 are the rows whose
     * subtitles receive the Facebook and contact friend counts.
     */
    private val mHeaderModels by lazy {
        arrayListOf<FindFriendModel>()
    }

    /**
     * Added only by showRecommendFriends, ahead of the headers; the friend-list rebuilds do not
     * include it.
     */
    private val mLoadingModel by lazy {
        LoadingComponent.LoadMoreComponentModel(ResourceUtils.getString(R.string.loading))
    }

    private val mFriendHeaderModel by lazy {
        SectionBinder.Model(ResourceUtils.getString(R.string.people_you_like))
    }

    /**
     * Exactly one of this and mNoMoreModel ends the list, chosen by whether page is -1 at rebuild
     * time.
     */
    private val mLoadMoreModel by lazy {
        CommonHeaderComponent.LoadMoreItem(ResourceUtils.getString(R.string.loading))
    }

    private val mNoMoreModel by lazy {
        NoMoreDataComponent.Model(ResourceUtils.getString(R.string.no_more_data))
    }


    /**
     * Parallel to mTypeIcon: entry i of each describes the same option, and both go to
     * presenter.loadIcons together. The order matches the cases in handleShareOption: Facebook
     * friends, contacts, invite, connect account.
     */
    private val mTypeTile: Array<String> by lazy {
        arrayOf(
            ResourceUtils.getString(R.string.FacebookFriends),
            ResourceUtils.getString(R.string.ContactsFriends),
            ResourceUtils.getString(R.string.invite_friends),
            ResourceUtils.getString(R.string.title_connect_account)
        )
    }

    private val mTypeIcon: Array<Drawable> by lazy {
        arrayOf(
            ResourceUtils.getDrawable(R.drawable.icon_facebook_little),
            ResourceUtils.getDrawable(R.drawable.icon_contacts_little),
            ResourceUtils.getDrawable(R.drawable.icon_invite_friend_little),
            ResourceUtils.getDrawable(R.drawable.icon_connect_little)
        )
    }

    /**
     * Also used as the page name in the LogRecordBean passed when opening a user profile.
     */
    override fun getCurrentPageName(): String {
        return "find_friends"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_friend)
        setupFollowListener()
        setupViews()
        // Runs after setupViews, so the adapter and its listener are in place before any rows are
        // built.
        loadInitialData()
    }

    private fun setupFollowListener() {
        val model: ThirdPartyDataModel? = ThirdPartyManager.getInstance().getData()
        // Asks ThirdPartyManager to refresh only when it has no cached data or an empty account
        // list.
        if (model?.accountList == null || model.accountList.isEmpty()) {
            ThirdPartyManager.getInstance().refresh()
        }
        checkLocationPermission()
        addDisposable(UserManager.observeFollowEvents()
            .subscribe { event ->
                if (event.tag == "find_friend") return@subscribe
                // Events for users who are not in the loaded list are ignored.
                val model = mFriendModels.firstOrNull { it.userId == event.userID }
                model?.let {
                    it.isFollowing = event.isFollow
                    mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
                }
            })
    }

    private fun setupViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        mStickyContainer.a(SectionBinder().getViewType())
        mRvList.adapter = mAdapter
        mRvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvList.itemAnimator = com.quavarex.lego.util.b_2()
        mAdapter.listener = object : SectionAdapter.SectionListener {
            // type goes straight to handleShareOption, so only 0 to 3 have an effect; other values
            // match no case.
            override fun onTypeSelected(type: Int) = handleShareOption(type)

            // Opens the profile of userId, logged with this page's name and source; blank ids are
            // ignored.
            override fun onUserFollowed(userId: String) {
                if (!TextUtils.isEmpty(userId))
                    ProfileNavigator.openUserProfile(this@FindFriendActivity, userId, LogRecordBean(getCurrentPageName(), getSourceName(), 0))
            }

            // Sends a follow request for userId through followUser; blank ids are ignored.
            override fun onUserUnfollowed(userId: String) {
                if (!TextUtils.isEmpty(userId))
                    followUser(userId)
            }
        }

        mRvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mRvList.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Load the next page once the list is scrolled to within 3 items of its end
                if (!isLoading && itemCount <= lastVisibleItem + 3) {
                    loadRecommendFriends()
                }
            }
        })
        mRvList.addOnScrollListener(TraceScrollListener())
    }

    /**
     * Cases 0 and 1 need a network connection and show a toast instead of navigating when offline;
     * cases 2 and 3 run without that check.
     */
    private fun handleShareOption(result: Int) {
        when (result) {
            0 -> {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    CommonUtils.showToast(this, getString(R.string.network_error))
                    return
                }
                ProfileNavigator.openThirdPartyFriends(this, ConnectTypes.SocialPlatform.TYPE_FACEBOOK)
            }
            1 -> {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    CommonUtils.showToast(this, getString(R.string.network_error))
                    return
                }
                ProfileNavigator.openContactFriends(this)
            }
            2 -> {
                // The invite option builds share parameters and a channel list, then shows the
                // share sheet without leaving this screen.
                val list: List<ShareItemModel> = ShareHelper2.getShareChannels()
                val params = ShareHelper2.buildInviteShareParams()
                ShareHelper4.showShareSheet(params, list)
            }
            3 -> {
                ProfileNavigator.openConnectAccounts(this)
            }
        }
    }

    /**
     * On success only the matching local row is marked as followed and a toast is shown; failures
     * show the server message, or the generic follow-failure text when it is null, and leave
     * isFollowing unchanged.
     */
    private fun followUser(userId: String) {
        val subscriber = object : ApiSubscriber<FollowResponseBean>() {
            override fun onSuccess(result: FollowResponseBean) {
                val model = mFriendModels.firstOrNull { it.userId == userId }
                model?.let {
                    it.isFollowing = true
                    mAdapter.notifyItemChanged(mAdapter.items.indexOf(model))
                }
                ToastUtils.showToast(ResourceUtils.getString(R.string.follow_success))
            }

            override fun onFinish() {
            }

            override fun showError(code: Int, msg: String?) {
                ToastUtils.showToast(msg ?: getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            }


        }
        // The "find_friend" tag is what lets the follow-event subscription in setupFollowListener
        // skip the event from this request.
        UserManager.follow("find_friend", userId).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun loadInitialData() {
        // Without READ_CONTACTS the contact refresh is skipped entirely; the header icons and
        // first friends page load either way.
        if (mRxPermissions.isGranted(android.Manifest.permission.READ_CONTACTS)) {
            val currTime = System.currentTimeMillis()
            val appData = AppSettings.getInstance()
            // Refresh at most once a day
            if (currTime - appData.getContactsUploadTime() > refreshIntervalMillis) {
                // For example, an upload 25 hours ago gives 90,000,000 ms, above 86,400,000, so a
                // refresh runs; at 23 hours it does not.
                presenter.refresh()
            }
        }
        presenter.loadIcons(mTypeTile, mTypeIcon)
        loadRecommendFriends()
    }

    private fun loadRecommendFriends() {
        // Returns before setting isLoading, so the flag is not raised when no request is sent.
        if (page == -1) return
        // Set before the request. It is cleared when a page is committed or the request fails.
        isLoading = true
        presenter.loadRecommendFriends(page, object : ApiSubscriber<RecommendFriendModel>() {
            override fun onSuccess(model: RecommendFriendModel) {
                // page still holds the requested page number here, because updatePageState runs
                // later in this branch; only the first page updates header subtitles and replaces
                // the friend list.
                if (1 == page) {
                    // A zero or missing count leaves that header's subtitle as it was; any other
                    // value is written into it.
                    if (model.facebookFriendNum != null && model.facebookFriendNum != 0) {
                        // For example, a facebookFriendNum of 12 gives a subtitle of "12" followed
                        // by a space and the FacebookFriends string.
                        mHeaderModels.find { it.id == 0 }?.let {
                            it.subtitle = String.format("%s %s", model.facebookFriendNum,
                                ResourceUtils.getString(R.string.FacebookFriends))
                            mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
                        }
                    }

                    if (model.contactFriendNum != null && model.contactFriendNum != 0) {
                        mHeaderModels.find { it.id == 1 }?.let {
                            it.subtitle = String.format("%s %s", model.contactFriendNum,
                                ResourceUtils.getString(R.string.ContactsFriends))
                            mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
                        }
                    }

                    // Elvis binds tighter than !=, so this is (size ?: 0) != 0, and a null or
                    // empty friends list counts as no more pages. updatePageState runs before the
                    // rebuild so the footer reflects the new page value.
                    updatePageState(model.friends?.size ?: 0 != 0)
                    setFriendItems(model.friends)
                } else {
                    updatePageState(model.friends?.size ?: 0 != 0)
                    appendFriendItems(model.friends)
                }
            }

            override fun onFinish() {
            }

            // page is left unchanged, so the next qualifying scroll retries the same page. On the
            // first page the list is rebuilt with no new friends, which still shows the headers
            // and, since page is still 1, the load-more footer.
            override fun showError(code: Int, msg: String?) {
                isLoading = false
                if (1 == page) {
                    setFriendItems(null)
                }
            }

            // Same recovery as showError, with a no-network toast first.
            override fun onNetworkError() {
                CommonUtils.showToast(getString(R.string.no_network_toast))
                isLoading = false
                if (1 == page) {
                    setFriendItems(null)
                }
            }
        })
    }

    /**
     * For example, after page 1 returns 10 friends page becomes 2; if page 2 then returns none,
     * page becomes -1 and the no-more footer appears.
     */
    private fun updatePageState(hasMore: Boolean) {
        if (!hasMore)
            page = -1
        else
            page++
    }

    /**
     * Replaces the stored headers with the presenter's list; the row list built here holds only
     * the loading row and the headers, and friend rows come back at the next friend-list rebuild.
     */
    override fun showRecommendFriends(models: List<FindFriendModel>) {
        val modelList = arrayListOf<Any>()
        mHeaderModels.clear()
        mHeaderModels.addAll(models)
        modelList.add(mLoadingModel)
        modelList.addAll(mHeaderModels)
        mAdapter.b(modelList)
    }

    private fun setFriendItems(items: List<RecommendFriendItem>?) {

        // A null or empty list keeps the previously stored friends; a non-empty list replaces
        // them.
        if (!items.isNullOrEmpty()) {
            mFriendModels.clear()
            items?.forEach {
                // Copies each server item into a FriendItem field by field; appendFriendItems
                // repeats this mapping, so a new field must be added in both.
                mFriendModels.add(FriendItem().apply {
                    userId = it.userId
                    userName = it.userName
                    reason = it.reason
                    avatarUrl = it.avatarUrl
                    isFollowing = it.isFollow
                    verifiedInfo = it.verifiedInfo
                    nameLevel = it.vipLevel
                    userLevel = it.userLevel
                    isNoble = it.isNoble
                    isNobleVisible = it.isNobleVisiable
                    noblePrivilege = it.nobleUserModel
                    nameHigh = it.userNameColorModel
                    portraitPendantInfo = it.portraitPendantInfo
                    source = it.source
                })
            }
        }
        val modelList = arrayListOf<Any>()
        modelList.addAll(mHeaderModels)
        // The section header is added only when there is at least one friend.
        if (mFriendModels.isNotEmpty()) {
            modelList.add(mFriendHeaderModel)
            modelList.addAll(mFriendModels)
        }
        if (page != -1) {
            modelList.add(mLoadMoreModel)
        } else {
            modelList.add(mNoMoreModel)
        }
        mAdapter.b(modelList)

        // Clearing isLoading after the rows are rebuilt is what lets the scroll listener request
        // the next page.
        isLoading = false
        // Posted with a 500 ms delay rather than called directly, so it runs on a later
        // main-thread turn after the rebuilt rows are set.
        mRvList.postDelayed({
            checkComponentVisiblePosition(mRvList)
        }, 500)
    }

    /**
     * Adds the new page after the rows already loaded. A null or empty list adds no friends but
     * still rebuilds the list, which then ends in the no-more footer because updatePageState
     * already set page to -1.
     */
    private fun appendFriendItems(items: List<RecommendFriendItem>?) {
        if (!items.isNullOrEmpty()) {
            items?.forEach {
                mFriendModels.add(FriendItem().apply {
                    userId = it.userId
                    userName = it.userName
                    reason = it.reason
                    avatarUrl = it.avatarUrl
                    isFollowing = it.isFollow
                    verifiedInfo = it.verifiedInfo
                    nameLevel = it.vipLevel
                    userLevel = it.userLevel
                    isNoble = it.isNoble
                    isNobleVisible = it.isNobleVisiable
                    noblePrivilege = it.nobleUserModel
                    nameHigh = it.userNameColorModel
                    portraitPendantInfo = it.portraitPendantInfo
                    source = it.source
                })
            }
        }

        val modelList = arrayListOf<Any>()
        modelList.addAll(mHeaderModels)
        // Unlike setFriendItems, the section header is added even when there are no friends.
        modelList.add(mFriendHeaderModel)
        modelList.addAll(mFriendModels)
        if (page != -1) {
            modelList.add(mLoadMoreModel)
        } else {
            modelList.add(mNoMoreModel)
        }
        mAdapter.b(modelList)

        isLoading = false
    }

    /**
     * Without fine-location permission, shows a dialog whose confirm asks for it and whose cancel
     * does nothing; with it, uploads the location at once.
     */
    private fun checkLocationPermission() {
        if (!mRxPermissions.isGranted("android.permission.ACCESS_FINE_LOCATION")) {
            RequestLocationDialog().apply {
                setOnButtonClickListener(object : RequestLocationDialog.OnButtonClickListener {
                    override fun onConfirm() {
                        requestLocationPermission()
                    }

                    override fun onCancel() {
                    }
                })
            }.run {
                // The dialog is shown only while the activity is not destroyed, allowing state
                // loss.
                if (!isActivityDestroyed()) {
                    showAllowingStateLoss(supportFragmentManager, "RequestLocationDialog")
                }
            }
        } else {
            mLocationUploader.upload()
        }
    }

    /**
     * The subscription result is not kept, hence the lint suppression; a denied permission leaves
     * the location unsent.
     */
    @SuppressLint("CheckResult")
    private fun requestLocationPermission() {
        mRxPermissions.request("android.permission.ACCESS_FINE_LOCATION")
            .subscribe { granted ->
                if (granted) {
                    mLocationUploader.upload()
                }
            }
    }

    /**
     * The uploader is released before the base class tears down.
     */
    override fun onDestroy() {
        mLocationUploader.release()
        super.onDestroy()
    }

    companion object
}
