/*
 * Base MVP activity for the room screens. Its onCreate sets skipLegacy before calling the base
 * onCreate, and that flag turns off the base class's default styling and swipe-back. It also
 * builds a MessageDispatcher that dispatchMessage broadcasts through. onDestroy releases that
 * dispatcher and any full-screen keyboard handler before the base teardown runs. settings takes
 * the RoomManager room data once, when the activity object is constructed.
 */
package com.lorrenia.ktvlib

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.WindowManager
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.manager.MessageDispatcher
import com.lorrenia.ktvlib.manager.RoomManager

abstract class KtvBaseActivity<P : BasePresenter<V>, V : MvpView> : BaseMvpActivity<P, V>() {

    private var skipLegacy = false
    val settings: KtvRoomState = RoomManager.getRoomData()

    private var screenHelper: KeyboardUtils.FullScreenKeyboardHandler? = null
    var messageHandler: MessageDispatcher? = null
        private set

    override fun onPrepare() {
    }

    /**
     * Base styling runs only while skipLegacy is false, which stops being the case once onCreate
     * has started.
     */
    override fun applyDefaultStyle() {
        if (!skipLegacy) {
            super.applyDefaultStyle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // set before super.onCreate so the base class's legacy setup is skipped
        skipLegacy = true
        // Created before super.onCreate, so messageHandler is already non-null for anything the
        // base onCreate triggers.
        messageHandler = MessageDispatcher(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Both cleanups are null-safe, so they do nothing for a helper that was never created.
        screenHelper?.detach()
        messageHandler?.release()
        super.onDestroy()
    }

    protected fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The keyboard handler is created only on JELLY_BEAN_MR2 or later and only while
        // skipLegacy is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !skipLegacy) {
            screenHelper = KeyboardUtils.createFullScreenHandler(this)
        }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return !skipLegacy
    }

    open fun dispatchMessage(message: Message) {
        // Does nothing if no dispatcher exists.
        messageHandler?.broadcast(message)
    }

    companion object
}
