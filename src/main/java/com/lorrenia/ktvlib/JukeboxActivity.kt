/*
 * Hosts the KTV song library fragment for the room id in the roomid extra. The activity finishes
 * when that id is missing, when the fragment's back is intercepted, or when a MediaLogRecord event
 * arrives on RxBus.
 */
package com.lorrenia.ktvlib

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.ktvlib.fragment.JukeboxFragment
import com.lorrenia.quasato.general.event.MediaLogRecord

/**
 * KTV曲库页
 */
class JukeboxActivity : BaseActivity(), JukeboxFragment.BackInterceptor {

    private val roomId by lazy { intent.getLongExtra("roomid", -1L) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ktv_jukebox)
        // -1 is the default for a missing extra; finish does not end onCreate, so the subscription
        // below is still made.
        if (roomId == -1L) {
            finish()
        }
        observeRoomClose()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Skips adding when a fragment already occupies the container, as after a restore, so no
        // duplicate is stacked.
        if (supportFragmentManager.findFragmentById(R.id.lyt_fragment) != null) return
        supportFragmentManager
            .beginTransaction()
            .add(R.id.lyt_fragment, JukeboxFragment.newInstance(roomId))
            .commit()
    }

    override fun interceptBack(fragment: Fragment): Boolean {
        finish()
        return true
    }

    private fun observeRoomClose() {
        addDisposable(RxBus.getInstance().toObservable(MediaLogRecord::class.java)
            .subscribe {
                finish()
            })
    }

    companion object {

    }
}
