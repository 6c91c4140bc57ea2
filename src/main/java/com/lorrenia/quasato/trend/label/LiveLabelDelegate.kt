/*
 * Builds live label list items by inflating trend_live_label into a LabelViewHolder and binding it
 * with the shared LabelPresenter typed to LiveLabelModel. LiveLabelModel adds no data to
 * LabelModel except a second read-only copy of modelId, exposed as id.
 */
package com.lorrenia.quasato.trend.label

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.view.presenter.PresenterComponent

class LiveLabelDelegate :
    PresenterComponent<LabelViewHolder, LiveLabelDelegate.LiveLabelModel, LabelPresenter<LiveLabelDelegate.LiveLabelModel>>() {

    override fun createPresenter(
        item: LabelViewHolder,
        extra: Any?
    ): LabelPresenter<LiveLabelModel> {
        return LabelPresenter(item, extra)
    }

    override fun createItemView(vGroup: ViewGroup): LabelViewHolder {
        val root = LayoutInflater.from(vGroup.context)
            .inflate(R.layout.trend_live_label, vGroup, false)
        return LabelViewHolder(root)
    }

    class LiveLabelModel(
        modelId: String,
        title: String,
        iconUrl: String,
        infoText: String,
        userIcons: List<String>,
        actionUrl: String
    ) : LabelModel(
        modelId,
        title,
        iconUrl,
        infoText,
        userIcons,
        actionUrl
    ) {
        /**
         * Holds the same string as modelId.
         */
        val id: String = modelId
    }
}
