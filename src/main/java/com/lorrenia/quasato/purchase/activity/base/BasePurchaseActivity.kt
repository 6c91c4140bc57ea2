/*
 * Base screen for purchase pages that adds a title bar over the recycler container. It installs
 * the bar's toolbar as the action bar, makes its back button finish the activity, and opens a help
 * page from the help view.
 */
package com.lorrenia.quasato.purchase.activity.base

import com.lorrenia.common.view.container.BaseRecyclerActivity
import com.lorrenia.framework.url.UrlBuilder
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.purchase.R
import android.view.View
import androidx.appcompat.widget.Toolbar

abstract class BasePurchaseActivity<P : BasePurchaseContract.BasePurchasePresenter<V>, V : BasePurchaseContract.PurchaseView> : BaseRecyclerActivity<P, V>() {


    /**
     * Subclasses get this title layout, so it must contain both ids looked up below.
     */
    override fun getTitleLayoutRes(): Int {
        return R.layout.purchase_title_layout
    }

    override fun setupViews() {
        super.setupViews()
        setSupportActionBar(recyclerViewContainerBar)
        recyclerViewContainerBar.setNavigationOnClickListener { finish() }
        // The help address is built by UrlBuilder with a "title" parameter taken from a string
        // resource, and is opened for a result through UrlRouter.
        recyclerViewContainerHelp.setOnClickListener {
            UrlRouter.openUrlForResult(this, UrlBuilder.buildUrl("https://m.studio.example/contest/withdraw/help", "title", ResourceUtils.getString(R.string.purchase_button_diamonds)))
        }
    }

    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val recyclerViewContainerBar get() = findViewById<Toolbar>(R.id.recyclerViewContainerBar)
    private val recyclerViewContainerHelp get() = findViewById<View>(R.id.recyclerViewContainerHelp)

}
