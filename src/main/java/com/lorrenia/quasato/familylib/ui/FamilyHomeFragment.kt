/*
 * Renders a family's home page: a collapsing header with the family's cover, name, rank,
 * experience, owner income, top three champions, shortcut buttons and rooms, a task section, a
 * tabbed pager below it, and a join footer for visitors. Reloads start through presenter.refresh()
 * on visibility, pull-to-refresh, certain RxBus events and some resumes, and the FamilyHomeView
 * callbacks such as showHomeData, onApplyResult and stopRefreshing draw the results. showHomeData
 * stores the response in homeBean, which the click handlers, the sort dialog and updateJoinButton
 * read later. appBarOffset, scrollThreshold and isCreateExisted are shared by onOffsetChanged,
 * showHomeData and the pager listener to decide when the floating create button shows. The tabs
 * are built once per view, and the intent's scroll request runs once.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.FixAppBarLayoutBounceBehavior
import com.quavarex.lego.c_2
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentPagerAdapter
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isContextActive
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.target.DrawableViewTarget
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean
import com.lorrenia.quasato.familyinterface.data.AnnouncementWithFlag
import com.lorrenia.quasato.familyinterface.data.FamilyAnnouncementHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.EmptyRoomAdapter
import com.lorrenia.quasato.familylib.adapter2.HomeButtonAdapter
import com.lorrenia.quasato.familylib.adapter2.NormalRoomAdapter
import com.lorrenia.quasato.familylib.adapter2.RoomAdapter
import com.lorrenia.quasato.familylib.adapter2.SingleRoomAdapter
import com.lorrenia.quasato.familylib.base.FamilyHomeBasePresenter as FamilyHomePresenter
import com.lorrenia.quasato.familylib.base.FamilyHomeView
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean
import com.lorrenia.quasato.familylib.bean.FamilyHomeButton
import com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean
import com.lorrenia.quasato.familylib.element.FamilyChampionElement
import com.lorrenia.quasato.familylib.element.FamilyExperienceElement
import com.lorrenia.quasato.familylib.presenter.FamilyHomePresenter as FamilyHomePresenterImpl
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.event.FamilyPostTweetEvent
import com.lorrenia.quasato.general.event.MissionUpdateEvent
import com.lorrenia.quasato.general.event.MomentSortChangedEvent
import com.lorrenia.quasato.general.event.NamedFlag
import com.lorrenia.quasato.general.event.ShowSecondTabEvent
import com.lorrenia.quasato.general.list.VisibilityAware
import com.lorrenia.quasato.general.pendant.PendantListView
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.view.UserNameView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * One object serves as the click, refresh, header-offset, room-click, shortcut-click and task-link
 * listener, so every listener registered in onViewCreated passes this fragment.
 */
class FamilyHomeFragment : MvpPageFragment<FamilyHomePresenter, FamilyHomeView>(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, LogSource, RoomAdapter.OnRoomClickListener, HomeButtonAdapter.OnHomeButtonClickListener, FamilyHomeView, FamilyTasksFragment.LinkHandler {
    /**
     * Set as rccRooms' adapter in onViewCreated; showHomeData gives it models of a single kind,
     * chosen by the number of rooms.
     */
    private val roomsAdapter = c_2()
    private val shortcutAdapter = c_2()
    private val lytRefresh: SwipeRefreshLayout by bindView(R.id.lyt_refresh)
    private val lytTitle by bindView<ViewGroup>(R.id.lyt_title)
    private val txtTitle by bindView<TextView>(R.id.txt_title)
    private val imbBack by bindView<ImageButton>(R.id.imb_back)
    private val imbSala by bindView<ImageButton>(R.id.imb_sala)
    private val imbMore by bindView<ImageButton>(R.id.imb_more)
    private val vewLine by bindView<View>(R.id.vew_line)
    private val lytHeader: AppBarLayout by bindView(R.id.lyt_header)
    private val lytTopbar: CollapsingToolbarLayout by bindView(R.id.lyt_topbar)
    private val imgGhost by bindView<ImageView>(R.id.family_img_ghost)
    private val imgCover by bindView<ImageView>(R.id.img_cover)
    private val lytRank by bindView<ViewGroup>(R.id.lyt_rank)
    private val txtRank by bindView<TextView>(R.id.txt_rank)
    private val txtName by bindView<UserNameView>(R.id.txt_name)
    private val txtSerial by bindView<TextView>(R.id.txt_serial)
    private val txtOnline by bindView<TextView>(R.id.txt_online)
    private val imgLevel by bindView<ImageView>(R.id.img_level)
    private val eleExp: FamilyExperienceElement by bindView(R.id.ele_exp)
    private val txtExp by bindView<TextView>(R.id.txt_exp)
    private val vewExp by bindView<View>(R.id.vew_exp)
    private val lytDeduct by bindView<ViewGroup>(R.id.family_lyt_deduct)
    private val lytProfit by bindView<View>(R.id.family_lyt_profit)
    private val lytIncome by bindView<View>(R.id.family_lyt_income)
    private val txtProfit by bindView<TextView>(R.id.txt_profit)
    private val txtIncome by bindView<TextView>(R.id.txt_income)
    private val rccShortCut: RecyclerView by bindView(R.id.family_lyt_shortcut)
    private val grpShortcut: Group by bindView(R.id.grp_shortcut)
    private val eleGifter: FamilyChampionElement by bindView(R.id.family_ele_gifter)
    private val eleStarer: FamilyChampionElement by bindView(R.id.family_ele_starer)
    private val eleCoster: FamilyChampionElement by bindView(R.id.family_ele_coster)
    private val grpChampion: Group by bindView(R.id.grp_champion)
    private val rccRooms: RecyclerView by bindView(R.id.family_rcc_rooms)
    private val grpRooms: Group by bindView(R.id.grp_rooms)
    private val vtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
    private val vpgPager: ViewPager by bindView(R.id.vpg_pager)
    private val familyPendantView: PendantListView by bindView(R.id.family_pendant_view)
    private val newStatus: FrameLayout by bindView(R.id.new_status)
    private val lytFooter by bindView<ViewGroup>(R.id.lyt_footer)
    private val btnJoin by bindView<Button>(R.id.btn_join)
    private val btnLook by bindView<Button>(R.id.btn_look)
    private val momentSortMenu: ImageView by bindView(R.id.moment_sort)
    private val lytGuid by bindView<View>(R.id.lyt_guid)
    private val tvGuideBtn by bindView<TextView>(R.id.tv_guide_btn)
    private val ivGuideClose by bindView<ImageView>(R.id.iv_guide_close)
    private val tvGuideTitle by bindView<TextView>(R.id.tv_guide_title)
    /**
     * Last offset from onOffsetChanged: 0 when the header is fully expanded, negative as it
     * collapses. The pager listener reads it to decide on the create button when the first tab is
     * selected again.
     */
    private var appBarOffset = 0
    /**
     * Makes the create button's show event log only once per fragment instance; onDestroyView does
     * not reset it.
     */
    private var trackCreateShown = false
    /**
     * Latest home response, null until the first showHomeData. Clicks before then pass null values
     * or do nothing because every read uses safe calls.
     */
    private var homeBean: FamilyHomeBean? = null
    /**
     * Null until an apply result arrives; true keeps the join button in its applied state even
     * when the bean's isApplying is false.
     */
    private var applyStatus: Boolean? = null
    private var missionFragment: FamilyTasksFragment? = null
    private var trendAnnouncement: FamilyTrendAnnouncementBean? = null
    /**
     * Reset in onDestroyView so that a recreated view builds its pager again.
     */
    private var tabsInited = false
    /**
     * Raw intent extra: only "true" makes showHomeData collapse the header and pick subPage, after
     * which it becomes "false" so the jump happens once. Null means no delayed task is posted at
     * all.
     */
    private var isSrcollToMenu: String? = null
    /**
     * Requested pager index from the intent, clamped in showHomeData against tabCount.
     */
    private var subPage: Int? = null

    /**
     * Uses the hosting BaseActivity's page name for logging, and falls back to the class name
     * under any other activity.
     */
    override fun getCurrentPageName() = (activity as? BaseActivity)?.getCurrentPageName() ?: javaClass.name

    override fun getSourceName() = (activity as? BaseActivity)?.getSourceName().orEmpty()

    override fun createPresenter(): FamilyHomePresenter {
        val presenter = FamilyHomePresenterImpl()
        // The presenter gets the activity intent before it is used; the intent is null when the
        // fragment is not attached.
        presenter.setIntent(activity?.intent)
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each room adapter gets this fragment as its OnRoomClickListener, so room taps end up in
        // onRoomClick.
        roomsAdapter.a(EmptyRoomAdapter(this))
        roomsAdapter.a(SingleRoomAdapter(this))
        roomsAdapter.a(NormalRoomAdapter(this))
        shortcutAdapter.a(HomeButtonAdapter(this))
        activity?.intent?.run {
            isSrcollToMenu = getStringExtra("isSrcollToMenu")
        }
        // sub_page may arrive as a string or as an int. The string is parsed first; when it is
        // missing or not numeric, the int extra is read with firstTab (0) as default. Example: "2"
        // gives 2, "x" with no int extra gives 0, and no activity gives null.
        subPage = (activity?.intent?.getStringExtra("sub_page")?.toIntOrNull())
                ?: activity?.intent?.getIntExtra("sub_page", firstTab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lytRefresh.setColorSchemeResources(R.color.control_tray_control)
        // The spinner travels from below the top bar padding down to 94 dp.
        lytRefresh.setProgressViewOffset(false, resources.getDimensionPixelSize(R.dimen.top_bar_padding_top), ResourceUtils.dpToPx(94))
        lytRefresh.setOnRefreshListener(this)
        imbBack.setOnClickListener(this)
        imbSala.setOnClickListener(this)
        imbMore.setOnClickListener(this)
        imgGhost.setOnClickListener(this)
        lytRank.setOnClickListener(this)
        vewExp.setOnClickListener(this)
        lytProfit.setOnClickListener(this)
        lytIncome.setOnClickListener(this)
        btnJoin.setOnClickListener(this)
        btnLook.setOnClickListener(this)
        eleGifter.setOnClickListener(this)
        eleStarer.setOnClickListener(this)
        eleCoster.setOnClickListener(this)
        newStatus.setOnClickListener(this)
        momentSortMenu.setOnClickListener(this)
        // Header movement drives the refresh enablement, title fade, status bar and create button
        // in onOffsetChanged.
        lytHeader.addOnOffsetChangedListener(this)
        rccRooms.adapter = roomsAdapter
        // Shortcuts scroll horizontally, which is why dragging them has to switch off the vertical
        // refresh gesture below.
        rccShortCut.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rccShortCut.adapter = shortcutAdapter
        // Keep the refresh layout from reacting while the shortcut row is being dragged
        rccShortCut.setOnTouchListener { _, e ->
            when (e.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> lytRefresh.isEnabled = false
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lytRefresh.isEnabled = true
            }
            // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
            false
        }
        (childFragmentManager.findFragmentById(R.id.lyt_mission) as? FamilyTasksFragment)?.let { missionFragment = it }
                ?: FamilyTasksFragment.newInstance(presenter.familyId()).run {
            // The reference is kept so that events, pull-to-refresh and apply results can refresh
            // the task section. A new instance is added only when none was restored.
            this@FamilyHomeFragment.childFragmentManager.beginTransaction().add(R.id.lyt_mission, this).commit()
            missionFragment = this
        }
        run {
            // Any NamedFlag event reloads the current task page without recreating it.
            addDisposable(RxBus.getInstance().toObservable(NamedFlag::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { missionFragment?.refreshCurrentPage(false) })
            // The 2-second delay runs on RxJava's computation scheduler, so observeOn must come
            // after delay to get back to the main thread before touching the task fragment.
            addDisposable(RxBus.getInstance().toObservable(MissionUpdateEvent::class.java)
                    .delay(2L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { missionFragment?.refreshCurrentPage(false) })
            // After a post, the header collapses and the pager moves to index 0 so the list is in
            // view.
            addDisposable(RxBus.getInstance().toObservable(FamilyPostTweetEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { lytHeader.setExpanded(false); vpgPager.currentItem = firstTab })
            // An announcement change reloads the whole home page rather than patching the header.
            addDisposable(RxBus.getInstance().toObservable(FamilyAnnouncementHolder::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        presenter.refresh()
                    })
            // secondTab is index 2, the third tab, not the second one.
            addDisposable(RxBus.getInstance().toObservable(ShowSecondTabEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { lytHeader.setExpanded(false); vpgPager.currentItem = secondTab })
        }
        run {
            val lp = lytHeader.layoutParams
            // The drag lock applies only when the header sits in a CoordinatorLayout with
            // FixAppBarLayoutBounceBehavior; any other behaviour keeps its default dragging.
            if (lp is CoordinatorLayout.LayoutParams) {
                // The header can only move together with the scrolling content
                (lp.behavior as? FixAppBarLayoutBounceBehavior)?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                    override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
                })
            }
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        // Data is reloaded every time the page becomes visible, not only on the first show.
        if (isVisible) {
            presenter.refresh()
        }
    }

    /**
     * Pull-to-refresh reloads three things: the header data, the current pager page if it
     * implements VisibilityAware, and the task section.
     */
    override fun onRefresh() {
        presenter.refresh()
        ((vpgPager.adapter as? FragmentPagerAdapter)?.getItem(vpgPager.currentItem) as? VisibilityAware)?.refreshCurrentPage(false)
        missionFragment?.refreshCurrentPage(false)
    }

    /**
     * Dispatches by view id. The sala icon, join and look buttons first pass the login check,
     * while the rank row opens the same ranking page without it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imb_back -> activity?.finish()
            // requireLogin emits a Boolean; the action runs only on true, so a refused or
            // cancelled login does nothing.
            R.id.imb_sala -> LoginStatusHelper(context).requireLogin(false, UserLoginConfig.postTip).subscribe {
                if (it) {
                    openRankPage()
                }
            }
            R.id.imb_more -> showMoreActionsDialog()
            R.id.family_img_ghost -> openFamilyLink()
            R.id.lyt_rank -> openRankPage()
            R.id.vew_exp -> openLevelLink()
            R.id.family_lyt_profit, R.id.family_lyt_income -> openDeductLink()
            // Each champion opens the profile of the first entry in its list; an empty list or an
            // unloaded page passes a null user id.
            R.id.family_ele_gifter -> context?.let { FamilyRouter.jumpToProfile(it, homeBean?.gifters?.getOrNull(0)?.userID) }
            R.id.family_ele_starer -> context?.let { FamilyRouter.jumpToProfile(it, homeBean?.starers?.getOrNull(0)?.userID) }
            R.id.family_ele_coster -> context?.let { FamilyRouter.jumpToProfile(it, homeBean?.costers?.getOrNull(0)?.userID) }
            R.id.btn_join -> LoginStatusHelper(context).requireLogin(false, UserLoginConfig.postTip).subscribe {
                if (it) {
                    applyForFamily()
                }
            }
            R.id.btn_look -> LoginStatusHelper(context).requireLogin(false, UserLoginConfig.postTip).subscribe {
                if (it) {
                    openRankPage()
                }
            }
            // The click is logged before the creation link opens, under the same "creat_new" name
            // as the show event in onOffsetChanged.
            R.id.new_status -> run {
                EventLogger.getInstance().logClick(getCurrentPageName(), "creat_new", "", null)
                UrlRouter.openUrl(activity, DeepLinks.getCreationUrl("family_home"))
            }
            R.id.moment_sort -> showMomentSortDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on a return to the page only while the guide bar is showing, so the new data can
        // hide or change it. The first resume is skipped, and firstResume is cleared after every
        // resume.
        if (lytGuid.visibility == View.VISIBLE && !firstResume) {
            presenter.refresh()
        }
        firstResume = false
    }

    /**
     * Sort codes stored in UserPreferences: 0 sorts moments by time, 1 by recommendation.
     */
    private var timeSort = 0
    private var recommendSort = 1

    /**
     * -1 until a mode is chosen. It is a field, so when the stored default matches neither code,
     * the dialog keeps the value from its last opening.
     */
    private var momentSortMode = -1
    private var dialog: AlertDialog? = null

    /**
     * Builds the sort dialog, preselects the default stored for members or visitors, and on OK
     * saves the choice and announces it.
     */
    private fun showMomentSortDialog() {
        val view = layoutInflater.inflate(R.layout.family_moment_sort_dialog, null)
        val group = view.findViewById<RadioGroup>(R.id.radio_group)
        val recomment = view.findViewById<RadioButton>(R.id.sort_by_recommend)
        val time = view.findViewById<RadioButton>(R.id.sort_by_time)

        homeBean?.family?.let { family ->
            val sortMode = UserPreferences.getFamilyMomentDefault(family.isInFamily)
            // No button is preselected when homeBean or its family is null, or when the stored
            // default is neither 0 nor 1.
            if (sortMode == recommendSort) {
                group?.check(R.id.sort_by_recommend)
                momentSortMode = recommendSort
            } else if (sortMode == timeSort) {
                group?.check(R.id.sort_by_time)
                momentSortMode = timeSort
            }
        }

        // Sets both buttons explicitly and records the mode; nothing is saved until OK is pressed.
        group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.sort_by_recommend -> {
                    recomment.isChecked = true
                    time.isChecked = false
                    momentSortMode = recommendSort
                }
                R.id.sort_by_time -> {
                    recomment.isChecked = false
                    time.isChecked = true
                    momentSortMode = timeSort
                }
            }
        }

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismissMomentSortDialog()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            // Saves and posts MomentSortChangedEvent only when the choice differs from the stored
            // one, so listeners do not reload for an unchanged sort.
            if (UserPreferences.familyMomentSortMode != momentSortMode) {
                UserPreferences.familyMomentSortMode = momentSortMode
                RxBus.getInstance().post(MomentSortChangedEvent())
            }
            dismissMomentSortDialog()
        }

        // Shown only while the activity is alive. The reference is kept so that
        // dismissMomentSortDialog can close it from either button.
        dialog = DialogUtils.createDialog(activity, view, true)
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.show()
        }

    }

    /**
     * Clears the reference after dismissing so that a closed dialog is not kept.
     */
    private fun dismissMomentSortDialog(){
        dialog?.dismiss()
        dialog=null
    }

    /**
     * Pull-to-refresh works only when fully expanded. The fade ratio is |offset| / (half screen
     * width − top bar height); e.g. width 1080 and bar 140 give 400, so offset −200 → 0.5
     * (half-faded title, immersive bar, no line), −320 → 0.8 (non-immersive, line shown), −600 →
     * 1.5, clamped to alpha 1.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        appBarOffset = offset
        lytRefresh.isEnabled = offset == 0
        (abs(offset / (ScreenUtils.getScreenWidth() / 2 - ResourceUtils.getPixelSize(R.dimen.top_bar_height)).toFloat())).apply {
            lytTitle.alpha = if (this < 1) this else 1f
            if (this < .7) {
                setImmersiveStatusBar(true)
                vewLine.visibility = View.GONE
            } else {
                setImmersiveStatusBar(false)
                vewLine.visibility = View.VISIBLE
            }
        }
        // The create button shows only when the header has scrolled past scrollThreshold, a
        // "Create" shortcut exists and index 0 is selected. Off the first tab, the current
        // visibility is left as it is.
        if (abs(offset) >= scrollThreshold && isCreateExisted) {
            if (vpgPager.currentItem == firstTab) {
                newStatus.visibility = View.VISIBLE
                // Logs the exposure once, however often the button reappears.
                if (!trackCreateShown) {
                    trackCreateShown = true
                    EventLogger.getInstance().logShow(getCurrentPageName(), "creat_new", "", null)
                }
            }
        } else {
            newStatus.visibility = View.GONE
        }
    }

    /**
     * Handles links from the task section. A link with the app's scheme prefix whose id query
     * equals this family's id collapses the header, because it points to this very page. Example:
     * ...?id=42 while familyId() is "42". Any other link is routed, and true is always returned.
     */
    override fun handleLink(link: String): Boolean {
        if (link.contains(DeepLinks.getSchemePrefix())
                && Uri.parse(link).getQueryParameter("id") == presenter.familyId()) {
            lytHeader.setExpanded(false)
        } else {
            UrlRouter.openUrl(context, link)
        }
        return true
    }

    /**
     * Logs with the family id and the clicked room id, then opens the room's deeplink.
     */
    override fun onRoomClick(id: String?, deeplink: String?) {
        EventLogger.getInstance().logClick(getCurrentPageName(), "family_room", getSourceName(), mapOf(*familyIdParams(), "room_id" to id))
        UrlRouter.openUrl(context, deeplink)
    }

    override fun showMessage(error: String) {
        showToast(error)
    }

    /**
     * Logs the page view with the family's role, plus exposure events that follow the same
     * conditions showHomeData uses to show each section. Room type 0 is the empty placeholder for
     * owners and elders, 1 is a single room and 2 is several rooms. apply_button is logged
     * whenever isInFamily is false.
     */
    override fun trackHomeData(home: FamilyHomeBean) {
        home.family?.let { family ->
            EventLogger.getInstance().logPageView(getCurrentPageName(), null, getSourceName(), mapOf(*familyIdParams(), "family_role" to family.role?.type))
            if (family.isOwner) {
                home.deduct?.let {
                    EventLogger.getInstance().logShow(getCurrentPageName(), "family_income", getSourceName(), mapOf(*familyIdParams()))
                }
            }
            home.gifters?.takeIf { !it.isNullOrEmpty() }
                    ?.takeIf { !home.starers.isNullOrEmpty() }
                    ?.takeIf { !home.costers.isNullOrEmpty() }
                    ?.let {
                        EventLogger.getInstance().logShow(getCurrentPageName(), "superstar", getSourceName(), mapOf(*familyIdParams(), "g" to it[0].userID, "s" to home.starers[0].userID, "c" to home.costers[0].userID))
                    }
            if (home.rooms.isNullOrEmpty() && (family.isOwner || family.isElder)) {
                EventLogger.getInstance().logShow(getCurrentPageName(), "family_room", getSourceName(), mapOf(*familyIdParams(), "room_type" to 0))
            } else if (!home.rooms.isNullOrEmpty()) {
                EventLogger.getInstance().logShow(getCurrentPageName(), "family_room", getSourceName(), mapOf(*familyIdParams(), "room_type" to if (home.rooms.size == 1) 1 else 2))
            }
            if (!family.isInFamily) {
                EventLogger.getInstance().logShow(getCurrentPageName(), "apply_button", getSourceName(), mapOf(*familyIdParams()))
            }
        }
    }

    /**
     * Stores the response first because setupTabs and the later steps read homeBean. Then it fills
     * each header section, reorders the shortcuts, sets the guide bar, and recomputes
     * scrollThreshold last.
     */
    override fun showHomeData(home: FamilyHomeBean) {
        homeBean = home
        setupTabs(home)
        home.family?.run {
            // The pendant list is keyed by the family id converted with toLongOrZero.
            familyPendantView.loadPendants("family", id.toLongOrZero(), 0, "0")
            // The same cover loads twice: as a round, bordered avatar, and as the plain background
            // with a gray placeholder and error colour.
            ImageLoader2.with(this@FamilyHomeFragment)
                    .load(coverUrl)
                    .dontAnimate()
                    .transform(CircleCrop(), AvatarBorderTransform(context, 10, 12))
                    .into(DrawableViewTarget(imgGhost))
            ImageLoader2.with(this@FamilyHomeFragment)
                    .load(coverUrl)
                    .placeholder(R.color.gray5).error(R.color.gray5).into(imgCover)
            ImageLoader2.with(this@FamilyHomeFragment)
                    .load(level?.icon)
                    .into(imgLevel)
            // An empty or null level icon hides the level image instead of leaving a blank slot.
            imgLevel.visibility = if (TextUtils.isEmpty(level?.icon)) View.GONE else View.VISIBLE
            txtTitle.text = name
            txtName.setFamilyLabel(familyLabel?.type, familyLabel?.icon, familyLabel?.deeplink)
            txtName.setName(name)
            txtSerial.text = ResourceUtils.getString(R.string.family_home_detail_serial, id)
            txtOnline.text = ResourceUtils.getString(R.string.family_home_detail_online, totalCount, maxCount)
            // Rank 1–99 shows the exact number and 100 or more shows the generic text; null or ≤ 0
            // makes the row INVISIBLE, which keeps its space. Example: 5 → exact, 250 → generic.
            rank.takeIf { it != null && it!! > 0 }?.let {
                if (it!! < 100) {
                    lytRank.visibility = View.VISIBLE
                    txtRank.text = ResourceUtils.getString(R.string.family_home_detail_rank_exact, rank)
                } else {
                    lytRank.visibility = View.VISIBLE
                    txtRank.text = ResourceUtils.getString(R.string.family_home_detail_rank_more)
                }
            } ?: run {
                lytRank.visibility = View.INVISIBLE
            }
            eleExp.setExperience(paidExpLimit, paidExpValue, freeExpLimit, freeExpValue)
            // Shows the combined totals: free 30/100 plus paid 20/50 passes 50 and 150 to
            // percentage_bold.
            txtExp.text = ResourceUtils.getString(R.string.percentage_bold, freeExpValue + paidExpValue, freeExpLimit + paidExpLimit)
            // Owners, admins and elders get edit rights on the announcement. The bean is posted
            // again on every load, so listeners always get the latest copy; its flag (deleted) is
            // off: the moments tab shows it to members and visitors alike.
            trendAnnouncement = FamilyTrendAnnouncementBean(home.family.isAdmin || home.family.isOwner || home.family.isElder,
                    desc ?: "", presenter.familyId() ?: "", isInFamily)
            // Posted on every load, whether or not the description changed.
            RxBus.getInstance().post(AnnouncementWithFlag(trendAnnouncement!!, false))
        }

        // Stable split: unread new buttons move first and the rest keep their order. Example: [B,
        // A(new, unread), C(new, read)] becomes [A, B, C]. Entries that are null or have a null
        // key are dropped from the stored list.
        if ((home.buttons?.size ?: 0) > 0) {
            val list = mutableListOf<String>()
            val l = mutableListOf<FamilyHomeButton>()
            val la = mutableListOf<FamilyHomeButton>()
            val lb = mutableListOf<FamilyHomeButton>()
            // New buttons that were not clicked yet go first
            home.buttons?.forEach {
                val name = it?.key ?: return@forEach
                if (!it.new.isNullOrEmpty() && !UserPreferences.UserSettings.isNewTipRead(it.key)) {
                    lb.add(it)
                } else {
                    la.add(it)
                }
                list.add(name)
            }
            l.addAll(lb)
            l.addAll(la)
            // The bean's list is replaced, so any later reader of homeBean sees the reordered,
            // filtered buttons.
            home.buttons = l
            // Checked against the keys, not the display order; it gates the create button in
            // onOffsetChanged and in the pager listener.
            isCreateExisted = list.contains(createButtonKey)
            shortcutAdapter.b(home.buttons)
            rccShortCut.visibility = View.VISIBLE
            grpShortcut.visibility = View.VISIBLE
        } else {
            isCreateExisted = false
            rccShortCut.visibility = View.GONE
            grpShortcut.visibility = View.GONE
        }

        home.guide?.let { guide ->
            // The guide comes back 48 hours after it was last closed
            if (System.currentTimeMillis() - UserPreferences.lastCloseFamilyGuideTime > 48 * 60 * 60 * 1000) {
                // The show event fires only when the guide type differs from the one last shown,
                // so reloads with the same guide do not log again.
                if (lytGuid.tag != guide.type) {
                    EventLogger.getInstance().logShow(getCurrentPageName(), "tool_noticebar", getSourceName(), mapOf("index" to guide.type))
                }
                lytGuid.tag = guide.type
                lytGuid.visibility = View.VISIBLE
                tvGuideBtn.text = guide.button
                tvGuideTitle.text = guide.text
                // Closing calls the presenter and records the time, which starts the hidden
                // period. The action button below opens the link but neither hides the bar nor
                // records a time.
                ivGuideClose.setOnClickListener {
                    presenter.onGuideClick(guide)
                    lytGuid.visibility = View.GONE
                    UserPreferences.lastCloseFamilyGuideTime = System.currentTimeMillis()
                }
                tvGuideBtn.setOnClickListener {
                    presenter.onGuideClick(guide)
                    UrlRouter.openUrl(it.context, guide.deeplink)
                    EventLogger.getInstance().logClick(getCurrentPageName(), "tool_noticebar", getSourceName(), mapOf("index" to guide.type))
                }
            } else {
                lytGuid.visibility = View.GONE
            }
        } ?: run {
            lytGuid.visibility = View.GONE
        }

        // Extra header height added to scrollThreshold when the owner's income panel is visible:
        // 68 dp − 24 dp = 44 dp.
        var deductHeight = 0
        // The income panel shows only for owners with deduct data; everyone else gets it GONE.
        home.family?.takeIf { it.isOwner }?.takeIf { home.deduct != null }?.apply {
            lytDeduct.visibility = View.VISIBLE
            txtProfit.text = StringUtils.formatNumber(home.deduct.profit)
            txtIncome.text = StringUtils.formatNumber(home.deduct.income)
            deductHeight = ResourceUtils.dpToPx(68) - ResourceUtils.dpToPx(24)
        } ?: run {
            lytDeduct.visibility = View.GONE
        }

        // Champions show only when the gifter, starer and coster lists are all non-empty, and each
        // uses its list's first entry.
        home.gifters?.takeIf { it.isNotEmpty() }?.takeIf { !home.starers.isNullOrEmpty() }?.takeIf { !home.costers.isNullOrEmpty() }?.apply {
            grpChampion.visibility = View.VISIBLE
            eleGifter.setData(this[0])
            eleStarer.setData(home.starers[0])
            eleCoster.setData(home.costers[0])
        } ?: run {
            grpChampion.visibility = View.GONE
        }

        // No rooms: owners and elders get one placeholder with id "-1", and everyone else has the
        // section hidden. One room uses the single layout; two or more use the normal layout.
        if (home.rooms.isNullOrEmpty() && (home.family?.isOwner == true || home.family?.isElder == true)) {
            grpRooms.visibility = View.VISIBLE
            roomsAdapter.b(listOf(EmptyRoomAdapter.EmptyRoomModel("-1", "imy://parties/create")))
        } else if (home.rooms.isNullOrEmpty()) {
            grpRooms.visibility = View.GONE
        } else {
            home.rooms.apply {
                if (size == 1) {
                    grpRooms.visibility = View.VISIBLE
                    roomsAdapter.b(map { SingleRoomAdapter.SingleRoomModel(it) })
                } else {
                    grpRooms.visibility = View.VISIBLE
                    roomsAdapter.b(map { NormalRoomAdapter.NormalRoomModel(it) })
                }
            }
        }

        updateJoinButton()
        // The task section is told the family's current state after each load, the same as after
        // an apply result.
        missionFragment?.updateFamilyVisibility(homeBean?.family)
        // The jump runs 600 ms later on the main thread. An index above tabCount − 1 falls back to
        // 0, e.g. tabCount 3 with subPage 5 selects index 0. A selected index other than 0 also
        // hides the create button and the sort menu.
        if (isSrcollToMenu != null) {
            ThreadUtils.postDelayed({
                if (isSrcollToMenu == "true") {
                    lytHeader.setExpanded(false)
                    subPage?.let {
                        if (it > tabCount - 1) {
                            vpgPager.currentItem = firstTab
                        } else {
                            vpgPager.currentItem = it
                        }
                        if (vpgPager.currentItem != firstTab) {
                            newStatus.visibility = View.GONE
                            momentSortMenu.visibility=View.GONE
                        }
                    }
                    isSrcollToMenu = "false"
                }
            }, 600)
        }
        // Header distance past which the create button may appear. It uses the shortcut row's
        // height from the last layout pass, which can be 0 before the row has been laid out.
        // Example at density 3: 348 + 132 + (240 + 72) = 792 px.
        scrollThreshold = ResourceUtils.dpToPx(116) + deductHeight + (rccShortCut.height + ResourceUtils.dpToPx(24))
    }

    /**
     * Pager indexes used by the post and second-tab events. tabCount is set when the tabs are
     * built and caps subPage.
     */
    private var firstTab = 0
    private var secondTab = 2
    private var tabCount = 0
    /**
     * True until the first onResume ends; onResume uses it to skip its reload once.
     */
    private var firstResume = true

    /**
     * Maps each tab key to its fragment in tabList order and skips unknown keys, so i always
     * equals titles.size. Example: [Moment, Unknown, Album] gives two tabs, Moment at 0 and Album
     * at 1.
     */
    private fun setupTabs(home: FamilyHomeBean) {
        // Tabs are built only once per view, so later reloads never change them. A
        // response without tabList leaves tabsInited false, so a later response can still build
        // the tabs.
        if (tabsInited) {
            return
        }
        // A null tabList returns before tabsInited is set, so a later response can still build the
        // tabs.
        val familyTabs = home.tabList ?: return
        tabsInited = true
        var i = 0
        val titles = mutableListOf<String>()
        val fragments = arrayListOf<Fragment>()
        familyTabs.forEach { tab->
            when (tab.key) {
                "Moment" -> {
                    i += 1
                    fragments.add(FamilyRouter.getMomentFragment(presenter.familyId(), homeBean?.family?.isInFamily))
                    titles.add(tab.name)
                }
                "Ranking" -> {
                    i += 1
                    fragments.add(FamilyHomeRankFragment.newInstance(presenter.familyId()))
                    titles.add(tab.name)
                }
                "Sing" -> {
                    i += 1
                    fragments.add(FamilyRouter.getSingFragment(presenter.familyId(), homeBean?.family?.isInFamily))
                    titles.add(tab.name)
                }
                "Album" -> {
                    i += 1
                    fragments.add(FamilyAlbumPreviewFragment.newInstance(presenter.familyId()))
                    titles.add(tab.name)
                }
                "Cover" -> {
                    i += 1
                    fragments.add(FamilyRouter.getCoverFragment(presenter.familyId(), homeBean?.family?.isInFamily))
                    titles.add(tab.name)
                }
            }
        }
        val tabs = titles.toTypedArray()
        tabCount = i
        // Titles and fragments are handed over together; their indexes match because each branch
        // adds one of each.
        vtbPager.setViewPager(vpgPager, tabs, activity, fragments)
        // The sort menu shows for members only, and only when the response sets showButton.
        if (homeBean?.family?.isInFamily == true) {
            momentSortMenu.visibility = if (homeBean?.showButton == true) View.VISIBLE else View.GONE
        } else {
            momentSortMenu.visibility = View.GONE
        }
        // Added once per built pager, because setupTabs returns early on every later load.
        vpgPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (position == firstTab) {
                    // Returning to index 0 applies the same create-button rule as onOffsetChanged,
                    // using the stored offset.
                    newStatus.visibility = if (abs(appBarOffset) >= scrollThreshold && isCreateExisted) View.VISIBLE else View.GONE
                    if (homeBean?.family?.isInFamily == true && homeBean?.showButton == true) {
                        momentSortMenu.visibility = View.VISIBLE
                    }
                } else {
                    newStatus.visibility = View.GONE
                    momentSortMenu.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so closing it through its button, which finishes the
     * activity, is the only way out.
     */
    override fun showErrorAndFinish(message: String) {
        val dialog = DialogUtils.createAlertDialog(context, null, message, ResourceUtils.getString(R.string.trend_rising_got_it), DialogInterface.OnClickListener { dialog, which ->
            activity?.finish()
        })
        if (dialog != null) {
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * Ends the spinner started by the pull gesture.
     */
    override fun stopRefreshing() {
        lytRefresh.isRefreshing = false
    }

    /**
     * Stores the result so that updateJoinButton shows the applied state, then updates the task
     * section.
     */
    override fun onApplyResult(applied: Boolean) {
        applyStatus = applied
        updateJoinButton()
        missionFragment?.updateFamilyVisibility(homeBean?.family)
    }

    /**
     * Shown only while the context is active, and the preference is cleared only when it was
     * shown, so a skipped guide can show later.
     */
    override fun showPrivilegeGuide(privilege: FamilyPrivilegeBean) {
        val fragment = FamilyPrivilegeGuideFragment.newInstance(privilege, homeBean)
        if (context.isContextActive()) {
            fragment.showAllowingStateLoss(childFragmentManager, fragment.tag)
            UserPreferences.shouldShowFamilyPrivilege = false
            EventLogger.getInstance().logShow(getCurrentPageName(), "privilege", getSourceName(), mapOf<String, Any>())
        }
    }

    override fun finishPage() {
        activity?.finish()
    }

    private var isCreateExisted = false
    private val createButtonKey = "Create"
    /**
     * The footer is for visitors only: any owner, elder, admin or member flag hides it, as does a
     * missing bean. A pending application disables the button with the applied text. A family
     * whose totalCount equals maxCount, e.g. 50 of 50, disables it with the full text; otherwise
     * Join is enabled.
     */
    private fun updateJoinButton() {
        homeBean?.family?.takeUnless { it.isOwner || it.isElder || it.isAdmin || it.isMember }?.run {
            if (isApplying || applyStatus == true) {
                lytFooter.visibility = View.VISIBLE
                btnJoin.isEnabled = false
                btnJoin.setText(R.string.family_home_operate_applied)
            } else {
                lytFooter.visibility = View.VISIBLE
                if (totalCount == maxCount) {
                    btnJoin.isEnabled = false
                    btnJoin.setText(R.string.family_home_operate_full)
                } else {
                    btnJoin.isEnabled = true
                    btnJoin.setText(R.string.join)
                }
            }
        } ?: run {
            lytFooter.visibility = View.GONE
        }
        // Bottom padding of 60 dp keeps the pager's content above the visible footer.
        vpgPager.setPaddingRelative(0, 0, 0, if (lytFooter.visibility == View.VISIBLE) ResourceUtils.dpToPx(60) else 0)
    }

    private fun openFamilyLink() {
        // Every opener returns early when the fragment is detached from its context.
        val context = context ?: return
        val dl = DeepLinks.getFamilyShareUrl(presenter.familyId())
        UrlRouter.openUrl(context, dl)
    }

    private fun openLevelLink() {
        val context = context ?: return
        UrlRouter.openUrl(context, homeBean?.family?.levelLink)
    }

    private fun openDeductLink() {
        // The click is logged before the context check, so it is recorded even when no page opens.
        EventLogger.getInstance().logClick(getCurrentPageName(), "family_income", getSourceName(), mapOf(*familyIdParams()))
        val context = context ?: return
        UrlRouter.openUrl(context, homeBean?.deduct?.deductLink)
    }

    private fun openRankPage() {
        val context = context ?: return
        UrlRouter.openUrl(context, DeepLinks.getRankingUrl())
    }

    private fun applyForFamily() {
        EventLogger.getInstance().logClick(getCurrentPageName(), "apply_button", getSourceName(), mapOf(*familyIdParams()))
        presenter.applyForFamily()
    }

    /**
     * Index 0 opens the family share link and index 1 shares the family; any other index does
     * nothing.
     */
    private fun showMoreActionsDialog() {
        val actions = ResourceUtils.getStringArray(R.array.family_home_more_actions)
        val dialog = DialogUtils.createListDialog(context, null, actions, DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                0 -> openFamilyLink()
                1 -> FamilyRouter.shareFamily(homeBean?.family)
            }
        }, null)
        if (context.isContextActive()) {
            dialog?.show()
        }
    }

    /**
     * Returned as an array so callers can spread it into mapOf together with their own pairs.
     */
    private fun familyIdParams(): Array<Pair<String, Any?>> = arrayOf("family_id" to presenter.familyId())

    override fun onStart() {
        super.onStart()
        // The pendant list runs only between onStart and onStop.
        familyPendantView.start()
    }

    override fun onStop() {
        super.onStop()
        familyPendantView.stop()
    }

    /**
     * Marks the scroll request as used so a recreated view does not jump again, and clears
     * tabsInited so the new view builds its tabs.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        familyPendantView.destroy()
        isSrcollToMenu = "false"
        tabsInited = false
    }

    /**
     * Only logs the shortcut's key with the family id.
     */
    override fun onHomeButtonClick(model: FamilyHomeButton) {
        EventLogger.getInstance().logClick(getCurrentPageName(), "shortcut", getSourceName(), mapOf("name" to model.key, *familyIdParams()))
    }

    /**
     * 0 until the first showHomeData; isCreateExisted is false before then too, so the create
     * button stays hidden.
     */
    private var scrollThreshold = 0

    /**
     * Shown through showAllowingStateLoss on the child fragment manager.
     */
    override fun showTitleGuide(guideTitleBean: FamilyTitleGuideBean) {
        val fragment = TitleGuideDialogFragment.newInstance(guideTitleBean)
        fragment.showAllowingStateLoss(childFragmentManager, fragment.tag)

    }
}
