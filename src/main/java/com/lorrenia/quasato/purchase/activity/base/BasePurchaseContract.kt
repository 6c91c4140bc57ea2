/*
 * Contract for purchase screens: the view extends the list view and the presenter extends the list
 * presenter, adding shared sign strings.
 */
package com.lorrenia.quasato.purchase.activity.base

import android.content.Context
import com.lorrenia.common.view.loading2.ListContract

interface BasePurchaseContract {
    interface PurchaseView : ListContract.ListView


    abstract class BasePurchasePresenter<V : PurchaseView>(context: Context) : ListContract.ListPresenter<V>(context) {
        val plusSign = "+"
        val minusSign = "-"
        val multiplySign = "x"
    }
}
