/*
 * Shows the "no more content" row. The first time each model is bound, it sets hasRecord and
 * reports the card through TrendLogger.reportCardAsync, so binding the same model again sends no
 * second report.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.bean.TrendNoContentViewModel
import com.lorrenia.quasato.trend.holder.NoContentHolder

/**
 * 没有更多内容显示的Binder
 */
class NoContentBinder : d<NoContentHolder, TrendNoContentViewModel>() {

    override fun a(parent: ViewGroup): NoContentHolder {
        return createHolder(parent)
    }

    override fun a(holder: NoContentHolder, model: TrendNoContentViewModel) {
        // The holder keeps a reference to the current model on every bind, including binds that
        // are not reported.
        holder.viewModel = model
        if (!model.hasRecord) {
            model.hasRecord = true
            TrendLogger.reportCardAsync(model)
        }
    }

    fun createHolder(parent: ViewGroup): NoContentHolder {
        return NoContentHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_no_content, parent, false))
    }
}
