/*
 * Runs an onboarding step that shows recommended families and users and, on Next, joins the chosen
 * families, follows the chosen users, then closes. loadData asks the presenter for
 * recommendations, and recommendObserver builds the adapter items: one family section first, then
 * one row per user. Every family starts checked, and outside debug mode every user starts
 * selected. The adapter listener keeps selectedFriends and the checked flags in mFriendsList in
 * step. Next starts both requests, and the screen closes only once friendsRequestDone and
 * joinFamilyDone are both true.
 */
package com.lorrenia.quasato.user.guide

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.recyclerview.trace.TraceScrollListener
import com.lorrenia.common.view.recyclerview.trace.checkComponentVisiblePosition
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.adapter.NextGuideFamilyBinder
import com.lorrenia.quasato.user.adapter.RecommendUserBinder
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.user.model.RecommendFriendModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable

/**
 * 新手引导 关注
 */
class NuxGuideFriendsActivity : BaseMvpActivity<FriendGuideContract.FriendGuidePresenter, FriendGuideContract.FriendGuideView>(), FriendGuideContract.FriendGuideView {

    private val mRvFriends: RecyclerView by bindView(R.id.rv_friends)
    private val mTvNext: TextView by bindView(R.id.btn_next)
    private val mIvFindFriendContacts: ImageView by bindView(R.id.iv_find_friend_contacts)
    private val mIvFindFriendFacebook: ImageView by bindView(R.id.iv_find_friend_facebook)
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mAdapter by lazy { ContactsGuideAdapter() }
    private val mProgress by lazy { STProgress(this) }
    /**
     * Users to follow when Next is tapped; it is filled with every recommended user outside debug
     * mode and then edited by the follow toggles.
     */
    private val selectedFriends: MutableList<RecommendUserBinder.RecommendUserModel> = mutableListOf()
    /**
     * Every recommended user that has an id, in server order; its checked flags mirror the toggles
     * and its size is logged as the total.
     */
    private val mFriendsList by lazy { ArrayList<RecommendUserBinder.RecommendUserModel>() }
    /**
     * Null until recommendations arrive; Next reads the checked family ids from it.
     */
    private var familySection: NextGuideFamilyBinder.NextGuideFamilyModel? = null
    /**
     * Each flag is set once its request finishes or is skipped because there is nothing to send;
     * finishIfReady needs both.
     */
    private var friendsRequestDone = false
    private var joinFamilyDone = false

    override fun createPresenter(): FriendGuideContract.FriendGuidePresenter {
        return newPresenter()
    }

    fun newPresenter(): FriendGuideContract.FriendGuidePresenter {
        return FriendGuidePresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_nux_guide_friends)
        setupViews()
        setupListeners()
        loadData()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false)
    }

    private fun setupViews() {
        mToolbar.navigationIcon = null
        mRvFriends.layoutManager = LinearLayoutManager(this)
        mRvFriends.adapter = mAdapter
        mRvFriends.addOnScrollListener(TraceScrollListener())
        // Both find-friend buttons check connectivity first and, when offline, show a toast
        // instead of navigating.
        mIvFindFriendContacts.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                AppRouter.jumpToContactsFriends(this)
            } else {
                showToast(getString(R.string.network_error))
            }
        }
        mIvFindFriendFacebook.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                AppRouter.jumpToFacebookFriends(this)
            } else {
                showToast(getString(R.string.network_error))
            }
        }
    }

    /**
     * The body is empty and super is not called, so the back button does nothing; the step is left
     * through Next or a failed load.
     */
    override fun onBackPressed() {

    }

    private fun setupListeners() {
        mAdapter.listener = object : ContactsGuideAdapter.ItemActionListener {
            override fun onFollowChanged(itemModel: RecommendUserBinder.RecommendUserModel, follow: Boolean) {
                // The checked flag is matched by userId in mFriendsList, so the full list reflects
                // the toggle even when itemModel is a different instance.
                if (follow) selectedFriends.add(itemModel) else selectedFriends.remove(itemModel)
                mFriendsList.firstOrNull { it.userId.equals(itemModel.userId) }?.apply {
                    this.checked = follow
                }
            }
        }
        mTvNext.setOnClickListener {
            // The progress stays up until finishIfReady sees both flags set.
            mProgress.show()
            // For example, family A checked with id 1, B unchecked and C checked with a null id
            // give [1]; a null section gives an empty list, which counts as nothing to join.
            val checkFamilies = familySection?.families?.filter { it.checked }?.mapNotNull { it.familyId } ?: emptyList()
            if (checkFamilies.isNotEmpty()) {
                val request = PatchJoinFamilyRequest()
                request.familyIds = checkFamilies
                ApiServiceHolder.api
                    .patchJoinFamily(request)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(joinFamilyObserver)
                addDisposable(joinFamilyObserver.disposable)
            } else {
                // With nothing to join, this side is marked done at once, and finishIfReady still
                // waits for the follow side.
                joinFamilyDone = true
                finishIfReady()
            }

            // Logged on every Next tap, with a count of zero when no family is checked.
            GuideLogger.logNextFamilyCount(checkFamilies.size, StateManager.getInstance().contentLanguageCode, StateManager.getInstance().contentLanguage)

            if (selectedFriends.isNotEmpty()) {
                // Null ids are dropped by mapNotNull.
                val ids = selectedFriends.mapNotNull { it.userId }
                presenter.followUsers(ids).subscribe(pymkObserver)
                // One follow-click event is logged per selected user on the io scheduler,
                // regardless of how the follow request ends; this subscription is not added to the
                // disposables.
                Observable.fromIterable(selectedFriends).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe {
                    GuideLogger.logFollowClick(it.userId, StateManager.getInstance().contentLanguageCode, StateManager.getInstance().contentLanguage, it.source, ArrayMap<String, Any>())
                }
                addDisposable(pymkObserver.disposable)
            } else {
                // With no users selected, the follow side is marked done immediately.
                friendsRequestDone = true
                finishIfReady()
            }
        }
    }

    private val joinFamilyObserver by lazy {
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(result: EmptyResponse?) {
            }

            /**
             * The flag is set in onFinish rather than onData, so closing depends on the request
             * settling, not on its body; errors only show a toast.
             */
            override fun onFinish() {
                joinFamilyDone = true
                finishIfReady()
            }

            override fun showError(code: Int, msg: String?) {
                showToast(msg ?: getString(R.string.tip_unknown_error))
            }

            override fun onNetworkError() {
                showToast(getString(R.string.network_error))
            }
        }
    }

    private val pymkObserver: ApiSubscriber<EmptyResponse> by lazy {
        object : ApiSubscriber<EmptyResponse>() {
            override fun onData(result: EmptyResponse?) {
                val follows = mFriendsList.size
                val select = selectedFriends.size
                // Logs the number of users listed against the number kept; for example, 10 listed
                // and 7 kept gives total 10 and choose_count 7.
                EventLogger.getInstance().log(getPageName(), "request", "pymk", getSourceName(), CollectionUtils.buildMap("result", "success", "total", follows, "choose_count", select))
            }

            override fun onFinish() {
                friendsRequestDone = true
                finishIfReady()
            }

            override fun showError(code: Int, msg: String?) {
                showToast(msg ?: getString(R.string.step_one_follow_fail_tip_2))
                // The failure log embeds the code, so code 500 gives "failed: 500".
                EventLogger.getInstance().log(getPageName(), "request", "pymk", getSourceName(), CollectionUtils.buildMap("result", String.format("failed: %s", code.toString())))
            }

            override fun onNetworkError() {
                showToast(getString(R.string.network_error))
            }
        }
    }

    /**
     * Both request paths call this gate, so whichever side completes second dismisses the progress
     * and closes the screen.
     */
    private fun finishIfReady() {
        if (friendsRequestDone && joinFamilyDone) {
            mProgress.dismiss()
            finish()
        }
    }


    private fun loadData() {
        // Both lists are cleared so a reload does not append duplicates.
        selectedFriends.clear()
        mFriendsList.clear()
        // The progress is dismissed in recommendObserver.onFinish.
        mProgress.show()


        presenter.getRecommendFriends().subscribe(recommendObserver)
        addDisposable(recommendObserver.disposable)
    }

    private val recommendObserver by lazy {
        object : ApiSubscriber<RecommendFriendModel>() {
            override fun onData(data: RecommendFriendModel?) {
                data ?: return
                val items = mutableListOf<Any>()
                // adapt families
                data.families?.forEach { it.checked = true }
                if (!data.families.isNullOrEmpty()) {
                    EventLogger.getInstance().logWithExtras(getPageName(), "recommend_family", sourceName, null)
                }
                // mFriendsList is read before any users are added, so right after loadData this
                // argument is false; hasMore gets its real value below.
                familySection = NextGuideFamilyBinder.NextGuideFamilyModel(data.families, mFriendsList.isNotEmpty()).also {
                    items.add(it)
                }
                // adapt users
                if (!data.friends.isNullOrEmpty()) {
                    data.friends?.forEach {
                        val model = RecommendUserBinder.RecommendUserModel()
                        // a user without an id is skipped
                        model.userId = it.userId ?: return@forEach
                        model.avatarUrl = it.avatarUrl
                        model.verifiedInfo = it.verifiedInfo
                        model.userName = it.userName
                        model.reason = it.reason
                        model.badgeLevel = it.badgeLevel
                        model.badgeType = it.badgeType
                        model.source = it.source
                        // In debug mode users start unchecked and unselected; otherwise every
                        // listed user is pre-selected for following.
                        if (!AppConfig.isDebugMode()) {
                            model.checked = true
                            selectedFriends.add(model)
                        }
                        mFriendsList.add(model)
                    }
                }
                // The family section always stays the first item, even when families is null or
                // empty.
                if (mFriendsList.isNotEmpty()) {
                    familySection?.hasMore = true
                    items.addAll(mFriendsList)
                } else {
                    familySection?.hasMore = false
                }
                mAdapter.b(items)
            }

            override fun onFinish() {
                mProgress.dismiss()
                // The visibility check is posted with a 100 ms delay so it runs after the list has
                // had a chance to lay out the new items.
                mRvFriends.postDelayed({
                    checkComponentVisiblePosition(mRvFriends)
                }, 100)
            }

            override fun showError(code: Int, msg: String?) {
                showToast(msg ?: getString(R.string.tip_unknown_error))
                // A failed load closes the screen, which goes through the overridden finish below.
                finish()
            }

            override fun onNetworkError() {
                showToast(getString(R.string.network_error))
                finish()
            }
        }
    }

    override fun finish() {
        // When this activity is the only one left in its task, the main screen is opened first, so
        // closing the guide does not leave the app.
        if (isTaskRoot) {
            AppRouter.jumpToMain(this)
        }
        super.finish()
    }

    /**
     * Every event log in this screen uses this name.
     */
    override fun getPageName(): String = "nux_guide_friends"
}
