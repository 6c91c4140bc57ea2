/*
 * Shows a search-result banner built from SearchAllBannerModel. The a overload that takes a holder
 * and a model binds the model and logs a banner show on every call. It also installs a click
 * listener that logs the click and opens the banner deeplink through UrlRouter. Both events carry
 * the same parameters from buildLogParams, which reads the keyword given at construction.
 */
package com.lorrenia.quasato.search.adapter2

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.holder.BannerViewHolder
import com.lorrenia.quasato.search.model.SearchAllBannerModel

class SearchBannerAdapter internal constructor(private var keyword: String?) : d_2<BannerViewHolder, SearchAllBannerModel>() {

    override fun a(holder: BannerViewHolder, model: SearchAllBannerModel) {
        holder.bind(model)

        // The listener is replaced on each bind, so a tap acts on the model bound last.
        holder.itemView.setOnClickListener {
            EventLogger.getInstance().logClick("search_result", "banner", "", buildLogParams(model))
            UrlRouter.openUrlForResult(holder.itemView.context, model.bannerBean.deeplink)
        }
        EventLogger.getInstance().logShow("search_result", "banner", "", buildLogParams(model))
    }

    override fun a(parent: ViewGroup): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_all_banner_view, parent, false)
        return BannerViewHolder(view)
    }

    /**
     * Builds the event parameters. For example, keyword "rock" and artistId "12" give search_key
     * "rock_<lastUploadTime>", keyword "rock" and cardtype "singid//12". An artist id wins over a
     * song id, and with neither no cardtype is set. A null keyword shows up as "null" in both
     * keys.
     */
    private fun buildLogParams(model: SearchAllBannerModel): HashMap<String, Any> {
        val logMap = HashMap<String, Any>()
        logMap["search_key"] = keyword + "_" + LogConfig.lastUploadTime
        logMap["keyword"] = keyword.toString()
        val artistId = model.bannerBean.artistId
        if (!artistId.isNullOrEmpty()) {
            logMap["cardtype"] = "singid//$artistId"
        } else {
            val songId = model.bannerBean.songId
            if (!songId.isNullOrEmpty()) {
                logMap["cardtype"] = "songid//$songId"
            }
        }

        return logMap
    }
}
