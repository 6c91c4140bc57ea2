/*
 * Binds ConnectItem entries to a card inflated from item_trend_connect, which shows the
 * TrendConnect texts, a cover and a circular icon. A content tap opens the deeplink only after a
 * login check succeeds. Every tap is logged with the connect type. Exposure is reported from
 * bindView, once per ConnectItem instance, using a flag kept on the item.
 */
package com.lorrenia.quasato.trend.adapter3

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.bean.TrendConnect
import com.lorrenia.quasato.trend.dialog.TrendConnectHelper
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.functions.Consumer

class TrendConnectAdapter : TraceComponent<TrendConnectAdapter.ConnectViewHolder, TrendConnectAdapter.ConnectItem>() {

    /**
     * Only exposure reporting happens here; view contents are filled by bindHolder through the
     * second a override.
     */
    override fun bindView(holder: ConnectViewHolder, item: ConnectItem) {
        reportExposure(holder, item)
    }

    override fun a(parent: ViewGroup): ConnectViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: ConnectViewHolder, item: ConnectItem) {
        bindHolder(holder, item)
    }

    fun createHolder(parent: ViewGroup): ConnectViewHolder {
        return ConnectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_connect, parent, false))
    }

    fun bindHolder(holder: ConnectViewHolder, model: ConnectItem) {
        holder.apply {
            tvRecommendTitle.text = model.title
            // When connect is null, these three text views are given null text.
            tvConnectTitle.text = model.connect?.title
            tvConnectDesc.text = model.connect?.desc
            tvConnect.text = model.connect?.buttonTitle
            // When ResourceUtils.isMirrored() is true, coverMirror is used instead of cover; a
            // missing URL on either path becomes "".
            val imageUrl = if (ResourceUtils.isMirrored()) {
                model.connect?.coverMirror ?: ""
            } else {
                model.connect?.cover ?: ""
            }
            ImageLoader2.with(itemView.context)
                .asBitmap().load(imageUrl).into(ivConnectContentBg)
            ImageLoader2.with(itemView.context).load(model.connect?.icon).circleCrop().into(ivRecommendIcon)
            // The login check and the report are independent: the report is sent on every tap,
            // even when the deeplink is empty or login is refused.
            vConnectContent.setOnClickListener {
                val deeplink = model.connect?.deeplink ?: ""
                val context = itemView.context
                if (TextUtils.isEmpty(deeplink).not()) {
                    // Only a true emission opens the deeplink; false leaves the user on the card.
                    LoginStatusHelper(context).requireLogin(false, UserLoginConfig.defaultTip).subscribe(object : Consumer<Boolean> {
                        override fun accept(t: Boolean) {
                            if (t) {
                                UrlRouter.openUrlForResult(context, deeplink)
                            }
                        }
                    })
                }
                // The type falls back to "" when connect or its type is missing, so the report map
                // always has a type entry.
                val type = model.connect?.type ?: ""
                TrendLogger.reportCard(
                    model,
                    "card",
                    mapOf("type" to type),
                )
            }
        }
    }

    fun reportExposure(holder: ConnectViewHolder, model: ConnectItem) {
        // each item is reported only once
        if (model.reported) {
            return
        }
        // The flag lives on the ConnectItem object, so a new ConnectItem built for the same
        // connect would be reported again.
        model.reported = true
        // This receives connect as it is, which may be null.
        TrendConnectHelper.markConnectShown(model.connect)
        val type = model.connect?.type ?: ""
        TrendLogger.reportCardAsync(
            model,
            mapOf("type" to type),
        )
    }

    /**
     * Mutable model for one connect card, with public JvmField fields. The key defaults to the
     * string form of this instance's hashCode, taken when the item is constructed; tag is not read
     * in this adapter.
     */
    class ConnectItem {
        @JvmField
        var connect: TrendConnect? = null
        @JvmField
        var reported: Boolean = false
        @JvmField
        var key: String = hashCode().toString()
        @JvmField
        var tag: String = ""
        @JvmField
        var title: String = ""
    }

    /**
     * Each property is bound by id to a view in the layout that createHolder inflates.
     */
    class ConnectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRecommendTitle: TextView by bindView(R.id.txt_trend_recommend_title)
        val ivRecommendIcon: ImageView by bindView(R.id.iv_avatar)
        val tvConnectTitle: TextView by bindView(R.id.connect_title)
        val tvConnectDesc: TextView by bindView(R.id.connect_desc)
        val tvConnect: TextView by bindView(R.id.connect_btn)
        val vConnectContent: View by bindView(R.id.connect_content)
        val ivConnectContentBg: ImageView by bindView(R.id.connect_content_bg)
    }
}
