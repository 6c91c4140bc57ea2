/*
 * Runs the non-VIP recharge page as the view of a VipRechargePresenter. onCreate binds the views
 * and asks the presenter for level info, then starts it with the recharge type and invite id from
 * the intent. The presenter answers through showVipLevelInfo, showRechargeInfo, showStatus and
 * showState. The last Status shown is kept, and it decides what the single action button does
 * next. Activity results go to the presenter first, and only a result it does not take reaches the
 * base class.
 */
package com.lorrenia.quasato.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RechargeInfoBean
import com.lorrenia.quasato.pay.PayContract.PayKeys
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean
import com.lorrenia.quasato.pay.presenter.VipRechargePresenter

/**
 * The VIP page of a user who is not VIP (the link imy://vip/recharge, and the trial offer to a new user): what
 * VIP grants, the server's VIP products with the store's prices, and buying one through the billing client.
 * What a step ends in shows under the products, with a button that tries that step again.
 */
class VipTrialRechargeActivity : BaseMvpActivity<PayContract.PayPresenter, PayContract.View>(), PayContract.View {

    private lateinit var privilegesView: TextView
    private lateinit var productsView: LinearLayout
    private lateinit var statusView: TextView
    private lateinit var actionView: TextView
    /**
     * Null until the first showStatus, so the action button does nothing before then.
     */
    private var status: PayContract.Status? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_trial_recharge)
        privilegesView = findViewById(R.id.tv_vip_privileges)
        productsView = findViewById(R.id.ll_vip_products)
        statusView = findViewById(R.id.tv_vip_status)
        actionView = findViewById(R.id.tv_vip_trial_start)
        findViewById<View>(R.id.iv_vip_trial_close).setOnClickListener { finish() }
        actionView.setOnClickListener { onAction() }
        presenter.loadVipLevelInfo()
        // A missing "recharge_type" extra falls back to the VIP product list, and a missing
        // "invite_user_id" extra becomes an empty string.
        presenter.start(intent.getStringExtra("recharge_type") ?: PayKeys.productType, intent.getStringExtra("invite_user_id") ?: "")
    }

    /**
     * A successful status closes the page, and a retry code re-runs the matching presenter step. A
     * status with neither, such as noGooglePlay, does nothing, which matches its hidden button.
     */
    private fun onAction() {
        val shown = status ?: return
        when {
            shown.success -> finish()
            shown.retry == PayKeys.retryLoad -> presenter.loadRechargeInfo()
            shown.retry == PayKeys.retryPurchase -> presenter.retryPurchase()
            shown.retry == PayKeys.retrySync -> presenter.retrySyncPurchase()
        }
    }

    override fun createPresenter(): PayContract.PayPresenter = VipRechargePresenter()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter returns true when the result was the billing client's, and only other
        // results reach the base class.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getActivity(): Activity? = this

    override fun showLoading(isShowLoading: Boolean) {
        findViewById<View>(R.id.pb_vip_loading).visibility = if (isShowLoading) View.VISIBLE else View.GONE
    }

    override fun setLoading(loading: Boolean) = showLoading(loading)

    override fun showStatus(status: PayContract.Status) {
        this.status = status
        statusView.setText(status.message)
        // The button is visible only for a success or a retryable status; it reads OK for success
        // and Retry otherwise.
        actionView.visibility = if (status.success || status.retry != PayKeys.retryNone) View.VISIBLE else View.GONE
        actionView.setText(if (status.success) R.string.common_ok else R.string.common_retry)
    }

    /**
     * Only success and error states change the page, and every other state value, stateFailed
     * included, shows nothing.
     */
    override fun showState(state: Int) {
        when (state) {
            PayKeys.stateSuccess -> showStatus(PayKeys.purchaseSuccess())
            PayKeys.stateError -> showStatus(PayKeys.error())
        }
    }

    override fun showRechargeInfo(info: RechargeInfoBean) {
        // Rows are cleared first so that a reload replaces the list instead of appending to it,
        // and a null product list leaves it empty.
        productsView.removeAllViews()
        for (product in info.productList.orEmpty()) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_recharge, productsView, false)
            row.findViewById<TextView>(R.id.txt_title).text = product.title
            val description = row.findViewById<TextView>(R.id.txt_description)
            description.text = product.description
            description.visibility = if (TextUtils.isEmpty(product.description)) View.GONE else View.VISIBLE
            // Transparent products get the white background and all others the gradient.
            row.setBackgroundResource(if (product.transparent) R.drawable.recharge_item_bg_white else R.drawable.recharge_item_bg_gradient)
            row.setOnClickListener { presenter.purchase(product.sku) }
            productsView.addView(row)
        }
    }

    override fun showVipLevelInfo(info: VipLevelInfoBean?) {
        // Each privilege is written on its own line as "label: title". A null info or a null
        // privilege list empties the text.
        privilegesView.text = info?.vipPrivileges.orEmpty().joinToString("\n") { "${it.label}: ${it.title}" }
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
