package com.lorrenia.quasato.purchase.activity.google

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.activity.base.BasePurchaseActivity
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import kotlinx.android.synthetic.main.purchase_google_recharge_layout.*

/**
 * Google充值页面
 */
class GooglePruchaseAct : BasePurchaseActivity<GooglePurchaseContract.PurchasePresenter<GooglePurchaseContract.PurchaseView>, GooglePurchaseContract.PurchaseView>(), GooglePurchaseContract.PurchaseView {

    private var module: String? = null
    private var workId: String? = null
    private var activityId: String? = null

    override fun createPresenter(): BasePresenter<*> {
        return getLoadingModel()
    }

    override fun getContentLayoutRes(): Int {
        // Each of these extras stays null when the intent lacks it.
        intent.let {
            module = it.getStringExtra("module")
            workId = it.getStringExtra("work_id")
            activityId = it.getStringExtra("activity_id")
        }
        return R.layout.purchase_google_recharge_layout
    }

    fun getLoadingModel(): GooglePurchaseContract.PurchasePresenter<GooglePurchaseContract.PurchaseView> {
        return GooglePurchasePresenter(this)
    }

    override fun initRecycler() {
        progress.bind(GoogleProductAdapter { _, model ->
            if (module == null && workId == null && activityId == null) {
                presenter.purchaseProduct(model)
            } else {
                presenter.purchaseProduct(model, PurchaseFlow.PurchaseExtra(module, workId, activityId))
            }
        })
    }

    override fun setupViews() {
        super.setupViews()
        // Shows the balance GoldManager holds when the page is set up.
        setGold(GoldManager.getGold())
        refresh_order.setOnClickListener {
            // The toast shows before the refresh is requested, so it does not report the outcome.
            showToast(resources.getString(R.string.purchase_recharge_refresh_suc_toast))
            presenter.refreshOrders()
        }
    }

    override fun setGold(gold: Long) {
        google_balance.text = "$gold"
    }

    override fun onPause() {
        super.onPause()
        // Banner auto-scroll stops while the page is paused.
        googlePurchaseBanner.stopAutoScroll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the presenter can handle results returned to this activity.
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    override fun getPageName() = "google"
    override fun hasLoadMore() = false
}
