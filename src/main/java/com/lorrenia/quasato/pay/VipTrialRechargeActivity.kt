package com.lorrenia.quasato.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * Offers the VIP trial to a new user who is not VIP. Taking the offer opens the VIP page, where
 * the purchase itself happens; closing leaves everything as it was.
 */
class VipTrialRechargeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_trial_recharge)
        findViewById<View>(R.id.iv_vip_trial_close).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_vip_trial_start).setOnClickListener {
            ProfileNavigator.openVipPage(this)
            finish()
        }
    }

    companion object launcher {
        /** A VIP user is not offered the trial. */
        fun start(context: Context, isVip: Boolean) {
            if (isVip) {
                return
            }
            context.startActivity(Intent(context, VipTrialRechargeActivity::class.java))
        }
    }
}
