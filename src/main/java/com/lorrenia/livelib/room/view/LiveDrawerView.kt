/*
 * Hosts the live room's drawer entry icon and connect button, and turns taps and incoming room
 * messages into calls on the LiveRoomPresenter delegate. The constructor inflates a
 * subclass-supplied layout, sets the connect button's visibility from the current live model, and
 * subscribes to LiveMarkerEvent to show or hide the drawer icon's dot. handleMessage has to be fed
 * room messages by its owner; it keeps connectCount and connectedUids in step and refreshes the
 * connect badge. Drawer item clicks are mapped by item type to delegate messages, local toggles or
 * URL navigation. reset() releases the subscription, the drawer dialog, the effect panel and the
 * delegate.
 */
package com.lorrenia.livelib.room.view

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.lorrenia.common.view.LiveBadgeIconTextView
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.live.module.audioeffect.CallEvent
import com.lorrenia.live.module.audioeffect.LiveCallManager
import com.lorrenia.livelib.LiveNavigator
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveDrawerItemBean
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.event.LiveMarkerEvent
import com.lorrenia.livelib.room.adapter.DrawerAdapter
import com.lorrenia.livelib.room.delegate.LiveRoomPresenter
import com.lorrenia.livelib.room.dialog.LiveDrawerDialog
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.sdk.LiveCallModel
import com.lorrenia.livelib.room.sdk.StreamTypeHelper
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.effects.RoomSongManager
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Abstract only for getLayoutId(). The inflated layout must contain views with the ids
 * live_drawer_enter and img_connect, because the constructor binds both and gives them click
 * listeners.
 */
abstract class LiveDrawerView : LinearLayout, View.OnClickListener {
    private val drawerIcon by bindView<LiveBadgeIconTextView>(R.id.live_drawer_enter)
    private val btnConnect by bindView<LiveBadgeIconTextView>(R.id.img_connect)
    private var drawerDialog: LiveDrawerDialog? = null
    /**
     * Local toggle state that starts false and flips on each click of the mirroring item. It is
     * never read back from the camera, so the first click sends 1.
     */
    private var mirrorEnabled = false
    /**
     * Created lazily by addDisposable and set to null after disposal, so a later addDisposable
     * starts a fresh composite.
     */
    private var disposables: CompositeDisposable? = null
    private var callManager: LiveCallManager? = null
    /**
     * Uids are added by message 45, removed by message 46, and cleared on a connect click and on
     * reset. When the set empties, the badge is forced to 0.
     */
    private val connectedUids = HashSet<Long>()
    /**
     * Counter shown on the connect badge. Every decrement path floors it at zero.
     */
    private var connectCount: Int = 0
    var delegate: LiveRoomPresenter? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, delegate: LiveRoomPresenter?) : super(context, attrs, defStyleAttr) {
        this.delegate = delegate
        val view = LayoutInflater.from(getContext())
        view.inflate(getLayoutId(), this, true)
        updateConnectButton()
        drawerIcon.setOnClickListener(this)
        btnConnect.setOnClickListener(this)
        drawerIcon.setNum(-1)
        // The subscription is kept in disposables so that reset() cancels it. Each LiveMarkerEvent
        // re-reads hasNewItems() on the main thread instead of trusting the event's contents.
        addDisposable(
                RxBus.getDefault().toObservable(LiveMarkerEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                            if (LiveDrawerDialog.hasNewItems()) {
                                drawerIcon.showDot()
                            } else {
                                drawerIcon.hideDot()
                            }
                        }
        )
    }

    /**
     * Dispatches on msg.what, and any code not listed falls to the empty else and is ignored.
     * Codes 71, 77 and 79 only re-evaluate the connect button's visibility from the current live
     * model.
     */
    fun handleMessage(msg: Message) {
        when {
            msg.what == 7002 || msg.what ==  7 -> dismissDrawer()
            msg.what == 71 -> updateConnectButton()
            msg.what == 77 -> updateConnectButton()
            msg.what == 79 -> updateConnectButton()
            // Nothing happens unless obj is a LiveCallModel. The count rises on every such message
            // even when the uid is already in the set. For example, uid 12 arriving twice gives
            // set {12}, count 2 and badge 2.
            msg.what == 45 -> if (msg.obj is LiveCallModel) {
                val callModel = msg.obj as LiveCallModel
                connectedUids.add(callModel.fromUid.toLong())
                connectCount++
                try {
                    setConnectNumber(connectCount)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
            // When obj is non-null it must be a String holding a decimal uid. The badge is only
            // rewritten here when the set becomes empty. For example, set {12, 34} with count 2,
            // then "12", gives set {34} and count 1, while the badge still shows 2.
            msg.what == 46 -> {
                if (msg.obj != null) {
                    connectedUids.remove((msg.obj as String).toLong())
                }
                if (connectCount > 0) connectCount--
                else connectCount = 0
                if (connectedUids.isEmpty()) {
                    setConnectNumber(0)
                    connectCount = 0
                }
            }
            // A negative arg1 means decrement by one, floored at zero. Any other value replaces
            // the count outright. Only the counter changes here, so the new value appears on the
            // badge at the next message 45.
            msg.what == 73 -> try {
                if (msg.arg1 < 0) {
                    if (connectCount > 0) connectCount--
                    else connectCount = 0
                } else {
                    connectCount = msg.arg1
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                if (connectCount > 0) connectCount--
                else connectCount = 0
            }
            // Hides the button only for the publisher. It stays hidden until a later
            // updateConnectButton call sets its visibility again.
            msg.what == 76 -> {
                if (LiveManager.isPublisher()) setConnectBtnVisible(View.GONE)
            }
            else -> {
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.live_drawer_enter -> {
                //打开抽屉菜单
                showDrawerMenu()
            }
            R.id.img_connect -> {
                // requireLogin emits a Boolean, and only true proceeds. connectCount is not reset
                // here. For example, with count 3 a click shows 0, and the next message 45 shows
                // 4.
                LoginStatusHelper(context).requireLogin(true, null).subscribe {
                    if (it) {
                        reportConnectEvent()
                        delegate?.sendLiveMessage(5004)
                        connectedUids.clear()
                        setConnectNumber(0)
                    }
                }
            }
        }
    }

    private fun setConnectNumber(count: Int) {
        btnConnect.setNum(count)
    }

    private fun setConnectBtnVisible(visibility: Int) {
        btnConnect.visibility = visibility
    }

    /**
     * Prefers rtc_type over stream_type whenever rtc_type is non-empty, and passes a null stream
     * type as an empty string. When there is no live model, the visibility is left unchanged.
     */
    fun updateConnectButton() {
        LiveManager.getLiveModel()?.let {
            val streamType = if (TextUtils.isEmpty(it.rtc_type)) it.stream_type else it.rtc_type
            val supportCall = isConnectAllowed(streamType ?: "", it.call_limit)
            btnConnect.visibility = if (supportCall) View.VISIBLE else View.GONE
        }
    }

    /**
     * Rules are checked in order and the first match wins. For example, call_limit 2, API 28, a
     * viewer, a supported "zego" stream and a limited device give false through the fifth rule.
     * Only a call_limit of exactly 2 can return true.
     */
    private fun isConnectAllowed(streamType: String , call_limit: Int): Boolean {
        return when {
            call_limit != 2 -> false
            Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 -> false//不支持版本小于18
            LiveManager.isPublisher() && LivePkManager.instance.isPkInProgress() -> false
            !StreamTypeHelper.containsStreamType(streamType) -> false//不支持当前流类型
            (streamType.compareTo("3T") == 0 || streamType.compareTo("zego") == 0 || streamType.compareTo("zego_hybrid") == 0) //3t和智高
                    && ScreenUtils2.isLimitedDevice()
            -> false
            else -> true
        }
    }

    abstract fun getLayoutId(): Int

    /**
     * Falls back to 0 when no broadcaster id is available.
     */
    private val creatorUid: Long
        get() = LiveManager.getBroadcasterId()?.toLong() ?: 0

    /**
     * Logs only when the delegate has a live model. live_id falls back to 0 when there is no
     * delegate.
     */
    private fun reportConnectEvent() {
        delegate?.getLiveModel()?.let {
            val data = HashMap<String, Any>()
            data.put("network", NetworkUtil.getNetworkType(App.INSTANCE))
            data.put("live_id", getLiveId())
            data.put("broadcaster_id", creatorUid)
            data.put("user_id", UserManager.getUserId()!!)
            EventLogger.getInstance().logEvent("live_room", "connect", null, data)
        }
    }

    /**
     * Disposing first stops marker events from touching the views. Nulling the delegate keeps
     * later handlers from messaging the old presenter. The call manager is dismissed, released and
     * dropped, so the next showCallPanel builds a new one.
     */
    fun reset() {
        clearDisposables()
        connectedUids.clear()
        dismissDrawer()
        delegate = null
        connectCount = 0
        callManager?.let {
            it.dismiss()
            it.release()
            callManager = null
        }
    }

    private fun getLiveId(): Long = delegate?.getLiveId() ?: 0

    /**
     * Returns silently unless the context is a live Activity. A new dialog is built on every open,
     * replacing the previous reference.
     */
    private fun showDrawerMenu() {
        if (ActivityHelper.isContextDestroyed(context) || context !is Activity) {
            return
        }
        val activity = context as Activity
        drawerDialog = LiveDrawerDialog(activity)
        drawerDialog?.setDrawerAdapter(object : DrawerAdapter.OnDrawerItemClickListener {
            override fun onItemClick(bean: LiveDrawerItemBean?) {
                // A limited item only shows its tip, and the dialog stays open.
                bean ?: return
                if (bean.limit == 1) {//当前权限限制，点击提示toast
                    showToast(bean.limitTip)
                    return
                }
                // Every item closes the drawer afterwards except lyric, which stays open and calls
                // resetPager to redraw the toggled entry.
                var dismiss = true
                when (bean.type) {
                    "beauty_magic" -> //直接打开美颜选择的对话框
                        delegate?.sendLiveMessage(3009)
                    "filter" -> //滤镜变颜
                        delegate?.sendLiveMessage(3011)
                    "effects" -> //特效打开
                        delegate?.sendLiveMessage(5007)
                    "sounds" -> //打开声卡效果选择
                        showCallPanel()
                    "mask" ->
                        delegate?.sendLiveMessage(3016)
                    "lyric" -> {//切换歌词显示
                        dismiss = false
                        LiveConfigHolder.setLyricEnabled(!LiveConfigHolder.isLyricEnabled())
                        drawerDialog?.resetPager()
                        delegate?.sendLiveMessage(5009)
                    }
                    "mirroring" -> {//镜像切换
                        mirrorEnabled = !mirrorEnabled
                        delegate?.sendLiveMessage(3008, if (mirrorEnabled) 1 else 0)
                    }
                    "flip_camera" -> {//翻转相机
                        delegate?.sendLiveMessage(3006)
                    }
                    "share" -> {//打开分享
                        delegate?.let {
                            it.sendLiveMessage(5002)
                            it.getLiveModel()?.let { model ->
                                val params = LinkedHashMap<String, Any?>()
                                params["song_id"] = RoomSongManager.getPlayingSong()?.id ?: 0
                                params["follow_state"] = if (model.isFollow) "followed" else "unfollow"
                                LiveManager.getLogBypass()?.fillMap(params)
                                it.trackEvent("live_room", "share", params)
                            }
                        }
                    }
                    "noble" -> {//跳转特权页面
                        // Substitutes the live id for XXXXXX and "1" for YYYYYY. For example,
                        // "a?id=XXXXXX&f=YYYYYY" with live id 88 becomes "a?id=88&f=1".
                        val url = bean.linkUrl.replace("XXXXXX", getLiveId().toString()).replace("YYYYYY", "1")
                        UrlRouter.openUrlForResult(activity, url)
                    }
                    "shop" -> {//跳转商店页面
                        val url = bean.linkUrl.replace("XXXXXX", getLiveId().toString()).replace("YYYYYY", "1")
                        UrlRouter.openUrlForResult(activity, url)
                    }
                    "h5" -> {//打开外链
                        // Fills the brace placeholders. showStyle 0 opens the URL through the
                        // router, 1 hands it to the delegate as message 82, and any other value
                        // opens nothing but still closes the drawer.
                        val url = bean.linkUrl.replace("{live_id}", getLiveId().toString()).replace("{user_id}", UserManager.getUserId()!!).replace("{broadcaster_uid}", LiveManager.getBroadcasterId()!!)
                        when (bean.showStyle) {
                            0 -> {
                                UrlRouter.openUrlForResult(activity, url)
                            }
                            1 -> {
                                delegate?.sendLiveMessage(82, url)
                            }
                        }
                    }
                    "admin_list" -> {//打开管理员列表页面
                        delegate?.getLiveModel()?.let {
                            LiveNavigator.openAdminList(context, it, it.roomId)
                        }
                    }
                    else -> {
                    }
                }
                if (dismiss) {
                    dismissDrawer()
                }
            }
        })
        drawerDialog?.show()
    }

    /**
     * 打开声卡设置界面
     */
    private fun showCallPanel() {
        // Reuses one LiveCallManager across opens. The listener is set again on each open so that
        // selections are forwarded as message 5006 to the current delegate.
        if (ActivityHelper.isContextDestroyed(context) || context !is Activity) {
            return
        }
        val activity = context as Activity
        if (callManager == null) {
            callManager = LiveCallManager(activity)
        }
        callManager?.let {
            it.setListener(object : LiveCallManager.CallManagerListener {
                override fun onEffectSelected(callEvent: CallEvent?) {
                    delegate?.sendLiveMessage(5006, callEvent)
                }
            })
            it.show(10)
        }
    }

    /**
     * The reference is cleared only when the dialog is showing. An already-closed dialog keeps its
     * reference until the next showDrawerMenu replaces it.
     */
    private fun dismissDrawer() {
        drawerDialog?.let {
            if (it.isShowing()) {
                it.dismiss()
                drawerDialog = null
            }
        }
    }

    /**
     * Public so that owners or subclasses can tie their own subscriptions to reset().
     */
    fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables!!.add(disposable)
    }

    /**
     * Disposing and nulling together let addDisposable create a usable composite afterwards.
     */
    private fun clearDisposables() {
        disposables?.let {
            if (!it.isDisposed) {
                it.dispose()
                disposables = null
            }
        }
    }
}
