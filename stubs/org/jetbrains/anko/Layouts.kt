/*
 * Stand-in for Anko's layout DSL (org.jetbrains.anko, not served by the registry): builders that
 * create a view with the parent's context, run its init block, and add it to the parent (a view
 * group) or, at an activity's top level, make it the content view. Views built inside a linear,
 * relative or scroll layout get lparams(width, height) { ... } to set their layout parameters.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

open class DslLinearLayout(context: Context) : LinearLayout(context) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class DslRelativeLayout(context: Context) : RelativeLayout(context) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class DslScrollView(context: Context) : ScrollView(context) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** The context that a view added to this manager is built with. */
internal val ViewManager.dslContext: Context
    get() = (this as? ViewGroup)?.context ?: throw IllegalArgumentException("$this is not a view group")

/** Adds [view] to this manager, which must be a view group. */
internal fun <T : View> ViewManager.dslAdd(view: T): T {
    (this as? ViewGroup)?.addView(view) ?: throw IllegalArgumentException("$this is not a view group")
    return view
}

fun ViewManager.verticalLayout(init: DslLinearLayout.() -> Unit = {}): LinearLayout =
        dslAdd(DslLinearLayout(dslContext).apply { orientation = LinearLayout.VERTICAL; init() })

fun Activity.verticalLayout(init: DslLinearLayout.() -> Unit = {}): LinearLayout =
        DslLinearLayout(this).apply { orientation = LinearLayout.VERTICAL; init() }.also { setContentView(it) }

fun ViewManager.relativeLayout(init: DslRelativeLayout.() -> Unit = {}): RelativeLayout =
        dslAdd(DslRelativeLayout(dslContext).apply(init))

fun ViewManager.scrollView(init: DslScrollView.() -> Unit = {}): ScrollView =
        dslAdd(DslScrollView(dslContext).apply(init))

fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
        dslAdd(TextView(dslContext).apply { setText(text); init() })

fun ViewManager.button(text: CharSequence? = null, init: Button.() -> Unit = {}): Button =
        dslAdd(Button(dslContext).apply { setText(text); init() })

fun ViewManager.checkBox(init: CheckBox.() -> Unit = {}): CheckBox =
        dslAdd(CheckBox(dslContext).apply(init))

fun ViewManager.view(init: View.() -> Unit = {}): View =
        dslAdd(View(dslContext).apply(init))
