/*
 * Shows a family's moment feed as a tab. A presenter built from the in-family flag loads the list,
 * and each loaded page gets a post-count header and, when one exists, a family announcement row in
 * front of it. RxBus subscriptions set up in init and onCreate keep the shown list in step with
 * announcement changes, tweet deletions, pin results, pin changes and sort changes. The
 * announcement is held in a field, so an event that arrives before the first page has loaded only
 * stores it, and appendItems inserts it later. Pinning runs from a TrendPinResult event to
 * FamilyTopSetDialog, whose callback forwards to the presenter's pinTweet.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean
import com.lorrenia.quasato.familyinterface.data.AnnouncementWithFlag
import com.lorrenia.quasato.general.event.MomentSortChangedEvent
import com.lorrenia.quasato.trend.adapter2.TrendBaseListPresenter
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.adapter3.TrendTweetPublishBarBinder
import com.lorrenia.quasato.trend.bean.MomentsHeaderCountViewModel
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetPublishBarViewModel
import com.lorrenia.quasato.trend.familycover.FamilyMomentFragment as FamilyMomentFragmentPresenter
import com.lorrenia.quasato.trend.pin.PinChangedEvent
import com.lorrenia.quasato.trend.pin.PinMarker
import com.lorrenia.quasato.trend.pin.TrendPinResult
import com.lorrenia.quasato.trend.tabchannel.DiyCategory
import com.lorrenia.quasato.trend.topset.FamilyTopSetDialog
import com.lorrenia.quasato.tweet.action.TweetDeletedEvent
import com.lorrenia.quasato.view.presenter.BindingAdapter
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilyMomentFragment : TrendTabBaseFragment(), FamilyTopSetDialog.OnTopSetListener {
    companion object {
        /** 是否加入家族参数 **/
        private var _inFamilyArgKey: String = "is_in_family"

        /** 是否加入家族参数的键 **/
        fun getInFamilyArgKey(): String {
            return _inFamilyArgKey
        }

        /**
         * 创建实例
         */
        fun newInstance(diyCategory: String?, isInFamily: Boolean?): FamilyMomentFragment {
            val fragment = FamilyMomentFragment()
            val category = DiyCategory()
            category.key = diyCategory
            val arg = Bundle()
            arg.putParcelable("trend_tabs", category)
            isInFamily?.let {
                arg.putBoolean(getInFamilyArgKey(), it)
            }
            fragment.arguments = arg
            return fragment
        }
    }

    /** 头部对象 **/
    private val headerModel: MomentsHeaderCountViewModel by lazy { MomentsHeaderCountViewModel(0) }

    /** 加入家族 **/
    private var isInFamily: Boolean = false

    /** 公告 **/
    private var announcementBean: FamilyTrendAnnouncementBean? = null

    /**
     * Subscribed at construction, before onCreate, so announcement events are received as soon as
     * the fragment exists.
     */
    init {
        //公告栏
        addDisposable(RxBus.getInstance().toObservable(AnnouncementWithFlag::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An enabled flag clears the stored announcement and drops the first row only
                    // if that row is an announcement, so a header or tweet at index 0 is never
                    // removed.
                    if (it.enabled) { //删除处理
                        setAnnouncementBean(null)
                        if (!adapter.items.isNullOrEmpty() && adapter.items[0] is FamilyTrendAnnouncementBean) {
                            //删除公告
                            adapter.items.removeAt(0)
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        // Only an announcement whose id equals this tab's category key is taken;
                        // events for other families are ignored.
                        val key = getArguments()?.getParcelable<DiyCategory>("trend_tabs")?.key
                        if (it.bean.id == key) { //插入显示
                            setAnnouncementBean(it.bean)
                            // Before the first page arrives the bean is only stored, and
                            // appendItems inserts it when the data comes in.
                            if (isDataLoaded()) {
                                val list = adapter.items
                                insertAnnouncement(list)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                })
    }

    /**
     * 设置数据
     */
    fun setAnnouncementBean(bean: FamilyTrendAnnouncementBean?) {
        this.announcementBean = bean
    }

    private var dataLoaded = false

    /**
     * 是否加载完首页
     */
    fun isDataLoaded(): Boolean {
        return dataLoaded
    }

    /**
     * 创建
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter passes isInFamily on, so the flag is set here before control goes to the
        // base onCreate.
        isInFamily = getArguments()?.getBoolean(_inFamilyArgKey) ?: false
        super.onCreate(savedInstanceState)

        // 推文被删除
        addDisposable(RxBus.getInstance().toObservable(TweetDeletedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    (presenter as TrendBaseListPresenter).postNum = (presenter as TrendBaseListPresenter).postNum?.minus(1)
                    // Every deletion event lowers both counts by one, whichever tweet it names; a
                    // null postNum stays null because minus is applied through a safe call.
                    headerModel.totalCount = headerModel.totalCount - 1
                    notifyDataChanged()
                })
        addDisposable(RxBus.getInstance().toObservable(TrendPinResult::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only results tagged with this tab's name open the dialog; the label is used
                    // as the tweet id, and a null flag counts as false.
                    if (it.extra == getTabName()) {
                        showMomentDialog(it.label, it.flag == true)
                    }
                })
        addDisposable(RxBus.getInstance().toObservable(MomentSortChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.setRefreshEnabled(true)
                })

        // Sticky, so the most recent PinChangedEvent is delivered even if it was posted before
        // this subscription existed.
        addDisposable(RxBus.getInstance().toObservableSticky(PinChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.source == getTabName()) {
                        // 过快的话，列表数据未初始化完成
                        if (!adapter.items.isNullOrEmpty()) {
                            // With an empty list there is nothing to match yet, so the update is
                            // retried once after 1000 ms; if the list is still empty then,
                            // updateTopTweet finds nothing and does nothing.
                            updateTopTweet(it.targetId, it.pinned)
                        } else {
                            ThreadUtils.postDelayed(Runnable {
                                updateTopTweet(it.targetId, it.pinned)
                            }, 1000)
                        }
                    }
                })
    }

    /**
     * Keeps at most one announcement row at index 0 by replacing any announcement already there
     * before adding the new one.
     */
    private fun insertAnnouncement(list: MutableList<Any>) {
        val data = announcementBean
        data?.run {
            // An admin always gets the row, even with an empty announcement, while other members
            // see it only when there is text.
            if (isAdmin || !(announcement.isNullOrEmpty())) {
                //公告
                if (list.isNotEmpty() && list[0] is FamilyTrendAnnouncementBean) {
                    list.removeAt(0)
                }
                list.add(0, data)
            }
        }
    }

    /**
     * 是否可见
     *
     * @param visible 是否可见
     */
    override fun onVisibleChanged(visible: Boolean) {
        super.onVisibleChanged(visible)
        if (visible) EventLogger.getInstance().logPageView(getTabName(), null, null, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 创建View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_moment, container, false)
    }

    /**
     * 添加项
     *
     * @param items 项目
     * @param refresh 刷新
     */
    override fun appendItems(items: List<Any>, refresh: Boolean) {
        // The header is added only for a non-empty page with a positive count. For example,
        // postNum 5 with three tweets gives header(5) followed by the three tweets.
        val num = (presenter as TrendBaseListPresenter).postNum ?: 0
        if (items.isNotEmpty() && num > 0) {
            headerModel.totalCount = num
            (items as ArrayList<Any>).add(0, headerModel)
        }
        dataLoaded = true

        // Runs after the header insert, so the announcement lands at index 0 ahead of the header:
        // announcement, header(5), tweets.
        insertAnnouncement(items as ArrayList<Any>)

        // Posted before the base class receives the items.
        RxBus.getInstance().post(PinMarker())

        super.appendItems(items, refresh)
    }


    /**
     * Sets error.
     *
     * @param message the message
     * @param title the title
     * @param clearRefreshStatus the clear refresh status
     */
    override fun showError(message: String, title: String?, clearRefreshStatus: Boolean?) {
        // Only ends the refresh state; the message and title are not shown.
        stopRefresh()
    }

    override fun createPresenter(): TrendContract.TrendListPresenter {
        return FamilyMomentFragmentPresenter(isInFamily)
    }

    /**
     * 创建Adapter
     */
    override fun onStopCapture(): BindingAdapter {
        //做Adapter注册
        val adapter = familyRowsAdapter()

        // Builds the list adapter and registers the family status component and the publish bar
        // binder, whose callbacks call the presenter with the draft id.
        adapter.register(FamilyService.getFamilyStatus() as LegoComponent<*, *>)

        // The publish bar of the user's post: send again (the draft's id) or drop it.
        adapter.register(TrendTweetPublishBarBinder(object : TrendTweetPublishBarBinder.PublishBarListener {
            override fun onPublish(model: TrendTweetPublishBarViewModel) {
                presenter.updateLikeCount(model.draftId, 0)
            }

            override fun onCancel(model: TrendTweetPublishBarViewModel) {
                presenter.updateFollowState(model.draftId, 0)
            }
        }))
        return adapter
    }

    /**
     * Callback from FamilyTopSetDialog, opened in showMomentDialog with this fragment as the
     * listener.
     */
    override fun onTopSetChanged(tweetId: String?, state: Boolean, pinType: Int) {
        (presenter as FamilyMomentFragmentPresenter).pinTweet(tweetId, state, pinType)
    }

    /**
     * Used to filter pin events, as the dialog tag and as the page name logged on visibility.
     */
    override fun getTabName(): String {
        return "family_main_moment"
    }

    /**
     * Changes only the first matching tweet row, then passes that row to showContent; nothing
     * happens when no row matches.
     */
    fun updateTopTweet(tweetId: String?, isTop: Boolean) {
        adapter.items
                .firstOrNull {
                    it is TrendBaseTweetViewModel && it.tweetBean?.tweetId == tweetId
                }
                ?.let {
                    (it as TrendBaseTweetViewModel).isTop = isTop
                    showContent(it)
                }
    }

    private fun showMomentDialog(tweetId: String?, flag: Boolean) {
        // The dialog opens only while the tab is visible to the user, and it uses a
        // state-loss-tolerant show so it still appears if state has already been saved.
        if (userVisibleHint) {
            FamilyTopSetDialog(tweetId, flag, this, 0)
                    .showAllowingStateLoss(childFragmentManager, getTabName())
        }
    }

    fun getTrackingSource(): String = "family_main_moment"

    override fun isHeaderHidden(): Boolean = false
}
