/*
 * Google recharge screen built on the purchase base activity. It reads optional module, work and
 * activity ids from the launching intent and shows the balance stored by GoldManager. Product
 * taps, order refreshes and activity results go to a GooglePurchasePresenter, which reports new
 * balances back through onPaymentSuccess.
 */
package com.lorrenia.quasato.purchase.activity.google

import android.content.Intent
import android.widget.TextView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.activity.base.BasePurchaseActivity
import com.lorrenia.quasato.purchase.gold.GoldManager
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow
import com.lorrenia.quasato.general.view.banner.BannerView

/**
 * Google充值页面
 */
class GooglePruchaseAct : BasePurchaseActivity<GooglePurchaseContract.PurchasePresenter<GooglePurchaseContract.PurchaseView>, GooglePurchaseContract.PurchaseView>(), GooglePurchaseContract.PurchaseView {

    /**
     * These three hold intent extras, and each one is null when its extra is missing.
     */
    private var module: String? = null
    private var workId: String? = null
    private var activityId: String? = null

    override fun createPresenter() = getLoadingModel()

    /**
     * The extras are read here, while the layout is being supplied, so they are set before any
     * product can be tapped.
     */
    override fun getContentLayoutRes(): Int {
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

    /**
     * A tap passes no extra when all three ids are null. Otherwise it passes a PurchaseExtra,
     * whose other ids may still be null. For example, module "a" with no work or activity id gives
     * PurchaseExtra("a", null, null).
     */
    override fun initRecycler() {
        adapter.addComponent(GoogleProductAdapter { _, model ->
            if (module == null && workId == null && activityId == null) {
                presenter.onProductItemClick(model)
            } else {
                presenter.onProductItemClick(model, PurchaseFlow.PurchaseExtra(module, workId, activityId))
            }
        })
    }

    override fun setupViews() {
        super.setupViews()
        // The balance first shows the value GoldManager already holds, before any payment result
        // comes in.
        setGold(GoldManager.getGold())
        // The toast appears as soon as refreshOrders is called, whatever the refresh later
        // returns.
        refresh_order.setOnClickListener {
            showToast(resources.getString(R.string.purchase_recharge_refresh_suc_toast))
            presenter.refreshOrders()
        }
    }

    /**
     * Writes the balance reported by the presenter to the label.
     */
    override fun onPaymentSuccess(gold: Long) = setGold(gold)

    fun setGold(gold: Long) {
        google_balance.text = "$gold"
    }

    /**
     * Automatic banner scrolling stops whenever the screen loses the foreground.
     */
    override fun onPause() {
        super.onPause()
        googlePurchaseBanner.stopAutoScroll()
    }

    /**
     * Every activity result is also passed to the presenter, so flows started from it can complete
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun getPageName() = "google"

    private val google_balance get() = findViewById<TextView>(R.id.google_balance)
    private val refresh_order get() = findViewById<TextView>(R.id.refresh_order)
    private val googlePurchaseBanner get() = findViewById<BannerView>(R.id.googlePurchaseBanner)

    /**
     * The product list is shown in one load, with no paging.
     */
    override fun hasLoadMore() = false
}
