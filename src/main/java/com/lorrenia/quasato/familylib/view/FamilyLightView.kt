package com.lorrenia.quasato.familylib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean

/** The family's light under its creator in the privilege guide: the family's slogan, else its name. */
class FamilyLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setFamilySlogan(family: FamilyInfoBean?) {
        text = family?.slogan?.takeIf { it.isNotEmpty() } ?: family?.name
    }
}
