/*
 * Builds a BindingAdapter from two delegates, FamilyRecommendAdapter and
 * TrendFamilyRecommendBinder. It relays each of their callbacks to one method of TrendListener.
 * The relay does not follow the names: for example, the binder's onDeleteClick goes to onTagShown
 * and its onFollowClick goes to onTagLongClicked. listener is read when each callback fires, so it
 * can be assigned after construction and replaced at any time.
 */
package com.lorrenia.quasato.trend.adapter

import com.lorrenia.quasato.trend.adapter3.FamilyRecommendAdapter
import com.lorrenia.quasato.trend.adapter3.TrendFamilyRecommendBinder
import com.lorrenia.quasato.trend.bean.TrendRecommendFamilyViewModel
import com.lorrenia.quasato.view.presenter.BindingAdapter

/**
 * The two family delegates forward their callbacks to listener, and are dropped while it is null.
 */
class TrendFeedAdapter : BindingAdapter() {

    /**
     * Read afresh inside every relayed callback, not captured at init.
     */
    var listener: TrendListener? = null

    init {
        val familyDelegate = TrendFamilyRecommendBinder()
        familyDelegate.listener2 = object : TrendFamilyRecommendBinder.FamilyRecommendListener {
            override fun onUserClick(from: String?) {
                listener?.onTagClicked(from)
            }

            // The guide value is passed on unchanged as the from argument of onTagShown.
            override fun onDeleteClick(guide: String?) {
                listener?.onTagShown(guide)
            }

            override fun onFollowClick(from: String?) {
                listener?.onTagLongClicked(from)
            }

            override fun onItemExposed(logParams: Map<String, Any>) {
                listener?.onFamilyLogged(logParams)
            }

            override fun onFollowTracked(logParams: Map<String, Any>) {
                listener?.onLogLongClicked(logParams)
            }

            override fun onAvatarTracked(logParams: Map<String, Any>) {
                listener?.onLogShown(logParams)
            }

        }
        val delegate = FamilyRecommendAdapter()
        delegate.listener = object : FamilyRecommendAdapter.FamilyRecommendListener {
            // The clicked user is not passed on, because onFamilyClicked takes no argument.
            override fun onFollowClick(user: TrendRecommendFamilyViewModel) {
                listener?.onFamilyClicked()
            }

            override fun onItemShow(logParams: Map<String, Any>) {
                listener?.onLogClicked(logParams)
            }

            override fun onFollowTrack(logParams: Map<String, Any>) {
                listener?.onFamilyShown(logParams)
            }
        }
        // Both delegates are registered here, in this order, during construction.
        addDelegate(delegate)
        addDelegate(familyDelegate)
    }


    /**
     * Nine callbacks: six are fed by the binder's listener2 and three by FamilyRecommendAdapter's
     * listener.
     */
    interface TrendListener {


        fun onFamilyClicked()
        fun onTagClicked(from: String?)
        fun onLogClicked(logParams: Map<String, Any>)
        fun onTagShown(from: String?)
        fun onLogShown(logParams: Map<String, Any>)
        fun onTagLongClicked(from: String?)
        fun onLogLongClicked(logParams: Map<String, Any>)
        fun onFamilyLogged(logParams: Map<String, Any>)
        fun onFamilyShown(logParams: Map<String, Any>)
    }
}
