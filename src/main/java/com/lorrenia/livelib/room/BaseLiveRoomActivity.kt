/*
 * The base screen for a live room sets a lowMemoryDevice flag from the device performance class
 * and uses it to skip the default style and turn off swipe-back. Each lifecycle callback is passed
 * on to an ActivityLifecycleDelegate, created lazily. Every room message goes to that delegate
 * first and then to the subclass's onRoomMessage. Live data is read and written through
 * LiveManager rather than held here.
 */
package com.lorrenia.livelib.room

import android.os.Bundle
import android.os.Message
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.device.DevicePerformanceUtils
import com.lorrenia.livelib.listener.LiveSignalListener
import com.lorrenia.livelib.room.delegate.ActivityLifecycleDelegate
import com.lorrenia.livelib.room.delegate.ActivityPresenter
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.model.LiveModel

abstract class BaseLiveRoomActivity : BaseActivity(), LiveSignalListener {
    @JvmField
    var lowMemoryDevice = false
    @JvmField
    var presenter: ActivityLifecycleDelegate? = null
    protected override fun onCreate(bundle: Bundle?) {
        // The flag is set before super.onCreate, so applyDefaultStyle and isSwipeBackEnabled
        // already see it if the parent calls them while creating.
        lowMemoryDevice = DevicePerformanceUtils.getPerformanceClass(this) == -1
        super.onCreate(bundle)
    }

    override fun applyDefaultStyle() {
        if (lowMemoryDevice) {
            return
        }
        super.applyDefaultStyle()
    }

    protected override fun isSwipeBackEnabled(): Boolean {
        return !lowMemoryDevice
    }

    override fun onPrepare() {}
    protected override fun onResume() {
        super.onResume()
        // Lifecycle callbacks reach the presenter only if one exists; unlike getDelegateManager,
        // they never create one.
        if (presenter != null) presenter!!.onResume()
    }

    override fun onStart() {
        super.onStart()
        if (presenter != null) presenter!!.onStart()
    }

    protected override fun onRestart() {
        super.onRestart()
        if (presenter != null) presenter!!.onRestart()
    }

    protected override fun onStop() {
        super.onStop()
        if (presenter != null) presenter!!.onStop()
    }

    protected override fun onPause() {
        super.onPause()
        if (presenter != null) presenter!!.onPause()
    }

    protected override fun onDestroy() {
        // The presenter is released and cleared before super.onDestroy, so a later getDelegateManager()
        // builds a new one instead of reusing a released one.
        if (presenter != null) {
            presenter!!.onDestroy()
            presenter!!.release()
            presenter = null
        }
        super.onDestroy()
    }

    fun dispatchMessage(handler: ActivityPresenter?, msg: Message) {
        // The delegate handles the message before the subclass does; calling getDelegateManager
        // here creates a presenter if none exists yet.
        getDelegateManager().handleMessage(handler, msg)
        onRoomMessage(handler, msg)
    }

    protected abstract fun onRoomMessage(handler: ActivityPresenter?, msg: Message)
    override fun onSignal(msg: Message) {
        // the room server signals from the gateway's thread: the parts touch their views on the main thread
        runOnUiThread { dispatchMessage(null, msg) }
    }

    /** A message of the page itself to its parts and to onRoomMessage. */
    fun sendRoomMessage(msg: Message) {
        dispatchMessage(null, msg)
    }

    fun getDelegateManager(): ActivityLifecycleDelegate {
        // The presenter is built on first use, and built again after onDestroy has cleared it.
        if (presenter == null) presenter = ActivityLifecycleDelegate()
        return presenter!!
    }

    val liveModel: LiveModel?
        get() = LiveManager.getLiveModel()

    fun hasLiveModel(): Boolean {
        // This is true only when a model exists and its creator is set; a model without a creator
        // counts as no model.
        return LiveManager.getLiveModel()?.creator != null
    }

    fun setCurrentLiveModel(model: LiveModel) {
        LiveManager.setLiveModel(model)
    }

    val liveId: Long
        get() = LiveManager.getLiveId()

    val broadcasterId: String?
        get() = LiveManager.getBroadcasterId()
}
