/*
 * Shows one user's profile page: a collapsing header with an overview child fragment, a row of
 * count items, follow and message buttons, an error view, and a products child fragment that is
 * added once profile data arrives. loadProfile drives the page: it can replay a cached profile
 * first and then fetches from the network, and both results pass through createProfileCallback,
 * which either binds the data through onProfileLoaded or clears the page and shows the error view.
 * RxBus and UserManager events for follows, family changes, blocks and refresh requests either
 * update the follow button or trigger a reload. When the host activity is not ProfileActivity, the
 * fragment also listens to the upload manager and shows a count of failed uploads. The app bar
 * offset sets the top bar alpha, allows pull-to-refresh only when fully expanded, and pauses or
 * resumes the overview album.
 */
package com.lorrenia.quasato.profile

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.FixAppBarLayoutBounceBehavior
import com.google.gson.reflect.TypeToken
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.log.LogRecorder
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setMargin
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.chatinterfacelib.launchChat
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.event.CurrentUserUpdateEvent
import com.lorrenia.quasato.familyinterface.event.FamilyApplyEvent
import com.lorrenia.quasato.familyinterface.event.FamilyCreateEvent
import com.lorrenia.quasato.familyinterface.event.FamilyExitEvent
import com.lorrenia.quasato.familyinterface.event.FamilyJoinEvent
import com.lorrenia.quasato.familyinterface.event.FamilyRoleChangeEvent
import com.lorrenia.quasato.general.album.base.AlbumCache
import com.lorrenia.quasato.general.bean.MedalDataEntity
import com.lorrenia.quasato.general.bean.ProfileTitleItemBean
import com.lorrenia.quasato.general.bean.UserProfileBean
import com.lorrenia.quasato.general.event.UserModelHolder
import com.lorrenia.quasato.general.manager.RecordingDbManager
import com.lorrenia.quasato.profile.bean.GiftInfoBean
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity
import com.lorrenia.quasato.profile.event.ProfileRefreshEvent
import com.lorrenia.quasato.profile.event.ProfileScrollEvent
import com.lorrenia.quasato.profile.badge.ProfileToggleState
import com.lorrenia.quasato.profile.view.ProfileTitleItemView
import com.lorrenia.quasato.profile.view.ProfileVisitAnimView
import com.lorrenia.quasato.publish.upload.UploadManager
import com.lorrenia.quasato.publish.upload.UploadListener
import com.lorrenia.quasato.publish.upload.UploadState
import com.lorrenia.quasato.tweet.draft.TweetDrafts
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.vocalinterface.VocalInterface
import com.lorrenia.voicex.activity.VoiceXFriendsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.ArrayList

/**
 * The fragment is its own listener for clicks, pull-to-refresh, app bar offsets and upload state,
 * and through LogParamsInterface it reports page and source names for logging.
 */
class ProfileFragment : BaseFragment3(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, LogParamsInterface, UploadListener {
    companion object {
        /**
         * Builds the fragment with its arguments in a Bundle. The arguments must be set before
         * userID or cardKey is first read, because those lazy properties dereference arguments
         * with a non-null assertion.
         */
        fun newInstance(userId: String?, source: String, page: String, cardKey: String?): ProfileFragment {
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putString("SOURCE", source)
            bundle.putString("PAGE", page)
            bundle.putString("cardKey", cardKey)
            val fragment = ProfileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The API client comes from the application component and is resolved when the fragment is
     * constructed.
     */
    private val api: QuasatoApiClient = QuasaToApplication.getApplicationComponent().apiClient
    private val publishTaskUpdater: UploadManager by lazy { UploadManager.getInstance() }
    private val recordingDbManager: RecordingDbManager by lazy { RecordingDbManager.getInstance() }
    private val progress by lazy { STProgress(requireContext()) }
    /**
     * Captured once at construction, so later comparisons with userID use the id of whoever was
     * logged in when the fragment was created.
     */
    private val currentUserId = UserManager.getCurrentUserId()
    /**
     * The id of the profile being shown. It is compared with currentUserId throughout to decide
     * between own-profile and other-profile layouts.
     */
    private val userID by lazy { arguments!!.getString("user_id") }
    private val cardKey by lazy { arguments!!.getString("cardKey") }
    private val lytPymk: FrameLayout by bindView(R.id.stb_pymk)
    private val newEntrance: FrameLayout by bindView(R.id.stb_new_entrance)
    private val followersAndFollowingLayoutBg: FrameLayout by bindView(R.id.fl_followers_and_following_layout)
    /**
     * Holds the four title item views in order, so bindTitleItems can map list positions to views.
     */
    private var titleItems: ArrayList<ProfileTitleItemView> = ArrayList()
    private val followersAndFollowingContainer: LinearLayout by bindView(R.id.ll_profile_info_fragment_overview)
    private val visitAnimView: ProfileVisitAnimView by bindView(R.id.user_vip_anim_layout)
    private val llInvite: LinearLayout by bindView(R.id.ll_invite)
    private val tvInviteContent: TextView by bindView(R.id.tv_invite_content)
    private val tvInviteBtn: TextView by bindView(R.id.tv_invite_btn)
    private val titleItem1: ProfileTitleItemView by bindView(R.id.lyt_item1)
    private val titleItem2: ProfileTitleItemView by bindView(R.id.lyt_item2)
    private val titleItem3: ProfileTitleItemView by bindView(R.id.lyt_item3)
    private val titleItem4: ProfileTitleItemView by bindView(R.id.lyt_item4)
    private val llVipExpire: View by bindView(R.id.ll_vip_expire)
    private val tvVipTip: TextView by bindView(R.id.tv_vip_expire_tip)
    private val tvVipRenew: TextView by bindView(R.id.tv_vip_recharge)
    private val ivCloseVipTip: ImageView by bindView(R.id.iv_close_vip_tip)
    private val mProductsMargin: View by bindView(R.id.padding_space)
    private val llEditProfile: View by bindView(R.id.ll_edit_profile)
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var topBar: TranslucentTopBar? = null
    private var titleView: TextView? = null
    private var failedLayout: LinearLayout? = null
    private var failedDivider: View? = null
    private var failedText: TextView? = null
    private var actionLayout: View? = null
    private var actionIcon: ImageView? = null
    private var actionText: TextView? = null
    private var midSpline: View? = null
    private var messageLayout: LinearLayout? = null
    private var followLayout: LinearLayout? = null
    private var topLine: View? = null
    private var messageIcon: ImageView? = null
    private var messageText: TextView? = null
    private var overviewLayout: EnhancedRelativeLayout? = null
    /**
     * Set on every profile result, null included, and read by the family event filters and by
     * updateTitleMargin.
     */
    private var familyBean: UserProfileFamilyBean? = null
    /**
     * Set only through onProfileLoaded, which runs only for results that may be viewed.
     */
    private var profileFamilyBean: UserProfileFamilyBean? = null
    /**
     * The user last bound while the fragment was visible. It gates the dot clearing on the friend
     * item and feeds the rank badge update.
     */
    private var visibleUser: UserModel? = null
    private var hasNoUsher: Boolean? = false
    private var giftInfo: GiftInfoBean? = null
    /**
     * True while the blocked or error state is showing. openAlbum refuses to open while it is set.
     */
    private var hasErrorView: Boolean = false

    /**
     * Readable from outside, but written only here. It stays null until a viewable profile, or a
     * blocked profile's user, is received.
     */
    var user: UserModel? = null
        private set
    private var medals: List<MedalDataEntity>? = null
    private var userVisible: Boolean = false
    /**
     * Receives any click that onClick does not handle itself.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * Created in onCreate and added to the layout in onViewCreated, so it exists before any view
     * callback uses it.
     */
    private lateinit var overviewFragment: OverviewFragment
    private var productsFragment: ProductsFragment? = null
    private var errorLayout: View? = null
    private var errorDivider: View? = null
    private var errorTitle: TextView? = null
    private var errorButton: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var appBarLayout: AppBarLayout? = null

    // 是否展开 AppBarLayout
    private var expandAppBar: Boolean? = null
    /**
     * Starts true and is only ever cleared by the profile callbacks. The delayed spinner call in
     * loadProfile reads it when it fires.
     */
    private var refreshing: Boolean = true

    private var loadListener: ProfileLoadListener? = null

    /**
     * Keeps the gift info and passes it straight on to the overview fragment.
     */
    fun setGiftInfo(giftInfo: GiftInfoBean?) {
        this.giftInfo = giftInfo
        overviewFragment?.setGiftInfo(giftInfo)
    }

    /**
     * Falls back to an empty string when no page name is set. getSourceName does the same for the
     * source.
     */
    override fun getCurrentPageName(): String {
        return page ?: ""
    }

    override fun getSourceName(): String {
        return source ?: ""
    }

    /**
     * The overview fragment is created here and not in onViewCreated. This lets it outlive view
     * recreation and get this fragment as its click listener, so its clicks can reach onClick.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overviewFragment = OverviewFragment.newInstance()
        overviewFragment?.setClickListener(this)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?) =
            layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false)

    /**
     * Puts the overview fragment into its container before any view lookups, then wires listeners
     * and chooses the own-profile or other-profile layout.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        childFragmentManager.beginTransaction()
                .replace(R.id.stb_overview, overviewFragment)
                .commit()

        // The list is cleared first, so recreating the view does not add the bound items a second
        // time.
        titleItems.clear()
        titleItems.add(titleItem1)
        titleItems.add(titleItem2)
        titleItems.add(titleItem3)
        titleItems.add(titleItem4)

        errorLayout = view.findViewById(R.id.lyt_error)
        errorDivider = view.findViewById(R.id.spc_error)
        errorTitle = view.findViewById(R.id.no_data_error_title)
        errorButton = view.findViewById(R.id.no_data_error_btn)
        errorButton?.setOnClickListener(this)

        // The pull-to-refresh spinner uses the app color, with start and end offsets taken from
        // dimens.
        refreshLayout = view.findViewById(R.id.lyt_container)
        refreshLayout?.setColorSchemeResources(R.color.common_voicex_base_color)
        refreshLayout?.setProgressViewOffset(false,
                resources.getDimensionPixelSize(R.dimen.default_swipe_refresh_offset_start),
                resources.getDimensionPixelSize(R.dimen.default_swipe_refresh_offset_end))
        refreshLayout?.setOnRefreshListener(this)

        llInvite.apply {
            setOnClickListener(this@ProfileFragment)
        }

        appBarLayout = view.findViewById(R.id.lyt_header)
        appBarLayout?.addOnOffsetChangedListener(this)

        collapsingToolbar = view.findViewById(R.id.lyt_topbar)
        coordinatorLayout = view.findViewById(R.id.lyt_coordinatorLayout)
        topBar = view.findViewById(R.id.lyt_title)
        titleView = view.findViewById(R.id.txt_title)
        updateTitleMargin()
        failedLayout = view.findViewById(R.id.lyt_failed)
        failedDivider = view.findViewById(R.id.failed_divider)
        failedLayout?.setOnClickListener(this)
        failedText = view.findViewById(R.id.txt_failed)

        actionLayout = view.findViewById(R.id.lyt_action)
        actionLayout?.let {
            // On the viewer's own profile, the follow and message action bar is hidden (INVISIBLE,
            // so it still takes space) and the spacing above the products is removed. For other
            // users both are shown.
            if (currentUserId == userID) {
                //自己 - 隐藏操作按钮
                mProductsMargin.visibility = View.GONE
                it.visibility = View.INVISIBLE
            } else {
                //他人 - 显示操作按钮
                mProductsMargin.visibility = View.VISIBLE
                it.visibility = View.VISIBLE
            }
        }
        actionIcon = view.findViewById(R.id.img_action)
        actionText = view.findViewById(R.id.txt_action)
        midSpline = view.findViewById(R.id.v_operation_mid_spline_fragment_profile)
        messageLayout = view.findViewById(R.id.ll_message_fragment_profile)
        followLayout = view.findViewById(R.id.ll_follow_fragment_profile)
        topLine = view.findViewById(R.id.top_line)
        messageIcon = view.findViewById(R.id.iv_message_fragment_profile)
        messageText = view.findViewById(R.id.tv_message_fragment_profile)

        overviewLayout = view.findViewById(R.id.stb_overview)
        messageLayout?.setOnClickListener(this)
        followLayout?.setOnClickListener(this)
        llEditProfile.setOnClickListener(this)
        // The empty listener makes the VIP expiry banner clickable, so taps on it are consumed and
        // do not reach views underneath.
        llVipExpire.setOnClickListener { }
        // The error spacer fills the whole screen height on the viewer's own profile. For other
        // users it is shortened by the top bar height.
        val params = errorDivider?.layoutParams as LinearLayout.LayoutParams

        if (currentUserId == userID) {
            params.height = ScreenUtils2.getScreenHeight()
            llEditProfile.visibility = View.VISIBLE
        } else {
            llEditProfile.visibility = View.GONE
            params.height = ScreenUtils2.getScreenHeight() - resources.getDimensionPixelSize(R.dimen.top_bar_height)
        }
        tvVipRenew.setOnClickListener(this)
        ivCloseVipTip.setOnClickListener(this)
        // Event subscriptions are set up once per view creation, and the header layout params are
        // fixed after the views are found.
        bindEvents()
        setupLayoutParams()
    }

    /**
     * Title side margins: 120 when embedded and 60 inside ProfileActivity, plus 100 more when the
     * family result supports search. For example, embedded with search gives 220 on both left and
     * right. The method is called again after each load because familyBean can change.
     */
    private fun updateTitleMargin() {
        var margin = if (isEmbedded()) {
            ResourceUtils.getDimen(R.dimen.margin_normal_120)
        } else {
            ResourceUtils.getDimen(R.dimen.margin_normal_60)
        }
        if (familyBean?.isSupportSearch == true) {
            margin += ResourceUtils.getDimen(R.dimen.margin_normal_100)
        }
        titleView?.setMargin(margin, 0, margin, 0)
    }

    /**
     * The followers and following background is 92dp tall. Its top sits 27dp above the bottom of
     * the header, so it overlaps the header edge.
     */
    private fun setupLayoutParams() {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.height = ResourceUtils.dp2px(92)
        params.setMargins(0, ScreenUtils.getHeaderHeight() - ResourceUtils.dp2px(27), 0, 0)
        followersAndFollowingLayoutBg.layoutParams = params
    }

    /**
     * Embedded means hosted by any activity other than ProfileActivity. This switches the title
     * margin, the upload listener, the failed count and the action bar updates in onFinish.
     */
    private fun isEmbedded(): Boolean {
        return activity !is ProfileActivity
    }

    private fun bindEvents() {
        // Follow changes made anywhere in the app update the button here, but only when the
        // event's user matches the displayed user. The user's isFollowed flag is also updated so
        // later clicks toggle correctly.
        addDisposable(UserManager.followEvents().observeOn(AndroidSchedulers.mainThread()).subscribe { followEvent ->
            if (user?.userID == followEvent.userID) {
                user?.isFollowed = followEvent.isFollow
                if (user?.isFollowed == true) {
                    actionText?.text = getString(R.string.following_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
                    actionIcon?.setImageResource(R.drawable.icon_profile_following)
                } else {
                    actionText?.text = getString(R.string.follow_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.me_tab_new_follow))
                    actionIcon?.setImageResource(R.drawable.icon_profile_follow)
                }
            }
        })
        // A scroll request feeds the app bar behavior a nested pre-scroll of lytPymk.bottom
        // pixels, which moves the header programmatically. It would throw if the views were not
        // yet bound, since it force-unwraps them.
        addDisposable(RxBus.getDefault().toObservable(ProfileScrollEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val layoutParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
                @Suppress("UNCHECKED_CAST")
                val behavior = layoutParams.behavior as CoordinatorLayout.Behavior<View>?
                behavior?.onNestedPreScroll(coordinatorLayout!!,
                    appBarLayout!!,
                    lytPymk,
                    0,
                    lytPymk.bottom,
                    intArrayOf(0, 0),
                    0)
            })
        // 家族进申退出 相关事件
        val refresh = Consumer<Any> { loadProfile(false) }
        // All family events reload the profile without the cache, and only for this profile's
        // user. An exit counts only when it is from the family currently shown.
        addDisposable(RxBus.getDefault().toObservable(FamilyExitEvent::class.java)
            .filter { it.userId == userID }
            .filter { it.familyId == familyBean?.mFamilyGroup?.familyInfo?.getId() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(refresh))
        // Apply and join events count only for a family other than the one already shown, because
        // joining the displayed family changes nothing here.
        addDisposable(RxBus.getDefault().toObservable(FamilyApplyEvent::class.java)
            .filter { it.userId == userID }
            .filter { it.familyId != familyBean?.mFamilyGroup?.familyInfo?.getId() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(refresh))
        addDisposable(RxBus.getDefault().toObservable(FamilyJoinEvent::class.java)
            .filter { it.userId == userID }
            .filter { it.familyId != familyBean?.mFamilyGroup?.familyInfo?.getId() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(refresh))
        // Any family creation by this user reloads the page.
        addDisposable(RxBus.getDefault().toObservable(FamilyCreateEvent::class.java)
            .filter { it.userId == userID }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(refresh))
        // A role change reloads the page in two cases: it moves the user into a family other than
        // the shown one, or it changes their role in the shown family. A role event for the shown
        // family with the same role is ignored.
        addDisposable(RxBus.getDefault().toObservable(FamilyRoleChangeEvent::class.java)
            .filter { it.userId == userID }
            .filter {
                val familyInfo = familyBean?.mFamilyGroup?.familyInfo
                val sameFamily = familyInfo?.getId() == it.familyId
                (!sameFamily && it.role?.isInFamily() == true)
                        || (sameFamily && familyInfo?.getRole() != it.role)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(refresh))
        // The sticky subscription also receives a refresh event posted before this fragment
        // subscribed. Removing the sticky event after reloading stops it being replayed to the
        // next subscriber.
        addDisposable(RxBus.getDefault().toObservableSticky(ProfileRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadProfile(false)
                RxBus.getDefault().removeStickyEvent(ProfileRefreshEvent::class.java)
            })
        // Any UserModelHolder or BlockEvent post reloads the page, whichever user it concerns.
        addDisposable(RxBus.getDefault()
                .toObservable(UserModelHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refresh))
        addDisposable(RxBus.getDefault().toObservable(BlockEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refresh))
    }

    /**
     * The album cache is cleared each time the fragment starts. Upload state is followed only when
     * embedded, and onStop removes the same listener, so the two calls stay paired.
     */
    override fun onStart() {
        super.onStart()
        AlbumCache.getInstance().clear()
        if (isEmbedded()) {
            publishTaskUpdater.addListener(this)
        }
    }

    override fun onStop() {
        if (isEmbedded()) {
            publishTaskUpdater.removeListener(this)
        }
        super.onStop()
    }

    /**
     * Each time the page becomes visible it loads from the cache first, so stored data shows at
     * once and the network result then replaces it.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        userVisible = visible
        if (visible) {
            loadProfile(true)
        }
        if (isEmbedded()) {
            refreshUploadCount()
        }
    }

    /**
     * When the fragment is shown again, the rank title item's badge is refreshed from the last
     * visible user. The hidden state is also forwarded to the overview fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onVisibilityChanged(false)
            findRankItem()?.updateRankBadge(visibleUser)
        }
        overviewFragment?.onHiddenChanged(hidden)
    }

    /**
     * The page name comes from the products fragment. It is null until that fragment exists, or
     * when it is not a BaseFragment2.
     */
    override fun getPageName(): String? {
        return (productsFragment as? BaseFragment2)?.getPageName()
    }

    /**
     * A pull-to-refresh skips the cache, recounts failed uploads, and also refreshes the parent
     * when the parent is a ProfileDetailFragment.
     */
    override fun onRefresh() {
        loadProfile(false)
        refreshUploadCount()
        (parentFragment as? ProfileDetailFragment)?.onRefresh()
    }

    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        // Ratio of scrolled distance to the collapsible height, which is the header height minus
        // 48dp. For example, with 600px of collapsible height and an offset of -420, the ratio is
        // 0.7 and the header counts as collapsed.
        val ratio = Math.abs(verticalOffset * 1f / (ScreenUtils.getHeaderHeight() - ResourceUtils.dp2px(48)))
        topBar?.alpha = ratio
        // Pull-to-refresh works only when the header is fully expanded. Otherwise a downward drag
        // would start a refresh and not expand the header.
        refreshLayout?.isEnabled = verticalOffset == 0
        when {
            // At full expansion the method returns early, so no toggle state is posted and nothing
            // is logged.
            ratio == 0f -> {
                return
            }
            ratio < 0.7 -> {
                RxBus.getDefault().post(ProfileToggleState(false, isEmbedded()))
                overviewFragment.resumeAlbum()
            }
            ratio >= 0.7 -> {
                RxBus.getDefault().post(ProfileToggleState(true, isEmbedded()))
                overviewFragment.pauseAlbum()
            }
        }
        Logger2.debug(logTag, "ratio:$ratio lytTopbar?.height:${collapsingToolbar?.height} lytTopbar?.minimumHeight:${collapsingToolbar?.minimumHeight}")
    }

    /**
     * Handles clicks from this fragment's own views and from the overview fragment. Any id not
     * listed goes to the click listener set by the host.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The album opens from the overview's album, background and layout taps.
            R.id.abm_album,
            R.id.lyt_overview,
            R.id.iv_background -> openAlbum()
            R.id.lyt_failed -> {
                ProfileNavigator.openFailedRecordings(context)
            }
            // The error button retries the load when a network is available. Otherwise it opens
            // the system network settings.
            R.id.no_data_error_btn -> {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    loadProfile(false)
                } else {
                    ScreenUtils2.showNetworkSettings(context)
                }
            }
            // The guardian angel opens the angel's profile, unless the angel is the user already
            // shown. The log record is built only when the host activity implements
            // LogParamsInterface, and stays null otherwise.
            R.id.fl_profile_guardian_angel -> {
                var record: LogRecordBean? = null
                val activity = activity
                if (activity is LogParamsInterface) {
                    record = LogRecordBean(activity.getCurrentPageName(), activity.getSourceName(), 0)
                }
                val angelUserId = user?.angelsInfo?.userId
                if (angelUserId != null && userID != angelUserId) {
                    ProfileNavigator.openProfile(activity, angelUserId, record)
                }
            }
            R.id.ll_message_fragment_profile -> {
                // Sending a message requires login first. The conversation opens only when the
                // login check emits true.
                LoginStatusHelper(activity)
                    .requireLogin(true)
                    .subscribe {
                        if (it) {
                            openConversation()
                        }
                    }
            }
            R.id.ll_follow_fragment_profile -> {
                // The follow button checks connectivity before anything else, then unfollows
                // through a confirmation dialog or follows directly, depending on the current
                // flag.
                if (!NetworkUtils.isConnected(context)) {
                    CommonUtils.showToast(context, getString(R.string.network_error_tips))
                    return
                }
                user?.let {
                    if (it.isFollowed) {
                        showUnfollowDialog()
                    } else {
                        followUser()
                    }
                }
            }
            R.id.tv_get_vip -> {
                ProfileNavigator.openVip(context)
            }
            R.id.iv_close_vip_tip -> {
                // Closing the VIP tip stores the time it was closed in preferences and hides the
                // banner.
                UserPreferences.lastShowVipExpireTip = System.currentTimeMillis()
                llVipExpire.visibility = View.GONE
            }

            R.id.tv_vip_recharge -> {
                UrlRouter.open(context, DeepLinks.vipRechargeUrl)
            }
            R.id.ll_edit_profile -> {
                EditProfileActivity.start(context, UserManager.getCurrentUser())
            }
            else ->
                clickListener?.onClick(view)
        }
    }

    /**
     * Opening followers or following does nothing until a profile user has been loaded.
     */
    private fun openFollowers() {
        if (user != null) {
            ProfileNavigator.openFollowers(context, userID)
        }
    }

    private fun openFollowing() {
        if (user != null) {
            ProfileNavigator.openFollowing(context, userID)
        }
    }

    /**
     * Clears the friend item's dot and unread count once a user has been bound. The friends screen
     * is launched only while the activity is alive and userID is non-empty.
     */
    private fun onFriendItemClick(view: ProfileTitleItemView) {
        if (visibleUser != null) {
            view.setDotVisible(false)
            view.setUnreadCount(false, 0)
        }
        val activity = activity
        if (ActivityHelper.isActivityAlive(activity) && activity != null && !userID.isNullOrEmpty()) {
            VoiceXFriendsActivity.start(context, userID)
        }
    }

    /**
     * Routes a title item tap by its server key. The gift item records that it was clicked, clears
     * its badge, logs whether the viewer is on their own profile, and opens its deep link if one
     * is given. Unknown keys do nothing.
     */
    private fun handleTitleItemClick(bean: ProfileTitleItemBean, view: ProfileTitleItemView) {
        when (bean.key) {
            "friend" -> onFriendItemClick(view)
            "gift" -> {
                UserPreferences.hasClickGiftsItem = true
                view.setDotVisible(false)
                view.setUnreadCount(false, 0)
                logGiftClick(currentUserId == userID)
                bean.deepLinkUrl?.let { url ->
                    UrlRouter.open(context, url)
                }
            }
            "followee" -> openFollowing()
            "follower" -> openFollowers()
            else -> {
            }
        }
    }

    /**
     * Logs the chat entry and launches the chat with the loaded user. It does nothing until a user
     * exists or when there is no context.
     */
    private fun openConversation() {
        if (user == null) {
            return
        }
        LogRecorder.getInstance().logClick(page, "chat_enter_conversation", null, null)
        context?.let {
            launchChat(it, user!!, "message")
        }
    }

    /**
     * The album stays closed while the error view is showing or before a user loads. It opens with
     * the shared album cache.
     */
    private fun openAlbum() {
        if (hasErrorView) return
        if (user != null) {
            val album = AlbumCache.getInstance()
            ProfileNavigator.openAlbum(activity, userID, album)
        }
    }

    /**
     * Every upload state change recounts the failed uploads shown in the banner.
     */
    override fun onStateChanged(id: Long, state: UploadState) {
        refreshUploadCount()
    }

    /**
     * Set by the host to receive clicks that onClick does not handle.
     */
    fun setClickListener(clickListener: View.OnClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Loads the profile from the cache and/or the network. The cached callback and the network
     * callback are separate objects, so each has its own canViewContent flag.
     */
    fun loadProfile(fromCache: Boolean) {
        // The spinner is turned on 700ms later, and only if `refreshing` is still true then. A
        // result that arrives within that time clears the flag, and no spinner appears.
        refreshLayout?.postDelayed({
            refreshLayout?.setRefreshing(refreshing)
        }, 700)

        // This key format must match the one clearProfile removes from CacheStore, or cleared
        // profiles would still be replayed from the cache.
        val cacheKey = "profile_$userID"
        // With fromCache, the stored bean is delivered first through a callback marked as cached.
        // The network result then follows through RxCache.saveNetworkResult under the same key.
        if (fromCache) {
            RxCache.readCache<UserProfileFamilyBean>(cacheKey,
                object : TypeToken<UserProfileFamilyBean>() {
                }.type)
                .compose(RxCache.passThroughTransformer())
                .subscribe(createProfileCallback(true))
        }
        // The network request always runs. Its result is saved under the same cache key before
        // being passed to the callback.
        val memberService = api.fetchUserProfile(userID)
        val apiCallback = createProfileCallback(false)
        RxCache.saveNetworkResult(cacheKey, memberService)
            .compose(RxCache.passThroughTransformer())
            .subscribe(apiCallback)
        // Only the network callback's disposable is tracked here.
        addDisposable(apiCallback.disposable)
    }

    /**
     * Handles the follow API response. On success it updates the button, the user's flag and the
     * follower count, then rebinds the overview and re-applies the medals.
     */
    private inner class FollowCallback internal constructor(private val follow: Boolean) : ApiSubscriber<FollowResponseBean>() {
        override fun onSuccess(data: FollowResponseBean) {
            user?.let {
                if (follow) {
                    actionText?.text = getString(R.string.following_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
                    actionIcon?.setImageResource(R.drawable.icon_profile_following)
                } else {
                    actionText?.text = getString(R.string.follow_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.me_tab_new_follow))
                    actionIcon?.setImageResource(R.drawable.icon_profile_follow)
                }
                // Following adds one to the count. Unfollowing subtracts one but never goes below
                // zero, so a count of 0 stays 0.
                it.isFollowed = follow
                if (follow) {
                    it.followerCount++
                } else {
                    it.followerCount = Math.max(0, it.followerCount - 1)
                }
                overviewFragment?.bindUser(user)
            }
            medals?.let {
                overviewFragment?.setMedals(it)
            }
        }

        /**
         * Logs a follow or an unfollow according to the flag passed in, from this page and source.
         */
        override fun onFinish() {
            if (follow) {
                LogRecorder.getInstance().logFollow(getCurrentPageName(), getSourceName(), currentUserId, userID, null)
            } else {
                LogRecorder.getInstance().logUnfollow(getCurrentPageName(), getSourceName(), currentUserId, userID, null)
            }
        }

        /**
         * Shows the server message, or the generic follow failure text when the message is null,
         * and logs the code.
         */
        override fun showError(code: Int, message: String?) {
            showToast(message ?: ResourceUtils.getString(R.string.follow_fail))
            Logger2.error(logTag, "Follow/Unfollow onApiError:$code, $message")
        }

        override fun onNetworkError() {
            showToast(R.string.network_error_toast)
            Logger2.error(logTag, "Follow/Unfollow onNetError")
        }
    }

    /**
     * Same handling as FollowCallback, but for the unfollow endpoint, which returns an
     * EmptyResponse. unfollowUser creates it with follow set to false.
     */
    private inner class UnfollowCallback internal constructor(private val follow: Boolean) : ApiSubscriber<EmptyResponse>() {
        override fun onSuccess(data: EmptyResponse) {
            user?.let {
                if (follow) {
                    actionText?.text = getString(R.string.following_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
                    actionIcon?.setImageResource(R.drawable.icon_profile_following)
                } else {
                    actionText?.text = getString(R.string.follow_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.me_tab_new_follow))
                    actionIcon?.setImageResource(R.drawable.icon_profile_follow)
                }
                it.isFollowed = follow
                if (follow) {
                    it.followerCount++
                } else {
                    it.followerCount = Math.max(0, it.followerCount - 1)
                }
                overviewFragment?.bindUser(user)
            }
            medals?.let {
                overviewFragment?.setMedals(it)
            }
        }

        override fun onFinish() {
            if (follow) {
                LogRecorder.getInstance().logFollow(getCurrentPageName(), getSourceName(), currentUserId, userID, null)
            } else {
                LogRecorder.getInstance().logUnfollow(getCurrentPageName(), getSourceName(), currentUserId, userID, null)
            }
        }

        override fun showError(code: Int, message: String?) {
            showToast(message ?: ResourceUtils.getString(R.string.follow_fail))
            Logger2.error(logTag, "Follow/Unfollow onApiError:$code, $message")
        }

        override fun onNetworkError() {
            showToast(R.string.network_error_toast)
            Logger2.error(logTag, "Follow/Unfollow onNetError")
        }
    }

    /**
     * Builds the subscriber for one profile result. The fromCache flag is passed on to
     * onProfileLoaded, and canViewContent controls whether the action bar appears in onFinish.
     */
    private fun createProfileCallback(fromCache: Boolean): ApiSubscriber<UserProfileFamilyBean> {
        return object : ApiSubscriber<UserProfileFamilyBean>() {
            private var canViewContent: Boolean = false

            /**
             * Every result clears the spinner flag and replaces familyBean, even when the data is
             * null.
             */
            override fun onData(data: UserProfileFamilyBean?) {
                refreshing = false
                familyBean = data

                // A null result stops here, after familyBean has already been set to null.
                if (data == null) return
                when (data.permission) {
                    // 0:可以查看用户内容 1：不可以查看用户内容
                    0 -> {
                        // Permission 0 shows the profile: the error view is hidden, header bounce
                        // is restored and the data is bound. Any permission other than 0 or 1
                        // changes nothing beyond familyBean.
                        hideError()
                        setAppBarBounce(true)
                        onProfileLoaded(data, fromCache)
                        canViewContent = true
                        hasErrorView = false
                    }
                    // Permission 1 shows the blocked message and clears the page, but keeps the
                    // returned user, so follow and message logic still has a target. The retry
                    // button is hidden because retrying would not help.
                    1 -> {
                        errorTitle?.text = getString(R.string.user_profile_blocked_by_user)
                        clearProfile()
                        showError()
                        setAppBarBounce(false)
                        user = data.user
                        canViewContent = false
                        hasErrorView = true
                        errorButton?.visibility = View.GONE
                    }
                }
            }

            /**
             * Stops the spinner. Inside ProfileActivity, it shows the action bar only for other
             * users whose content may be viewed. It then refreshes the title margin and notifies
             * the load listener with the latest familyBean.
             */
            override fun onFinish() {
                refreshLayout?.isRefreshing = false
                if (!isEmbedded()) {
                    if (currentUserId == userID) {
                        mProductsMargin.visibility = View.GONE
                        actionLayout?.visibility = View.INVISIBLE
                    } else {
                        actionLayout?.let {
                            if (canViewContent) {
                                mProductsMargin.visibility = View.VISIBLE
                                it.visibility = View.VISIBLE
                            } else {
                                mProductsMargin.visibility = View.GONE
                                it.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
                updateTitleMargin()
                loadListener?.onProfileLoaded(familyBean)
            }

            override fun showError(errorCode: Int, message: String?) {
                refreshing = false
                refreshLayout?.isRefreshing = false
                // For error codes 201003 and 201005, the server message is shown and the page is
                // cleared. Any other code shows the no-network text and keeps what is already
                // displayed.
                if ((errorCode != 201003) && (errorCode != 201005)) {
                    errorTitle?.text = ResourceUtils.getString(R.string.no_network_connection)
                } else {
                    errorTitle?.text = message
                    clearProfile()
                }

                // The error view appears only when no user is on screen. This holds when nothing
                // has loaded, or when the branch above cleared the page, so a failed refresh after
                // a cached load leaves the cached profile visible.
                if (user == null) {
                    canViewContent = false
                    hasErrorView = true
                    showError()
                    setAppBarBounce(false)
                    errorButton?.visibility = View.GONE
                }
            }

            /**
             * A network failure shows the error view only when no user has been loaded. Unlike
             * showError, it leaves hasErrorView and the retry button as they are.
             */
            override fun onNetworkError() {
                refreshing = false
                refreshLayout?.isRefreshing = false
                if (user == null) {
                    canViewContent = false
                    showError()
                    setAppBarBounce(false)
                }
            }
        }
    }

    /**
     * Binds a viewable profile. It syncs the logged-in user's record, stores the user and medals,
     * and, only while the fragment is visible, fills the header and title items and adds or
     * refreshes the products fragment.
     */
    private fun onProfileLoaded(profileFamilyBean: UserProfileFamilyBean?, fromCache: Boolean) {
        this.profileFamilyBean = profileFamilyBean
        if (profileFamilyBean == null) return
        //更新一下当前登录的用户
        val profileUserId = profileFamilyBean.user?.userID ?: ""
        // When the profile belongs to the logged-in user, UserManager is updated and a
        // CurrentUserUpdateEvent is posted. A missing VIP level is copied from the stored user
        // first, so the update does not erase it.
        if (UserManager.isCurrentUser(profileUserId)) {
            val currentUser = UserManager.getCurrentUser()
            if (currentUser != null) {
                val thisUser = profileFamilyBean.user
                if (thisUser != null) {
                    if (thisUser.userVipLevelInfo == null) {
                        thisUser.userVipLevelInfo = currentUser.userVipLevelInfo
                    }
                    UserManager.updateCurrentUser(thisUser)
                    RxBus.getDefault().post(CurrentUserUpdateEvent())
                    Logger2.debug(logTag, "currentUser:$currentUser")
                }
            }
        }

        // Each bound result records the query time in the activity's preferences.
        saveLastQueryTime(System.currentTimeMillis())
        user = profileFamilyBean.user
        medals = profileFamilyBean.medalList
        // When the fragment is not visible, only user and medals are stored. The header and child
        // fragment are bound on a later load that happens while visible.
        if (userVisibleHint) {
            profileFamilyBean.user?.apply {
                visibleUser = this
                overviewFragment?.bindUser(this)
                overviewFragment?.setMedals(this@ProfileFragment.medals)
                titleView?.text = ResourceUtils.toDisplayText(stageName)
                followLayout?.visibility = View.VISIBLE
                topLine?.visibility = View.VISIBLE
                if (isFollowed) {
                    actionText?.text = getString(R.string.following_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.c_FF9197A3))
                    actionIcon?.setImageResource(R.drawable.icon_profile_following)
                } else {
                    actionText?.text = getString(R.string.follow_new)
                    actionText?.setTextColor(ResourceUtils.getColor(R.color.me_tab_new_follow))
                    actionIcon?.setImageResource(R.drawable.icon_profile_follow)
                }
                // The message entry appears only when chat is enabled in app preferences and the
                // profile is someone else's.
                if (AppPreferences.canUseChat && this.userID != UserManager.getCurrentUserId()) {
                    showMessageEntry()
                } else {
                    hideMessageEntry()
                }
            }

            bindTitleItems(profileFamilyBean)
            // With expandAppBar set, the header gets the same programmatic pre-scroll that a
            // ProfileScrollEvent triggers. A null value counts as false.
            if (expandAppBar == true) {
                val layoutParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
                @Suppress("UNCHECKED_CAST")
                val behavior = layoutParams.behavior as CoordinatorLayout.Behavior<View>?
                behavior?.onNestedPreScroll(coordinatorLayout!!,
                    appBarLayout!!,
                    lytPymk,
                    0,
                    lytPymk.bottom,
                    intArrayOf(0, 0),
                    0)
            }

            // The products fragment is created once with the first result. Later results refresh
            // its profile and, when the result has tabs, its tabs.
            if (productsFragment == null) {
                productsFragment = ProductsFragment.newInstance(userID,
                    getSourceName(), getCurrentPageName(),
                    cardKey,
                    profileFamilyBean,
                    expandAppBar == true
                )
            } else {
                productsFragment?.refreshUserProfile(profileFamilyBean, true)
                profileFamilyBean.tabs?.let {
                    productsFragment?.updateTabs(it, userID)
                }
            }
            // The products fragment is re-attached on every bound result. commitAllowingStateLoss
            // lets this run even after the state has been saved, since results arrive
            // asynchronously.
            childFragmentManager.beginTransaction()
                .replace(R.id.stb_products, productsFragment!!)
                .commitAllowingStateLoss()
            hasNoUsher = profileFamilyBean.usher == null
            // The new-entry container is hidden on every bound result.
            newEntrance.visibility = View.GONE
        }
    }

    /**
     * Fills up to four title items. It uses the server's item list when there is one, otherwise
     * fixed follower, following and friend items, and hides the row when there is no user.
     */
    private fun bindTitleItems(upff: UserProfileFamilyBean) {
        val user = upff.user
        // Items 3 and 4 start hidden. The loop shows only as many as the list has entries, up to
        // four.
        if (user != null && upff.xList != null && titleItems.isNotEmpty()) {
            followersAndFollowingLayoutBg.visibility = View.VISIBLE
            followersAndFollowingContainer.visibility = View.VISIBLE
            titleItem1.visibility = View.VISIBLE
            titleItem2.visibility = View.VISIBLE
            titleItem3.visibility = View.GONE
            titleItem4.visibility = View.GONE
            upff.xList!!.run {
                val size = size
                for (index in 0 until size) {
                    // Entries beyond the fourth view are dropped.
                    if (index > (titleItems.size - 1)) break
                    val col = titleItems[index]
                    val beanItem = upff.xList!![index]
                    // The key is stored as the view tag, which is how findRankItem later finds the
                    // "rank" item.
                    col.tag = beanItem.key
                    val key = beanItem.key
                    // An entry with an empty key hides its view and gets no click listener.
                    if (key.isNullOrEmpty()) {
                        col.visibility = View.GONE
                        continue
                    }
                    // friend 只在当前用户自己的主页显示
                    if (key.startsWith("friend") && user.userID != UserManager.getCurrentUserId()) {
                        // Keys starting with "friend" are shown only on the viewer's own profile.
                        // The view still gets a click listener below, but it stays hidden.
                        col.visibility = View.GONE
                    } else {
                        col.visibility = View.VISIBLE
                        // The first entry gets the left-rounded background and the last gets the
                        // right-rounded one. For a list of three, index 1 is the middle. For a
                        // single entry, index 0 matches first and gets the left style.
                        when (index) {
                            0 -> col.setItemStyle(R.drawable.bg_circle_left_corner_white_item, true)
                            size - 1 -> col.setItemStyle(R.drawable.bg_circle_right_corner_white_item, false)
                            else -> col.setItemStyle(R.drawable.bg_circle_middle_corner_white_item, true)
                        }
                        col.bind(beanItem, user)
                    }
                    // Each tap is routed by the bound entry's key, not by its position.
                    col.setOnClickListener {
                        handleTitleItemClick(beanItem, col)
                    }
                }
            }
            return
        }
        // Without a server list, followers and following always show. On the viewer's own profile
        // a third friend item is added and takes the right-rounded end.
        if (user != null) {
            followersAndFollowingLayoutBg.visibility = View.VISIBLE
            followersAndFollowingContainer.visibility = View.VISIBLE
            titleItem3.visibility = View.VISIBLE
            titleItem4.visibility = View.GONE
            titleItem1.visibility = View.VISIBLE
            titleItem2.visibility = View.VISIBLE
            titleItem1.apply {
                bindByType(user, "follower")
                setItemStyle(R.drawable.bg_circle_left_corner_white_item, true)
            }

            titleItem2.apply {
                bindByType(user, "followee")
                if (user.userID != UserManager.getCurrentUserId()) {
                    titleItem3.visibility = View.GONE
                    titleItem2.setItemStyle(R.drawable.bg_circle_right_corner_white_item, true)
                } else {
                    titleItem2.setItemStyle(R.drawable.bg_circle_middle_corner_white_item, true)
                    titleItem3.visibility = View.VISIBLE
                    titleItem3.apply {
                        bindByType(user, "friend")
                        setItemStyle(R.drawable.bg_circle_right_corner_white_item, true)
                    }
                }
            }

            titleItem1.setOnClickListener {
                openFollowers()
            }

            titleItem2.setOnClickListener {
                openFollowing()
            }

            titleItem3.setOnClickListener {
                onFriendItemClick(titleItem3)
            }
        } else {
            followersAndFollowingLayoutBg.visibility = View.GONE
            followersAndFollowingContainer.visibility = View.GONE
        }
    }

    /**
     * Empties the page: the user is dropped, the cached profile is removed so it cannot be
     * replayed, the children are unbound, the title and counts are hidden, and the overview goes
     * back to the default background.
     */
    private fun clearProfile() {
        user = null
        CacheStore.getInstance().remove("profile_$userID")
        overviewFragment?.bindUser(user)
        productsFragment?.refreshUserProfile(null as UserProfileBean?, true)

        titleView?.text = ""
        followersAndFollowingLayoutBg.visibility = View.GONE
        followersAndFollowingContainer.visibility = View.GONE
        if (hasErrorView) {
            errorButton?.visibility = View.GONE
        }
        overviewFragment?.showDefaultBackground()
    }

    /**
     * Read when a profile is bound and when the products fragment is created, so it must be set
     * before the load to take effect.
     */
    fun setExpandAppBar(expandAppBar: Boolean) {
        this.expandAppBar = expandAppBar
    }

    /**
     * Stored in the activity's private preferences, with a key per profile user.
     */
    private fun saveLastQueryTime(time: Long) {
        activity?.apply {
            getPreferences(Context.MODE_PRIVATE)
                .edit()
                .putLong("last_query_$userID", time)
                .apply()
        }
    }

    /**
     * Follows through UserManager and tracks the callback's disposable with the fragment.
     */
    private fun followUser() {
        val callback = FollowCallback(true)
        UserManager.follow("profile_page", userID)
            .subscribe(callback)
        addDisposable(callback.disposable)
    }

    /**
     * Unfollows through UserManager. The follow flag is false, so success shows the follow state
     * and lowers the count.
     */
    private fun unfollowUser() {
        val callback = UnfollowCallback(false)
        UserManager.unfollow(logTag, userID)
            .subscribe(callback)
        addDisposable(callback.disposable)
    }

    /**
     * Returns the first direct child of the title row whose tag is "rank", or null when there is
     * none.
     */
    private fun findRankItem(): ProfileTitleItemView? {
        val count = followersAndFollowingContainer.childCount
        var view: View?
        for (i in 0 until count) {
            view = followersAndFollowingContainer.getChildAt(i)
            if (view is ProfileTitleItemView && view.tag == "rank") {
                return view
            }
        }
        return null
    }

    /**
     * Showing the error view also turns off header bouncing. hideError turns it back on.
     */
    private fun showError() {
        errorLayout?.visibility = View.VISIBLE
        setAppBarBounce(false)
    }

    private fun hideError() {
        errorLayout?.visibility = View.GONE
        setAppBarBounce(true)
    }

    /**
     * Enabling installs a new bounce-fixing behavior. Disabling removes the behavior, so the
     * header no longer reacts to scrolling, and hides the top bar.
     */
    private fun setAppBarBounce(isEnable: Boolean) {
        val layoutParams = appBarLayout?.layoutParams as CoordinatorLayout.LayoutParams
        if (isEnable) {
            layoutParams.behavior = FixAppBarLayoutBounceBehavior()
        } else {
            layoutParams.behavior = null
            topBar?.alpha = 0f
        }
    }

    /**
     * The divider and the message button are shown or hidden together, so the action bar never
     * shows a stray divider.
     */
    private fun showMessageEntry() {
        midSpline?.visibility = View.VISIBLE
        messageLayout?.visibility = View.VISIBLE
    }

    private fun hideMessageEntry() {
        midSpline?.visibility = View.GONE
        messageLayout?.visibility = View.GONE
    }

    /**
     * Builds a confirmation dialog with the user's circular avatar and name. It does nothing
     * without a context or a loaded user.
     */
    private fun showUnfollowDialog() {
        if (context == null) return
        val user = user ?: return
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_profile_unfollow, null)
        val dialog = AlertDialog.Builder(context!!)
                .setView(dialogView)
                .create()
        dialogView.findViewById<ImageView>(R.id.avatar).run {
            ImageLoader2.with(this@ProfileFragment).load(user.avatar)
                .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .dontAnimate()
                .into(this)
        }
        dialogView.findViewById<TextView>(R.id.text_unfollow_name).run {
            // The name is inserted into a format string and parsed as HTML, so markup in the
            // string resource is rendered.
            val name = String.format(getString(R.string.dialog_unfollow_name_format), user.stageName)
            text = Html.fromHtml(name)
        }
        // Confirming dismisses the dialog and then sends the unfollow. Cancel only dismisses it.
        dialogView.findViewById<View>(R.id.btn_unfollow).setOnClickListener { unfollowConfirmed(dialog) }
        dialogView.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun unfollowConfirmed(dialog: AlertDialog) {
        dialog.dismiss()
        unfollowUser()
    }

    /**
     * Called with the family result after each load finishes. The result may be null.
     */
    fun setLoadListener(loadListener: ProfileLoadListener?) {
        this.loadListener = loadListener
    }

    /**
     * Counts failed work for this user: failed recordings, available upload drafts and failed
     * vocal items. The banner is shown only when the total is above zero.
     */
    private fun refreshUploadCount() {
        val currentPublishTask = publishTaskUpdater?.getCurrentTask()
        // With no current task, or a current task in the failed state, all failed recordings are
        // counted. Otherwise the current task's id is left out, so a task that is running and not
        // failed is not counted.
        val retryRecordings = if (currentPublishTask == null || currentPublishTask.state == UploadState.STATE_PUBLISH_FAILED) {
            recordingDbManager.getFailedRecordings(userID)
        } else {
            recordingDbManager.getFailedRecordingsExcept(userID, currentPublishTask.id)
        }

        // For example, 2 failed recordings, 1 draft and 0 vocal failures give 3, which shows the
        // banner with 3 in its text. Null lists count as zero.
        val blogCount = (retryRecordings?.size ?: 0).toLong() + (TweetDrafts.availableUploadDrafts?.size ?: 0) + VocalInterface.getFailedCount()
        failedLayout?.visibility = if (blogCount > 0) View.VISIBLE else View.GONE
        failedDivider?.visibility = if (blogCount > 0) View.VISIBLE else View.GONE
        failedText?.text = getString(R.string.user_profile_upload_failed_2, blogCount)
    }

    override fun onProgress(id: Long, progress: Int) {
    }

    /**
     * Implemented by hosts that need the family result after each profile load.
     */
    interface ProfileLoadListener {
        fun onProfileLoaded(familyBean: UserProfileFamilyBean?)
    }
}
