package com.lorrenia.quasato.user.view

import android.content.Context
import android.util.AttributeSet
import com.lorrenia.quasato.user.model.Family

/**
 * A user's name with its level, VIP level and family lights, as lists and cards show it: the name
 * row of [ProfileUserNameView] set from one user at a time.
 */
class UserNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ProfileUserNameView(context, attrs, defStyleAttr) {

    private var level = 0
    private var vipLevel = 0
    private var family: Family? = null
    private var badge: String? = null

    /** Shows the name with the user's level and VIP level. */
    fun setUserName(name: CharSequence?, level: Int, vipLevel: Int) {
        this.level = level
        this.vipLevel = vipLevel
        setName(name)
        refresh()
    }

    /** Shows the light of the user's family (none for a null or empty family). */
    fun setFamilySlogan(family: Family?) {
        this.family = if (family == null || family.isEmpty()) null else family
        refresh()
    }

    /** Shows a family's label (its icon as the name's badge); none without an icon. */
    fun setFamilyLabel(type: Int?, icon: String?, deeplink: String?) {
        badge = icon?.takeIf { it.isNotEmpty() }
        refresh()
    }

    /** Lays the lights out again from the level, VIP level, badge and family set last. */
    fun refresh() {
        updateLights(level, vipLevel, badge, false, null, null, family)
    }
}
