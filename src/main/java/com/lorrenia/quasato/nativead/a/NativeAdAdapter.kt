/*
 * Shows a NativeAdBean as a RecyclerView item and reports each ad unit's impression at most once.
 * createAdView wraps a new SingAdView in an AdViewHolder, whose init sizes the icon and passes it
 * the adapter's flags. bindAd applies the optional styling, hands the bean to the view, then calls
 * reportImpression. The flags and reportedUnitIds belong to the adapter, so they are shared by
 * every holder and every bind.
 */
package com.lorrenia.quasato.nativead.a

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.nativead.NativeAdTracker
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.nativead.view.BaseAdView
import com.lorrenia.quasato.nativead.view.SingAdView

/**
 * 带有原生广告位的Adapter
 *
 */
class NativeAdAdapter(private var callback: AdCloseListener? = null) : ItemDelegate<NativeAdBean, NativeAdAdapter.AdViewHolder>() {

    private var showClose = false
    /**
     * Ad unit ids already reported. Nothing in this class removes entries, so an id is reported at
     * most once per adapter.
     */
    private val reportedUnitIds = hashSetOf<String>()
    /**
     * -1 means no background. bindAd applies the value only when it is greater than 0, so 0 is
     * skipped as well.
     */
    private var backgroundRes = -1
    /**
     * Read in AdViewHolder's init, so setEnabled affects only holders created after the call.
     */
    private var enabled = true

    override fun a(viewGroup: ViewGroup): AdViewHolder {
        return createAdView(viewGroup)
    }

    override fun a(holder: AdViewHolder, model: NativeAdBean) {
        bindAd(holder, model)
    }

    fun bindAd(holder: AdViewHolder, model: NativeAdBean) {
        if (showClose) {
            holder.adView.hideTopDriver()
        }
        if (backgroundRes > 0) {
            holder.adView.setBackgroundResource(backgroundRes)
        }
        holder.adView.bindAd(model)
        holder.adView.onCloseListener = object : BaseAdView.OnCloseListener {
            override fun onClose() {}
        }
        // Runs on every bind, including rebinds of recycled holders; reportImpression filters out
        // the repeats.
        reportImpression(model)
    }

    /**
     * 生成广告样式
     */
    fun createAdView(viewGroup: ViewGroup): AdViewHolder {
        val context = viewGroup.context
        val adView = SingAdView(context)
        return AdViewHolder(adView)
    }

    private fun reportImpression(bean: NativeAdBean) {
        // Binding beans with adUnitId "u1" at showIndex 0 and then 3 reports only the first; the
        // second is skipped even though its page or showIndex differs.
        if (reportedUnitIds.contains(bean.adUnitId)) {
            return
        }
        reportedUnitIds.add(bean.adUnitId)
        NativeAdTracker.trackImpression(bean.page, bean.adUnitId, bean.showIndex)
    }

    /**
     * 设置新建的广告View是否显示圆形图标
     *
     * @param v 是否显示
     */
    fun setEnabled(v: Boolean) {
        enabled = v
    }

    /**
     * 设置广告的背景资源
     *
     * @param res
     */
    fun setBackgroundRes(@DrawableRes res: Int) {
        this.backgroundRes = res
    }

    inner class AdViewHolder(internal val adView: SingAdView) : RecyclerView.ViewHolder(adView) {
        init {
            // Converts 48 dp to pixels; setIconWidth sets both width and height, so the icon is
            // square.
            adView.setIconWidth(DensityUtils.dp2px(48f))
            adView.setIsShowCircleIcon(enabled)
            adView.resetTopDriverMargin()
        }
    }

    interface AdCloseListener {
    }

}
