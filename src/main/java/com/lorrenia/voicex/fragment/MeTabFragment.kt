/*
 * Shows the signed-in user's "me" tab: avatar, name, id, level, follower, following and friend
 * counts with unread badges, the total cache size, and rows that open wallet, store, settings and
 * other pages. On view creation the fragment reads the current user from UserManager, binds the
 * counts it already holds, starts the cache-size computation and asks the presenter to load the
 * profile; the results come back through showProfileTitles and showUserProfile. Badges come from
 * comparing each new total with the value last saved in UserPreferences. RxBus subscriptions
 * reload the profile or refresh the header when follow, block, user or level events arrive.
 */
package com.lorrenia.voicex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.widget.video.MovieAnimView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.ProfileTitleItemBean
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity
import com.lorrenia.quasato.profile.view.ProfileTitleItemView
import com.lorrenia.quasato.player.PlayerManager
import com.lorrenia.quasato.player.QuasaToExoPlayerV2
import com.lorrenia.quasato.songcache.SongDataCache
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.view.UserLevelView
import com.lorrenia.quasato.util.FileUtils
import com.lorrenia.quasato.util.NumberFormatter
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.voicex.activity.VoiceXFriendsActivity
import com.lorrenia.voicex.callback.UserProfileContract
import com.lorrenia.voicex.event.FlagEvent
import com.lorrenia.voicex.presenter.MeTabPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.Callable

/**
 * Serves as its own click listener and as the contract's view, so onClick and the show methods all
 * run on this one instance.
 */
class MeTabFragment : MvpPageFragment<UserProfileContract.UserProfilePresenter, UserProfileContract.UserProfileView>(),
    View.OnClickListener,
    UserProfileContract.UserProfileView {

    /**
     * Each view is looked up by id through a bindView delegate; the avatar and level ids come from
     * the live module's R class, the rest from this app's R.
     */
    private val ivAvatar: CircleImageView by bindView(com.lorrenia.live.R.id.iv_avatar)
    private val tvUserName: TextView by bindView(R.id.tv_user_name)
    private val tvUserId: TextView by bindView(R.id.tv_user_id)
    private val ctlUser: View by bindView(R.id.ctl_me_info)
    private val ivEdit: ImageView by bindView(R.id.iv_edit_user_info)
    private val ivCopy: ImageView by bindView(R.id.iv_copy_id)
    private val ptlFans: ProfileTitleItemView by bindView(R.id.ptl_fans)
    private val ptlFollowing: ProfileTitleItemView by bindView(R.id.ptl_following)
    private val ptlFriends: ProfileTitleItemView by bindView(R.id.ptl_friends)
    private val llRecharge: View by bindView(R.id.ll_recharge)
    private val llIncome: View by bindView(R.id.ll_income)
    private val llWallet: View by bindView(R.id.ll_wallet)
    private val llGift: View by bindView(R.id.ll_gift)
    private val llRoom: View by bindView(R.id.ll_my_room)
    private val rlStore: View by bindView(R.id.rl_store)
    private val rlSetting: View by bindView(R.id.rl_settings)
    private val rlFeedback: View by bindView(R.id.rl_settings_feedback)
    private val rlClearCache: View by bindView(R.id.rl_settings_clearcache)
    private val rlAbout: View by bindView(R.id.rl_about_us)
    private val tvCacheNumber: TextView by bindView(R.id.tv_settings_clearcache_num)
    private val llCopyId: View by bindView(R.id.ll_copy_user_id)
    private val rvLevel: View by bindView(R.id.rl_level)
    private val userLevel:UserLevelView by bindView(com.lorrenia.live.R.id.user_level)

    /**
     * Cached copy of the current user, replaced on each refreshUserInfo; while it is null the
     * count rows are never bound, but stored totals are still updated.
     */
    private var user: UserModel? = null

    override fun createPresenter(): UserProfileContract.UserProfilePresenter {
        return MeTabPresenter()
    }
     /**
      * attachToRoot is false because the fragment system adds the returned view to the container
      * itself.
      */
     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragement_me_tab, container, false)
    }

    /**
     * setupViews must run before refreshLikeCount, because refreshUserInfo inside it fills user,
     * and refreshLikeCount binds the counts only when user is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        refreshLikeCount()
        subscribe()
    }

    /**
     * refreshUserInfo runs first so the null checks in the update methods see the latest user.
     * Beans with a null or unknown key are skipped; if a key repeats, each bean is applied in list
     * order and the last one's total stays saved.
     */
    override fun showProfileTitles(shipList: List<ProfileTitleItemBean>) {
        refreshUserInfo()

        for (bean in shipList) {
            val key = bean.key ?: continue
            when (key) {
                "follower" -> updateFollowerList(bean)
                "followee" -> updateFolloweeList(bean)
                "friend" -> updateFriendList(bean)
            }
        }
    }
    private fun updateFollowerList(t: ProfileTitleItemBean) {
        if (user != null) {
            ptlFans.bind(t, user!!)
            // A badge appears only when the new total exceeds lastFansCount. For example, allNum
            // 12 against a stored 9 shows 3 unread and posts FlagEvent(true). An equal or lower
            // total clears the badge.
            if (t.allNum > UserPreferences.lastFansCount) {
                RxBus.getInstance().post(FlagEvent(true))
                ptlFans.setUnreadCount(true, (t.allNum - UserPreferences.lastFansCount).toInt())
            } else {
                ptlFans.setUnreadCount(false, 0)
            }
        }
        // This runs even when user is null, so the count is saved although nothing was bound.
        UserPreferences.lastFansCount = t.allNum.toInt()
    }
    /**
     * Following has no badge; its total is only bound and saved.
     */
    private fun updateFolloweeList(t: ProfileTitleItemBean) {
        if (user != null) {
            ptlFollowing.bind(t, user!!)
        }
        UserPreferences.lastFolloweeCount = t.allNum.toInt()
    }
    /**
     * Same badge rule as fans, against lastFriendsCount: a total of 5 against a stored 5 clears
     * the badge, 8 against 5 shows 3.
     */
    private fun updateFriendList(t: ProfileTitleItemBean) {
        if (user != null) {
            ptlFriends.bind(t, user!!)
            if (t.allNum > UserPreferences.lastFriendsCount) {
                RxBus.getInstance().post(FlagEvent(true))
                ptlFriends.setUnreadCount(true, (t.allNum - UserPreferences.lastFriendsCount).toInt())
            } else {
                ptlFriends.setUnreadCount(false, 0)
            }
        }
        UserPreferences.lastFriendsCount = t.allNum.toInt()
    }

    /**
     * Listeners are replaced on every profile load, so each lambda captures the newest model.
     * Income, wallet and gift rows get no listener in setupViews, so they do nothing until this
     * first runs.
     */
    override fun showUserProfile(model: UserProfileBean) {
        //反馈地址
          if (model.feedBackLink.isNullOrEmpty()){
              rlFeedback.setOnClickListener {
                  UrlRouter.openUrl(context,"https://m.app.example/feedback?showBar=1&showNavigation=true")
              }
          }else{
              rlFeedback.setOnClickListener {
                  UrlRouter.openUrl(context, model.feedBackLink)
              }
          }
        //收益
       llIncome.setOnClickListener {
            UrlRouter.openUrl(context, model.incomeLink)
       }
        //钱包
        llWallet.setOnClickListener {
            UrlRouter.openUrl(context, model.walletLink)
        }
        //礼物墙
        llGift.setOnClickListener {
            UrlRouter.openUrl(context, model.giftWallLink)
        }
        // With no store link the row is hidden. Before this runs, the store row's listener is the
        // fragment, and onClick has no case for its id.
        if (model.storeLink.isNullOrEmpty()){
            rlStore.visibility = View.GONE
        }else{
            rlStore.visibility = View.VISIBLE
            rlStore.setOnClickListener {
                UrlRouter.openUrl(context, model.storeLink)
            }
        }
    }

    /**
     * Dispatches by view id; a null view or an id with no case does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ctl_me_info -> {
                ProfileNavigator.openProfile(context, UserManager.getUserId())
            }
            R.id.ptl_fans -> {
                val profileTitleItemView = ptlFans
                // The badge is cleared on screen only; the total it was measured against was
                // already saved when the counts arrived, so it stays cleared after the next load
                // unless the total grows again.
                profileTitleItemView.setUnreadCount(false, 0)
                ProfileNavigator.openFansList(context, UserManager.getUserId())
            }
            R.id.ptl_following -> {
                val followingTitleView = ptlFollowing
                followingTitleView.setUnreadCount(false, 0)
                ProfileNavigator.openFollowingList(context, UserManager.getUserId())
            }
            R.id.ptl_friends -> {
                val friendsTitleView = ptlFriends
                friendsTitleView.setUnreadCount(false, 0)
                VoiceXFriendsActivity.start(context, UserManager.getUserId())
            }
            R.id.iv_edit_user_info -> {
                EditProfileActivity.start(context, UserManager.getCurrentUser())
            }
            R.id.ll_copy_user_id -> {
                copyUserId()
            }
            R.id.ll_recharge -> {
                ProfileNavigator.openRecharge(context, 2)
            }
            R.id.rl_level ->{
                UrlRouter.openUrl(context, DeepLinks.myLevelUrl)
                // Entering the level page is logged with the fragment's page value.
                EventLogger.getInstance().logEvent("main_page", "me_level_enter", page, null)
            }
            R.id.ll_my_room -> {
                UrlRouter.openUrl(context, DeepLinks.myRoomUrl)
                EventLogger.getInstance().logEvent("me", "myroom", page, null)
            }
            R.id.rl_settings -> {
                ProfileNavigator.openSettings(context)
            }
            R.id.rl_settings_clearcache -> {
                ProfileNavigator.openClearCache(context)
            }
            R.id.rl_about_us -> {
                ProfileNavigator.openAboutUs(context)
            }
        }
    }

    /**
     * Caps the name width at screen width minus 130dp; on a 1080px-wide screen at density 3 that
     * is 1080 - 390 = 690px.
     */
    private fun setupViews() {
        tvUserName.maxWidth = ScreenUtils2.getScreenWidth() - ResourceUtils.dpToPx(130)
        refreshUserInfo()
        loadCache()
        ctlUser.setOnClickListener(this)
        llRecharge.setOnClickListener(this)
        llRoom.setOnClickListener(this)
        llCopyId.setOnClickListener(this)
        ivEdit.setOnClickListener(this)
        ptlFans.setOnClickListener(this)
        ptlFollowing.setOnClickListener(this)
        ptlFriends.setOnClickListener(this)
        rlStore.setOnClickListener(this)
        rlSetting.setOnClickListener(this)
        rlClearCache.setOnClickListener(this)
        rlAbout.setOnClickListener(this)
        rvLevel.setOnClickListener(this)
    }

    /**
     * Re-reads the user on every call, so events and profile loads both pick up changes made
     * elsewhere. The avatar is loaded only while a context exists, and the placeholder covers a
     * null avatar. The level falls back to 0 when there is no user.
     */
    private fun refreshUserInfo() {
        user = UserManager.getCurrentUser()
        context?.let {
            ImageLoader2.with(it)
                .load(user?.avatar)
                .placeholder(com.lorrenia.live.R.drawable.user_avatar_default)
                .into(ivAvatar)
        }
        tvUserName.text = ResourceUtils.nullToEmpty(user?.stageName)
        tvUserId.text = ResourceUtils.getFormattedString(R.string.me_tab_id, user?.userID)
        userLevel.userLevel = UserManager.getCurrentUser()?.userLevel ?: 0
    }

    /**
     * Binds the counts held in the cached user model so the rows show values before the server
     * answers, then requests the profile even when user is null.
     */
    private fun refreshLikeCount() {
        if (null != user) {
            ptlFans.bindByType(user!!, "follower")
            ptlFollowing.bindByType(user!!, "followee")
            ptlFriends.bindByType(user!!, "friend")
            ptlFans.setItemStyle(R.drawable.bg_follow_circle_middle_corner_white_item,false)
            ptlFollowing.setItemStyle(R.drawable.bg_follow_circle_middle_corner_white_item,false)
            ptlFriends.setItemStyle(R.drawable.bg_follow_circle_middle_corner_white_item,false)
        }
        (presenter as UserProfileContract.UserProfilePresenter).loadUserProfile()
    }

    /**
     * Returns silently when there is no user id. The same string resource is both the clipboard
     * label and the value inserted into the "copied" toast text.
     */
    private fun copyUserId() {
        val userId = UserManager.getUserId()
        if (userId.isNullOrEmpty()) {
            return
        }
        ResourceUtils.copyToClipboard(ResourceUtils.getString(R.string.personal_sid_tab), UserManager.getUserId())
        val resultString = ResourceUtils.getString(R.string.sid_copied)
        val taost = String.format(resultString, ResourceUtils.getString(R.string.personal_sid_tab))
        showToast(taost)

    }

    /**
     * The four sizes are added as Long values and turned into display text by NumberFormatter. The
     * subscription is registered through addDisposable, tied to the fragment's disposables.
     */
    private fun loadCache() {
        // Total size of the animation, player and song caches, shown formatted
        addDisposable(Observable.fromCallable(
            Callable {
                FileUtils.getDirSize(File(MovieAnimView.animDir())) + FileUtils.getDirSize(
                    QuasaToExoPlayerV2.instance()
                        .getCacheDir()
                ) + FileUtils.getDirSize(PlayerManager.getInstance().getCacheDir()) + SongDataCache.getCacheSize()
            }).map(Function<Long, String> { size ->
            NumberFormatter.formatFileSize(size.toDouble())
        }).compose(RxCache.passThroughTransformer()).subscribe(Consumer<String> { size -> tvCacheNumber.text = size }))
    }

    /**
     * Four bus subscriptions, each registered through addDisposable. Follow and block events only
     * trigger a new profile load, whose results arrive through the show methods.
     */
    private fun subscribe() {
        addDisposable(
            RxBus.getInstance().toObservable(UserModelHolder::class.java).compose(RxCache.passThroughTransformer())
                .subscribe(Consumer<UserModelHolder> { userModelHolder -> refreshUserInfo() })
        )
        addDisposable(
            RxBus.getInstance().toObservable(FollowEvent::class.java).compose(RxCache.passThroughTransformer())
                .subscribe(Consumer<FollowEvent> { followEvent -> (presenter as UserProfileContract.UserProfilePresenter).loadUserProfile() })
        )
        // Block events are moved to the main thread before the presenter is asked to reload.
        addDisposable(
            RxBus.getInstance().toObservable(BlockEvent::class.java).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BlockEvent> { (presenter as UserProfileContract.UserProfilePresenter).loadUserProfile() })
        )

        // A level update changes only the level view; name, avatar and counts keep their current
        // values.
        addDisposable(RxBus.getInstance().toObservable(UserLevelUpdateEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UserLevelUpdateEvent> {
                val userInfoBean=UserManager.getCurrentUser()
                userLevel.userLevel = userInfoBean?.userLevel ?: 0
            }))

    }
}
