/*
 * Extension functions that apply a UserInfo to a name text view and to an avatar view. Both return
 * without change when the info is null.
 */
package com.lorrenia.quasato.online.party

import android.graphics.Color
import android.text.TextUtils
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R

/**
 * 通过 UserInfo 设置用户行名称的颜色
 * @param defaultColor 非 VIP 且没有名字高亮时使用的颜色
 */
fun LinearGradientTextView.setUserNameColor(info: UserInfo?, defaultColor: Int = R.color.text_title_color_primary) {
    if (info == null) return
    // When a name highlight ID is set, the gradient colours apply only if the effect is found and
    // both colours parse. Otherwise the view's colours stay as they were, and the VIP colour below
    // is not used.
    if (!TextUtils.isEmpty(info.extraBean.nameHighId)) {
        val high = EffectManager.getInstance().findNameHigh(info.extraBean.nameHighId)
        if (high != null && !TextUtils.isEmpty(high.color) && !TextUtils.isEmpty(high.highlightColor)) {
            try {
                val colorInt = Color.parseColor(high.color)
                val colorInt2 = Color.parseColor(high.highlightColor)
                baseColor = colorInt
                lightColor = colorInt2
                hasColorAnimation = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    } else {
        // defaultColor is a colour resource ID, resolved here. Any vipLevel above 0 uses the pink
        // resource instead, and the shimmer is turned off.
        val color = if (info.vipLevel > 0) {
            R.color.st_pink
        } else {
            defaultColor
        }
        setTextColor(ResourceUtils.getColor(color))
        hasColorAnimation = false
    }
}

/**
 * 把 [UserInfo] 上面的基本数据统一设置
 * @param showPendant 为 true 时同时传入挂坠的小尺寸动态资源
 */
fun BadgeAvatarView.setUserAvatar(info: UserInfo?, showPendant: Boolean = false) {
    if (info == null) return
    val verifiedType = info.extraBean?.verifiedInfo?.verifiedType ?: 0
    // 挂件的类型
    val pendantType = info.extraBean?.portraitPendantInfo?.type ?: 0
    // 挂坠
    val pendantUrl = info.extraBean?.portraitPendantInfo?.url ?: ""
    // Without showPendant this is an empty string; with it, a missing resource gives null.
    val pendantSmallUrl = if (showPendant) {
        info.extraBean?.portraitPendantInfo?.webpRes?.smallRes
    } else {
        ""
    }

    this.setAvatar(info.profile_image, verifiedType, pendantUrl, pendantType, pendantSmallUrl)
}
