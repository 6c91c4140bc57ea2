/*
 * Holder for an empty-feed row that only carries its TrendNoContentViewModel; reading viewModel
 * before it is assigned throws UninitializedPropertyAccessException.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.quasato.trend.bean.TrendNoContentViewModel

class NoContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var viewModel: TrendNoContentViewModel

}
