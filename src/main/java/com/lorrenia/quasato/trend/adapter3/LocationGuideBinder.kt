/*
 * Binds a location guide row made of a tip text with one tappable settings phrase and a close
 * icon. Tapping the phrase opens the system location settings when location services are off, or
 * else calls the listener's onSettingClick when permission is still missing. Tapping the close
 * icon sets that view's tag to true before calling the same callback. GuideState holds a mutable
 * status and a hash fixed when the instance is created.
 */
package com.lorrenia.quasato.trend.adapter3

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.dialog.TrendLinkSpan

/**
 * 申请定位的Binder
 */
class LocationGuideBinder(
    val listener: LocationGuideListener? = null
) : ItemDelegate<LocationGuideBinder.GuideState, LocationGuideBinder.LocationGuideHolder>() {

    override fun a(parent: ViewGroup): LocationGuideHolder {
        return createHolder(parent)
    }

    override fun a(holder: LocationGuideHolder, model: GuideState) {
        val settingStr = com.lorrenia.framework.utils.ResourceUtils.getString(R.string.trend_location_guide_setting)
        val guideTips = com.lorrenia.framework.utils.ResourceUtils.getString(R.string.trend_nearby_guide_new_tips, settingStr)
        // settingStr is formatted into guideTips and is also passed to setClickSpan as the phrase
        // to make tappable.
        holder.tvGuide.text = StringUtils.setClickSpan(SpannableStringBuilder(guideTips), settingStr, TrendLinkSpan(object : TrendLinkSpan.OnLinkClickListener {
            override fun onLinkClick(v: View) {
                // Nothing happens if the context is not an Activity, or if location is on and
                // permission is already granted.
                holder.tvGuide.context.let {
                    (it as? Activity)?.let { activity ->
                        if (!LocationPermissionUtils.isLocationEnabled(activity)) {
                            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        } else if (!LocationPermissionUtils.hasLocationPermission(activity)) {
                            listener?.onSettingClick(v)
                        }
                    }
                }
            }
        }))
        // Without LinkMovementMethod, taps on link spans inside a TextView are not delivered, so
        // the settings phrase would not react.
        holder.tvGuide.movementMethod = LinkMovementMethod.getInstance()
        holder.ivClose.setOnClickListener {
            // Setting the tag to true is what marks this call as coming from the close icon,
            // because both taps use the same callback.
            it.tag = true
            listener?.onSettingClick(it)
        }
    }

    fun createHolder(viewGroup: ViewGroup): LocationGuideHolder {
        return LocationGuideHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.trend_item_guide_loction, viewGroup, false))
    }

    interface LocationGuideListener {
        fun onSettingClick(view: View)
    }

    class LocationGuideHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvGuide: TextView by bindView(R.id.tv_location_guide)
        val ivClose: ImageView by bindView(R.id.iv_close_guide)
    }

    class GuideState {
        @JvmField
        var status: Int = 0

        /**
         * GuideState does not override hashCode, so this is the identity hash taken once at
         * construction, and later changes to status do not alter it.
         */
        @JvmField
        val hash: Int = hashCode()

        companion object
    }

}
