/*
 * Base class for the party room's fragments: it reads the room from the shared data source in
 * RoomManager and registers with the host activity's message handler so that fragments can
 * exchange Messages. When the room is missing, the room getters schedule exitRoom on the UI
 * thread, and getRoomBean also reports the error and returns a placeholder with id 0. onAttach and
 * onViewCreated register the fragment as a listener, onDestroyView removes it, and onDestroy
 * disposes subscriptions and clears the host reference. The static route trail is shared by every
 * instance and only ever grows.
 */
package com.lorrenia.ktvlib.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.quasato.api.ErrorReporter
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.ktvlib.KtvBaseActivity
import com.lorrenia.ktvlib.LobbyActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.helper.PartyStatusUtils
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.settings.RoomLogState
import com.lorrenia.quasato.general.event.KtvStayCheckEvent
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.online.party.FragmentUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

open class PartyFragment2 : BaseFragment3(), LogSource, UserInfoAdvanceFragment.UserCardCallback {

    companion object {
        /** The log tag of the room's fragments. */
        const val TAG = "party_room"

        // Lifecycle trail of the party fragments, reported when the room data is missing.
        private var mRoutePath = StringBuilder()
    }

    /**
     * Taken once when the fragment is built; the room, extras and relation are read from it on
     * each call, so they follow later changes in RoomManager.
     */
    val roomDataSource = RoomManager.getRoomData()

    /**
     * If the room is null, each call schedules exitRoom, reports the call stack with the route
     * trail, and returns a new bean whose id is 0, which isNoRoom checks for.
     */
    protected fun getRoomBean(): RoomBean {
        return roomDataSource.room ?: run {
            activity?.runOnUiThread { exitRoom() }
            val callStack = PartyStatusUtils.getCallStack()
            ErrorReporter.getInstance().reportErrorDetail("103006008", callStack, hashMapOf("RoutePath" to mRoutePath.toString()))
            RoomBean().apply {
                id = 0L
            }
        }
    }

    /**
     * Unlike getRoomBean, a missing extra only schedules exitRoom and returns null, with no error
     * report.
     */
    protected fun getRoomExtraBean(): RoomExtraBean? {
        return roomDataSource.roomExtra ?: run {
            activity?.runOnUiThread { exitRoom() }
            return null
        }
    }

    protected fun getRoomSettings(): RoomLogState? {
        return roomDataSource.logExtras
    }

    private var callback: ViewCallback? = null

    interface ViewCallback {
        fun onViewCreated(view: View, savedInstanceState: Bundle?)
        fun onResumed()
    }

    fun setCallback(value: ViewCallback?) {
        callback = value
    }

    @JvmField
    var hostRef: WeakReference<KtvBaseActivity<*, *>>? = null
    var advanceListener: UserInfoAdvanceFragment.UserCardCallback? = null
        private set

    @JvmField
    protected val disposables = CompositeDisposable()

    /** Whether the page may join the room again when its connection is lost; off after a fatal error. */
    @JvmField
    var reconnectEnabled = true

    /** The page's subscription to the room's connection, ended when the room fails for good. */
    var socketDisposable: Disposable? = null

    private var loadingDialog: ProgressDialog? = null
    var countdownDisposable: Disposable? = null
        private set

    /**
     * Null unless the host activity is itself a LogSource.
     */
    override fun getPageName(): String? = (activity as? LogSource)?.getPageName()

    /**
     * Runs only when purseMissionRegister is 1 and purseMissionKtv is 0; 30 seconds later it posts
     * a sticky KtvStayCheckEvent once. Because the subscription joins disposables, onDestroy
     * cancels a countdown that has not yet fired.
     */
    protected fun startCountdown() {
        if (UserPreferences.purseMissionRegister == 1 && UserPreferences.purseMissionKtv == 0) {
            countdownDisposable = Observable.just(0)
                    .delay(30L, TimeUnit.SECONDS)
                    .subscribe { integer ->
                        RxBus.getInstance().postSticky(KtvStayCheckEvent())
                    }
            countdownDisposable?.let { addDisposable(it) }
        }
    }

    override fun getSourceName(): String? = (activity as? LogSource)?.getSourceName()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as? KtvBaseActivity<*, *>)?.also {
            hostRef = WeakReference(it)
            val eventHandler = it.messageHandler
            eventHandler?.addListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRoutePath.append(javaClass.simpleName).append(":onCreate")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removing and then adding leaves one registration, whether the fragment comes here
        // straight from onAttach or after onDestroyView took it off.
        val eventHandler = hostRef?.get()?.messageHandler
        eventHandler?.removeListener(this)
        eventHandler?.addListener(this)
        callback?.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        callback?.onResumed()
    }

    override fun onDestroyView() {
        // Only the listener goes here; hostRef stays until onDestroy so a recreated view can
        // register again.
        hostRef?.get()?.messageHandler?.removeListener(this)
        super.onDestroyView()
    }

    open fun handleMessage(msg: Message) {
    }

    protected fun isNoRoom(): Boolean {
        return getRoomBean().id == 0L
    }

    protected fun isViewReady(): Boolean {
        return isAdded && view != null
    }

    open fun showLoading2() {
        // True only when the activity is active and no dialog is held, so a second call while one
        // is open does nothing.
        val shouldDisableGlobalToast = ActivityUtils.isActivityActive(activity) && loadingDialog == null
        if (shouldDisableGlobalToast) {
            loadingDialog = if (Build.VERSION.SDK_INT == 21) {
                ProgressDialog(activity, R.style.PinkProgressDialog)
            } else {
                ProgressDialog(activity)
            }
            loadingDialog!!.setTitle("")
            loadingDialog!!.setMessage(ResourceUtils.getString(R.string.common_loading))
            loadingDialog!!.setCanceledOnTouchOutside(false)
            loadingDialog!!.show()
        }
    }

    /**
     * The reference is dropped even when the dialog was not showing, so the next showLoading2
     * builds a fresh one.
     */
    open fun hideLoading2() {
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
            loadingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends only a what code; nothing happens once the host is gone or has no handler.
     */
    protected fun notifyHostEvent(type: Int) {
        val eventHandler = hostRef?.get()?.messageHandler
        eventHandler?.sendWhat(type)
    }

    /**
     * True if the tag is showing in either the parent's fragment manager or this fragment's child
     * manager.
     */
    protected fun hasFragmentWithTag(tag: String): Boolean {
        return FragmentUtils.isFragmentShowing(fragmentManager, tag) || FragmentUtils.isFragmentShowing(childFragmentManager, tag)
    }

    /**
     * Only when this activity is the task root does it open a next screen: the family square link
     * when logged out, LobbyActivity when logged in. In every case it sets result 10001 and
     * finishes.
     */
    open fun exitRoom() {
        val act = activity ?: return
        val data = Intent()
        if (act.isTaskRoot) {
            if (!UserManager.isLogin()) {
                UrlRouter.openUrlForResult(act, DeepLinks.BUILDER.familySquareUrl)
            } else {
                data.setClass(act, LobbyActivity::class.java)
                act.startActivity(data)
            }
        }
        act.setResult(10001, data)
        act.finish()
    }

    /**
     * Built on first access and then reused for the life of this fragment.
     */
    val partyQuitDialogFragment: PartyQuitDialogFragment by lazy { PartyQuitDialogFragment() }

    override fun onDestroy() {
        // After dispose, the composite disposes anything added later, so a countdown started after
        // this point never fires.
        disposables.dispose()
        hostRef?.clear()
        mRoutePath.append(javaClass.simpleName).append(":onDestroy")
        super.onDestroy()
    }

    /**
     * For example, sendMessageInt(5, 3) arrives here as what 5, arg1 3, arg2 0 and obj null, and
     * the Message is broadcast through the host's handler. It returns quietly if the host or its
     * handler is missing.
     */
    fun sendMessage(what: Int, obj: Any? = null, arg1: Int = 0, arg2: Int = 0) {
        val eventHandler = hostRef?.get()?.messageHandler ?: return
        val message = eventHandler.handler?.obtainMessage(what, arg1, arg2, obj)
        if (message != null) {
            eventHandler.broadcast(message)
        }
    }

    fun sendMessageWhat(what: Int) {
        sendMessage(what)
    }

    fun sendMessageInt(what: Int, value: Int) {
        sendMessage(what, null, value)
    }

    fun sendMessageObject(what: Int, obj: Any?) {
        sendMessage(what, obj)
    }

    /**
     * Same as the broadcast form, but it gives the message to postToOthers together with the given
     * fragment.
     */
    fun sendMessage(fragment: PartyFragment2, what: Int, obj: Any? = null, arg1: Int = 0, arg2: Int = 0) {
        val eventHandler = hostRef?.get()?.messageHandler ?: return
        val message = eventHandler.handler?.obtainMessage(what, arg1, arg2, obj)
        if (message != null) {
            eventHandler.postToOthers(fragment, message)
        }
    }

    /**
     * The host is the founder, an owner a co-founder and an admin an admin.
     */
    override fun isHost(): Boolean {
        return roomDataSource.relation.isFounder
    }

    override fun isOwner(): Boolean {
        return roomDataSource.relation.isCoFounder
    }

    override fun isAdmin(): Boolean {
        return roomDataSource.relation.isAdmin
    }

    /**
     * With no room this returns 0 and also starts the exit and report path of getRoomBean.
     */
    override fun getRoomId(): Long {
        return getRoomBean().id
    }
    /** Whether the fragment handled the back press. */
    open fun onBackPressed(): Boolean = false

    /**
     * Subclasses override this; the base is never locked.
     */
    open fun isLocked():Boolean{
        return false
    }

    /**
     * The user id is passed straight to RoomManager.removeRoom.
     */
    override fun kickUser(userID: String) {
        RoomManager.removeRoom(userID)
    }

    /**
     * The room's level, widened to Long.
     */
    override fun getHostStatus(): Long {
        return getRoomBean().level.toLong()
    }

    override fun getMultiChatPermission(): Int {
        return getRoomBean().roomMode
    }

    /**
     * Empty hook for subclasses.
     */
    open fun onHostMessage(message: Message?) {
        
    }

    open fun postTask(runnable: Runnable?) {
        
    }

    fun sendFragmentMessage(fragment: PartyFragment2, what: Int) {
        sendMessage(fragment, what)
    }

    /**
     * Always true here, for every subclass that does not override it.
     */
    override fun isRestricted(): Boolean {
        return true
    }
}
