/*
 * Extension functions that fill a name text view and a tail-light view from a UserModel. The name
 * binder picks one of three colour styles from the model: an animated gradient, a fixed red, or a
 * caller-supplied colour. The tail-light binder hands the model to TailLightManager and shows what
 * it builds.
 */
package com.lorrenia.quasato.familylib.ext

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.general.view.taillight.TailLightManager
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.user.model.AdvanceUserModel
import com.lorrenia.quasato.user.model.UserModel

/**
 * colorRes applies only to users who get neither the gradient nor the VIP red.
 */
fun LinearGradientTextView.bindUserModel(model: UserModel?, colorRes: Int = R.color.black, ) {
    if (model == null) {
        // INVISIBLE rather than GONE, so the name keeps its space in the layout when there is no
        // model.
        visibility = View.INVISIBLE
        return
    }

    visibility = View.VISIBLE
    text = model.stageName
    // visible nobles with both name colors get the animated gradient
    if (model.isNoble && model.isNobleVisiable && !TextUtils.isEmpty(model.userNameColorModel.baseColor) && !TextUtils.isEmpty(model.userNameColorModel.lightColor)) {
        // Color.parseColor throws IllegalArgumentException if either stored string is not a colour
        // it can parse.
        baseColor = Color.parseColor(model.userNameColorModel.baseColor)
        lightColor = Color.parseColor(model.userNameColorModel.lightColor)
        hasColorAnimation = true
    } else {
        // Turning the animation off here keeps a reused view from keeping a gradient set for an
        // earlier user.
        hasColorAnimation = false
        if(model.isVip){
            //set red color
            setTextColor(ResourceUtils.getColor(R.color.record_msg_edit_red))
        }else{
            setTextColor(ResourceUtils.getColor(colorRes))
        }
    }

}

/**
 * A null model returns early and leaves any tail lights set earlier in place.
 */
fun TailLightView.bindUserModel(model: UserModel?) {
    model ?: return
    // The model must really be an AdvanceUserModel; the cast throws ClassCastException for any
    // other UserModel.
    setTailLights(TailLightManager.buildTailLights(model as AdvanceUserModel, -5))
}
