/*
 * Declares the family board presenter, which binds to FamilyBoardView through getViewClass.
 * Subclasses load and refresh the board, set member and owner visibility, run member, owner or
 * general actions that each take a code callback, and follow the host's start, stop, resume and
 * pause calls.
 */
package com.lorrenia.chatlib.chat.function

import com.lorrenia.framework.fragment.mvp.BasePresenter

abstract class FamilyBoardPresenter() : BasePresenter<FamilyBoardView>() {
    override fun getViewClass(): Class<FamilyBoardView> {
        return FamilyBoardView::class.java
    }

    abstract fun loadBoard()

    abstract fun refreshBoard()

    abstract fun setVisible(isVisible: Boolean)

    abstract fun requestMemberAction(action: String, code: () -> Unit)

    abstract fun setOwnerVisible(isVisible: Boolean)

    abstract fun requestOwnerAction(action: String, code: () -> Unit)

    abstract fun requestAction(action: String, code: () -> Unit)

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onResume()

    abstract fun onPause()
}
