/*
 * Maps each icon to one badge, keeping the icons' order; null icons give an empty list, and each
 * call builds a new mutable list.
 */
package com.lorrenia.livelib.utils

import com.lorrenia.livelib.view.CategoryTailLight
import com.lorrenia.livelib.view.FlagTailLight
import com.lorrenia.livelib.view.IconTailLight
import com.lorrenia.livelib.view.PkTailLight
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem
import com.lorrenia.quasato.live.model.LiveModel

/** A live card's badges from the live's icons, in the server's order. */
object LiveTailLightUtils {

    /** [compact]: a PK's and a flag's badge show their icon alone, without their title. */
    @JvmStatic
    fun getTailLights(icons: List<LiveModel.LiveIcon>?, compact: Boolean): MutableList<TailLightItem> {
        val items = ArrayList<TailLightItem>()
        icons?.forEach { icon ->
            items.add(when {
                icon.type == "category" -> CategoryTailLight().apply {
                    setText(icon.title)
                    setTagColors(icon.colors)
                }
                icon.type == "pk" && !compact -> PkTailLight().apply {
                    setTitle(icon.title)
                    setIconUrl(icon.icon)
                    setTagColors(icon.colors)
                }
                icon.type == "flag" && !compact -> FlagTailLight().apply {
                    setTitle(icon.title)
                    setIconUrl(icon.icon)
                    // Flag colours go to the background, not to the tag colours as for category
                    // and pk.
                    setBgColors(icon.colors)
                }
                else -> IconTailLight().apply { setIconUrl(icon.icon) }
            })
        }
        return items
    }
}
