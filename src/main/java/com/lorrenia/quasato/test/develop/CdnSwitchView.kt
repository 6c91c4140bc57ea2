/*
 * Builds a fixed-height settings-style row with a title at the left and, at the right, either a
 * secondary text or a checkbox, above a thin bottom divider. All child views are created once in
 * init through Anko's relativeLayout DSL. Callers fill the views through read-only properties.
 * cdnCheckItem lets another Anko layout add the row and configure it in one call.
 */
package com.lorrenia.quasato.test.develop

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.quasato.R
import android.view.ViewManager
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class CdnSwitchView(context: Context) : FrameLayout(context) {
    /**
     * These three properties are assigned inside init, so reading them after construction never
     * throws UninitializedPropertyAccessException; the private setters keep outside code from
     * swapping the views.
     */
    lateinit var title: TextView
        private set
    lateinit var content: TextView
        private set
    lateinit var checkbox: CheckBox
        private set

    init {
        relativeLayout {
            setBackgroundColorID(R.color.background_layout_primary)
            title = textView {
                textSize = 14f
                setTextColorID(R.color.text_title_color_primary)
            }.lparams(width = wrapContent, height = wrapContent) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = dip(12)
            }
            content = textView() {
                textSize = 12f
                setTextColorID(R.color.text_title_color_secondary)
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                rightMargin = dip(12)
            }
            // The checkbox starts GONE. It has the same right alignment and 12dp margin as
            // content, so making it visible draws it in that same slot, on top of the text.
            checkbox = checkBox {
                visibility = View.GONE
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
                rightMargin = dip(12)
            }
            // bottom divider line
            view {
                setBackgroundColorID(R.color.st_light_white_50)
            }.lparams(width = matchParent, height = dip(1)) {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            // Sets the inner layout to full width and a 45dp height, for example 90px on a 2x
            // density screen; every rule above positions children inside this box.
            layoutParams = RelativeLayout.LayoutParams(matchParent, dip(45))
        }
    }

}

/**
 * Adds a [CdnSwitchView] row to the layout being built and configures it with [init].
 */
fun ViewManager.cdnCheckItem(init: CdnSwitchView.() -> Unit): CdnSwitchView =
        ankoView({ CdnSwitchView(it) }, theme = 0, init = init)
