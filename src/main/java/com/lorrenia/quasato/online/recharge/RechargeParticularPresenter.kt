/*
 * Keeps the state of a recharge entry on a screen: the bound module and content id, the entry
 * view, and an optional UserListPresenter that shows the payment UI. Activity results and the
 * showing state are forwarded to that presenter, and both give false when it is absent. reset
 * clears the view and every field, and release also disposes the request container.
 */
package com.lorrenia.quasato.online.recharge

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.lorrenia.quasato.online.bean.RechargeParticularData
import com.lorrenia.quasato.online.userlist2.UserListPresenter
import com.lorrenia.quasato.online.view.RechargeParticularEnterView
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.CompositeDisposable

class RechargeParticularPresenter(
    acty: FragmentActivity,
    private var enterView: RechargeParticularEnterView?
) {
    private var particularData: RechargeParticularData? = null
    private var payPresenter: UserListPresenter? = null
    private var module: String? = null
    private var contentId: Long? = null
    private var activity: FragmentActivity = acty
    private val mCompositeDisposable by lazy { CompositeDisposable() }

    fun dismiss() {
        if (payPresenter?.isShowing == true) {
            payPresenter?.dismiss()
        }
    }

    fun bindModule(module: String, contentId: Long) {
        // Guests are ignored, so module and contentId keep their earlier values, which are null
        // after reset.
        if (UserManager.isGuest()) return
        this.module = module
        this.contentId = contentId
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return payPresenter?.onActivityResult(requestCode, resultCode, data) ?: false
    }

    fun release() {
        reset()
        disposeRequests()
    }

    fun reset() {
        enterView?.clear()
        particularData = null
        payPresenter = null
        module = null
        contentId = null
    }

    private fun disposeRequests() {
        // A disposed composite also disposes anything added to it later, so no requests survive
        // release; because it is lazy, it is created here if it was never used.
        if (!mCompositeDisposable.isDisposed) mCompositeDisposable.dispose()
    }

    val isShowing: Boolean
        get() = payPresenter?.isShowing ?: false

    companion object {
    }
}
