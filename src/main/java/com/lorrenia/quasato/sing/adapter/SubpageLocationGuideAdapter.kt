/*
 * Renders a location guide row whose tip text contains a clickable settings phrase and whose close
 * button reports to an optional LocationGuideListener. A link click first checks whether location
 * services are on, then whether permission is granted, and acts on the first check that fails.
 */
package com.lorrenia.quasato.sing.adapter

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quavarex.lego.LegoComponent
import com.lorrenia.common.utils.LocationPermissionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.adapter3.LocationGuideBinder
import com.lorrenia.quasato.trend.dialog.TrendLinkSpan

class SubpageLocationGuideAdapter(val interaction: LocationGuideBinder.LocationGuideListener? = null) : LegoComponent<LocationGuideBinder.LocationGuideHolder, LocationGuideBinder.GuideState>() {

    override fun a(holder: LocationGuideBinder.LocationGuideHolder, model: LocationGuideBinder.GuideState) {
        val locationSetting = ResourceUtils.getString(R.string.trend_location_guide_setting)
        val tips = ResourceUtils.getString(R.string.trend_nearby_guide_new_tips, locationSetting)
        val spannableString = StringUtils.setClickSpan(SpannableStringBuilder(tips), locationSetting, TrendLinkSpan(object : TrendLinkSpan.OnLinkClickListener {
            override fun onLinkClick(v: View) {
                // Both actions need an Activity; if the text view's context is not one, the click
                // does nothing.
                val activity = holder.tvGuide.context as? Activity ?: return
                // Order matters: with location services off and permission missing, only the
                // system settings screen opens. With both fine, nothing happens.
                when {
                    !LocationPermissionUtils.isLocationEnabled(activity) ->
                        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    !LocationPermissionUtils.hasLocationPermission(activity) -> interaction?.onSettingClick(v)
                }
            }
        }))
        holder.tvGuide.text = spannableString
        // Without LinkMovementMethod the span would display but not receive clicks.
        holder.tvGuide.movementMethod = LinkMovementMethod.getInstance()
        holder.ivClose.setOnClickListener { v ->
            v.tag = true
            interaction?.onSettingClick(v)
        }
    }

    override fun a(viewGroup: ViewGroup): LocationGuideBinder.LocationGuideHolder {
        return LocationGuideBinder.LocationGuideHolder(LayoutInflater.from(viewGroup.context).inflate(
            R.layout.sing_subpage_item_guide_loction, viewGroup, false))
    }

}
