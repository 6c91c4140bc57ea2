/*
 * Pairs a lock-screen view with its presenter base. The view accepts a cover bitmap, a count and
 * an untyped item list, and any presenter bound to that view must implement refresh.
 */
package com.lorrenia.quasato.locker

import android.graphics.Bitmap
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView

public interface LockerContract {

    interface LockerView : MvpView {
        fun showCover(cover: Bitmap)

        fun showCount(count: Int)

        fun showItems(list: List<Any>)
    }

    abstract class LockerPresenter : BasePresenter<LockerView>() {
        abstract fun refresh()
    }
}
