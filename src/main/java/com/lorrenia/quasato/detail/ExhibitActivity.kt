/*
 * Shows the exhibit detail layout and closes when the RxBus delivers an EmptyHolderTwo event. The
 * subscription is passed to addDisposable, and both the page name and the fallback source are
 * "roll_play".
 */
package com.lorrenia.quasato.detail

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.event.EmptyHolderTwo
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Finishes itself when an [EmptyHolderTwo] event arrives on the bus.
 */
class ExhibitActivity : BaseActivity() {

    override fun getCurrentPageName(): String {
        return "roll_play"
    }

    override fun getSourceName(): String {
        // If StateManager reports no current source, the page name is returned instead, so the
        // result is never null.
        return StateManager.getInstance().getCurrentSource() ?: "roll_play"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_exhibit)
        // observeOn moves the callback onto the main thread, so finish() runs there whichever
        // thread posted the event.
        addDisposable(RxBus.getInstance().toObservable(EmptyHolderTwo::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }
        )
    }

    companion object
}
