/*
 * Builds a vertical column in code, with a 44 dp avatar over a single-line name, and setData fills
 * both from one user.
 */
package com.lorrenia.quasato.familylib.element

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.model.UserModel

/** One of a family's champions on its home: the member's avatar over their name. */
class FamilyChampionElement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val avatar = ImageView(context)
    private val name = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = ResourceUtils.dpToPx(44)
        addView(avatar, LayoutParams(size, size))
        // One line keeps a long name from making the column taller.
        name.setSingleLine()
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(user: UserModel?) {
        name.text = user?.stageName
        // CircleCrop crops the loaded avatar to a circle; with a null user, the name is cleared.
        ImageLoader2.with(avatar).load(user?.avatar).transform(CircleCrop()).into(avatar)
    }
}
