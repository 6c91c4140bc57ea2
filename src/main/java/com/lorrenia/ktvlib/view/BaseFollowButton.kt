package com.lorrenia.ktvlib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.Disposable

/**
 * A room's follow button: follows or unfollows a user through the server and tells the caller
 * the new follow status; each kind of button shows that status its own way.
 */
abstract class BaseFollowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface FollowCallback {
        /** The request went through; [followType] is the new status (0 none, 1 following, 3 friends). */
        fun onSuccess(followType: Int)

        fun onFailed(errorMessage: String?)
    }

    private var request: Disposable? = null

    /** Shows a follow status: 0 none, 1 following, 2 followed by the user, 3 friends. */
    abstract fun setFollow(isFollow: Int)

    fun follow(userId: String?, callback: FollowCallback?) {
        if (userId.isNullOrEmpty()) return
        request?.dispose()
        request = UserManager.follow(TAG, userId)
            .compose(RxCache.passThroughTransformer())
            .subscribe({
                setFollow(it.followStatus)
                callback?.onSuccess(it.followStatus)
            }, { callback?.onFailed(it.message) })
    }

    fun unfollow(userId: String?, callback: FollowCallback?) {
        if (userId.isNullOrEmpty()) return
        request?.dispose()
        request = UserManager.unfollow(TAG, userId)
            .compose(RxCache.passThroughTransformer())
            .subscribe({
                setFollow(0)
                callback?.onSuccess(0)
            }, { callback?.onFailed(it.message) })
    }

    override fun onDetachedFromWindow() {
        request?.dispose()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TAG = "party_room"
    }
}
