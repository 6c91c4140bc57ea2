/*
 * Drives the child-protection purchase through ChildProtectPresenter and shows its progress. The
 * page hands its onStart, each tap on the buy button and every activity result to the presenter.
 * The presenter calls back showLoading, hideLoading and onBuyStatusSuccess. The target extra given
 * to start decides where the user goes after success.
 */
package com.lorrenia.quasato.activity.childrenprotect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.guide.NuxGuideContactsActivity

/**
 * The parent buys the child-protection product (ChildProtectPresenter, through Google Play).
 * Only a purchase that the server confirmed lets the user on; target 1 goes on with the new-user
 * guide, other targets return to where the user was.
 */
class ParentalPurchaseActivity : BaseMvpActivity<ChildProtectContract.Presenter, ChildProtectContract.ChildProtectView>(),
        ChildProtectContract.ChildProtectView {

    private lateinit var loading: View

    override fun createPresenter(): ChildProtectContract.Presenter = ChildProtectPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parental_purchase)
        loading = findViewById(R.id.v_loading)
        findViewById<View>(R.id.tv_parental_purchase).setOnClickListener { presenter.onStart() }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the page becomes visible again, including after returning from another
        // screen, so the presenter can resume its purchase check.
        presenter.onStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the base handling so the presenter can act on a result that comes back
        // to this activity.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    override fun onBuyStatusSuccess() {
        // A missing extra counts as 1, so that case goes on to the contacts guide too. Example:
        // start(context, 2) only finishes the page.
        if (intent.getIntExtra(KEY_TARGET, 1) == 1) {
            startActivity(Intent(this, NuxGuideContactsActivity::class.java))
        }
        finish()
    }

    companion object {
        /**
         * Same key string as ParentalConsentActivity uses, so the target it passes along is read
         * here.
         */
        private const val KEY_TARGET = "purchase_success_target_key"

        fun start(context: Context, target: Int) {
            context.startActivity(Intent(context, ParentalPurchaseActivity::class.java).putExtra(KEY_TARGET, target))
        }
    }
}
