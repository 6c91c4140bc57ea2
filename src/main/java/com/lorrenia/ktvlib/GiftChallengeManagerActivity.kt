/*
 * Hosts the KTV gift challenge fragment for one room, opened through start with the room id as an
 * extra. The fragment is added under a fixed tag so onBackPressed can find it and ask it to close
 * rather than finishing at once.
 */
package com.lorrenia.ktvlib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.ktvlib.fragment.KtvGiftChallengeFragment

/**
 * KTV间 礼物PK管理
 */
class GiftChallengeManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ktv_challenge_manager)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
        if (fragment is KtvGiftChallengeFragment) {
            // Whenever the tagged fragment is present, back goes to requestClose; the activity
            // handles back itself only when it is absent.
            fragment.requestClose()
        } else super.onBackPressed()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.stb_ktv_challenge_manager,
                KtvGiftChallengeFragment.newInstance(intent.getStringExtra("roomId")),
                FRAGMENT_TAG
            )
            .commitAllowingStateLoss()
    }

    companion object {

        fun start(roomId: String, context: Context) {
            val intent = Intent(context, GiftChallengeManagerActivity::class.java)
            // A non-Activity context has no task to launch into, so NEW_TASK is needed for
            // startActivity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("roomId", roomId)
            context.startActivity(intent)
        }
    }
}

private const val FRAGMENT_TAG = "GiftChallengeManagerFragment"
