/*
 * Connects a ComposerDraft to a RecordElementView. setData only stores the draft, and buildData
 * hands back that same object unchanged. createView builds the view, adds it to parent, and
 * forwards the view's cover clicks to clickListener. The cover methods delegate to the view
 * property inherited from ComposerItemHolder, and each one falls back to a no-op, false or null
 * while that view is null.
 */
package com.lorrenia.quasato.lofter.composer.record

import android.view.ViewGroup
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import io.reactivex.Observable

/**
 * Wraps one RecordElementView. Methods that need the view do nothing, or return false or null,
 * while view is null.
 */
class CoverPresenter : ComposerItemHolder<ComposerDraft>() {
    private var draft: ComposerDraft? = null
    var clickListener: CoverClickListener? = null

    override fun buildData(): ComposerDraft? = draft

    override fun createView(parent: ViewGroup): ComposerItemView<ComposerDraft> {
        return createCoverView(parent)
    }

    fun createCoverView(parent: ViewGroup): RecordElementView {
        val context = parent.context
        val view = RecordElementView(context)
        // The view is already attached to parent here, so callers of createView must not add it
        // again; Android rejects a child that already has a parent.
        parent.addView(view)
        view.setCoverClickListener(object : RecordElementView.CoverClickListener {
            override fun onClick() {
                // clickListener is read on each click, so it may be set after the view is created;
                // while it is null, clicks are dropped.
                val listener = clickListener
                if (listener != null) {
                    listener.onClick()
                }
            }
        })
        return view
    }

    override fun setData(data: ComposerDraft?) {
        this.draft = data
    }

    fun setCoverUrl(coverUrl: String) {
        // The nullable cast lets a null view through, but it still throws if view holds a type
        // other than RecordElementView.
        val view = this.view as RecordElementView?
        if (view != null) {
            view.setCoverUrl(coverUrl)
        }
    }

    fun reset() {
        val view = this.view as RecordElementView?
        if (view != null) {
            // Restores the cover the view showed before setCoverUrl replaced it.
            view.release()
        }
    }


    override val type: Int
        get() = 6

    fun isCoverReady(): Boolean {
        val view = this.view as RecordElementView?
        if (view != null) {
            return view.isCoverReady
        } else {
            return false
        }
    }

    fun getCoverPath(): Observable<String>? {
        val view = this.view as RecordElementView?
        if (view != null) {
            // Returns null when no view exists, whereas RecordElementView.getCoverPath returns an
            // error Observable when it has no cover view; callers must handle both cases.
            return view.getCoverPath()
        } else {
            return null
        }
    }

    interface CoverClickListener {
        fun onClick()
    }
}
