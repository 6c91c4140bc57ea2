package com.lorrenia.quasato.pay

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.pay.contract.PayContract
import com.lorrenia.quasato.pay.presenter.GooglePayPresenter

/**
 * Buys the one product that the "product_id" extra names through Google Play (GooglePayPresenter), for
 * pay/fragment/SkuPurchaseFragment, which starts it for a result. In no file: written from its callers. Its tip
 * closes it, with RESULT_OK only for a purchase that was paid.
 */
class ParticularSkuPurchaseAct : BaseMvpActivity<PayContract.PayPresenter, PayContract.PayView>(), PayContract.PayView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_particular_sku_purchase)
    }

    override fun createPresenter(): PayContract.PayPresenter = GooglePayPresenter(this).apply { setIntent(intent) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun showLoading(isShowLoading: Boolean) {
        findViewById<View>(R.id.pb_purchase_loading).visibility = if (isShowLoading) View.VISIBLE else View.GONE
    }

    override fun showDialogTip(message: String, isSuccess: Boolean) {
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_ok) { _, _ ->
                setResult(if (isSuccess) RESULT_OK else RESULT_CANCELED)
                finish()
            }
            .show()
    }
}
