/*
 * Holds a recommended-family card with a title, an action label and a nested list of recommended
 * users. bind sets the title text, replaces the items of a lazily created
 * TrendFamilyUserRecommendAdapter and redraws them all.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter.TrendFamilyUserRecommendAdapter
import com.lorrenia.quasato.trend.adapter3.TrendRecommendFamilyAdapter
import com.lorrenia.quasato.trend.bean.TrendRecommendFamilyViewModel

import io.reactivex.disposables.Disposable

class TrendRecommendFamilyHolder(itemView: View, private val listener: TrendRecommendFamilyAdapter.FamilyActionListener?) : RecyclerView.ViewHolder(itemView) {

    val txtTitle: TextView
        get() = itemView.findViewById(R.id.txt_trend_recommend_title)

    val txtAction: TextView
        get() = itemView.findViewById(R.id.txt_trend_recommend_action)

    val recyclerView: RecyclerView
        get() = itemView.findViewById(R.id.item_trend_card_list)

    /**
     * Starts as null; this class neither assigns nor disposes it.
     */
    var disposable: Disposable? = null
    /**
     * Created on first access, at the latest during the first bind.
     */
    val mAdapter: TrendFamilyUserRecommendAdapter by lazy { TrendFamilyUserRecommendAdapter() }

    fun bind(model: TrendRecommendFamilyViewModel) {
        this.txtTitle.text = model.title
        mAdapter.setItems(model.users)
        mAdapter.notifyDataSetChanged()
    }
}
