/*
 * Hosts the vocal challenge invite screen. onCreate reads the invite data from the launching
 * intent and then, only on a fresh start, adds an InviteVocalChallengeFragment built from that
 * data to the fragment container.
 */
package com.lorrenia.quasato.share

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.ui.vocalchallenge.InviteVocalChallengeFragment
import com.lorrenia.quasato.vocalchallengeinterface.bean.VocalChallengeInviteData

class InviteVocalChallengeActivity : BaseActivity() {

    private var inviteData: VocalChallengeInviteData? = null
    private var fragment: InviteVocalChallengeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_vocal_challenge)
        // Must run before showFragment, because the fragment is created from inviteData.
        loadInviteData()
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment()
        }
    }

    private fun loadInviteData() {
        // Stays null if the intent lacks this key, and is passed to the fragment unchanged.
        inviteData = intent.getParcelableExtra(INVITE_DATA)
    }

    private fun showFragment() {
        supportFragmentManager.beginTransaction().apply {
            if (fragment == null) {
                fragment = InviteVocalChallengeFragment.newInstance(inviteData)
            }
            add(R.id.fragment_container, fragment!!)
        }.commit()
    }

    companion object {
        private const val INVITE_DATA = "key_vocal_challenge_invite_data"
    }
}
