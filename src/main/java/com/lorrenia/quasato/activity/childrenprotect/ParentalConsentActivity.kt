package com.lorrenia.quasato.activity.childrenprotect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R

/**
 * Asks an underage user for a parent's consent before the account can be used. Consent leads to
 * the parental purchase (ParentalPurchaseActivity); without it the page can only be left where
 * going back is allowed.
 */
class ParentalConsentActivity : BaseActivity() {

    private var needBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parental_consent)
        needBack = intent.getBooleanExtra(KEY_NEED_BACK, false)
        val target = intent.getIntExtra(KEY_TARGET, 1)
        val back = findViewById<View>(R.id.back_iv)
        back.visibility = if (needBack) View.VISIBLE else View.GONE
        back.setOnClickListener { finish() }
        findViewById<View>(R.id.tv_parental_agree).setOnClickListener {
            ParentalPurchaseActivity.start(this, target)
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !needBack) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private const val KEY_NEED_BACK = "need_back"
        private const val KEY_TARGET = "purchase_success_target_key"

        fun start(context: Context, needBack: Boolean, target: Int) {
            context.startActivity(Intent(context, ParentalConsentActivity::class.java)
                    .putExtra(KEY_NEED_BACK, needBack)
                    .putExtra(KEY_TARGET, target))
        }
    }
}
