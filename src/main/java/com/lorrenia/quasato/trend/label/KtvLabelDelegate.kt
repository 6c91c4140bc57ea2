/*
 * Builds KTV label list items by inflating trend_ktv_label into a LabelViewHolder and binding it
 * with the shared LabelPresenter typed to KtvLabelModel. KtvLabelModel adds no data to LabelModel
 * except a second read-only copy of modelId, exposed as id.
 */
package com.lorrenia.quasato.trend.label

import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrenia.quasato.R
import com.lorrenia.quasato.view.presenter.PresenterComponent

class KtvLabelDelegate :
    PresenterComponent<LabelViewHolder, KtvLabelDelegate.KtvLabelModel, LabelPresenter<KtvLabelDelegate.KtvLabelModel>>() {

    override fun createPresenter(
        item: LabelViewHolder,
        extra: Any?
    ): LabelPresenter<KtvLabelModel> {
        return LabelPresenter(item, extra)
    }

    override fun createItemView(vGroup: ViewGroup): LabelViewHolder {
        val root = LayoutInflater.from(vGroup.context)
            .inflate(R.layout.trend_ktv_label, vGroup, false)
        return LabelViewHolder(root)
    }

    class KtvLabelModel(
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
