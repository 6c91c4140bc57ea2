package com.lorrenia.quasato.share.core

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter

/**
 * The share page's presenter: it reads the page's extras (buildIntentExtra, before the view is
 * attached) and loads what the page shows under the share channels for the recording.
 */
abstract class SharePresenter : BasePresenter<ShareView>() {

    /** Keeps the page's intent, whose extras the presenter reads as intent2. */
    fun buildIntentExtra(intent: Intent?) {
        setIntent(intent)
    }

    /** Loads what follows the recording with this server id: the family recommended after it. */
    fun fetchShareInfo(recordingId: String?) {
        loadRecommendFamily(recordingId)
    }

    /** The family recommended after the recording with this id (the server's after-publish recommendation). */
    abstract fun loadRecommendFamily(mediaType: String?)

    override fun getViewClass(): Class<ShareView> = ShareView::class.java
}
