package com.lorrenia.quasato.magicad

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.quasato.magicad.bean.MagicAd

/**
 * The row of a [MagicAd] in a list; with no ad loaded it takes no room.
 */
class MagicAdComponent : d<MagicAdComponent.Holder, MagicAd>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun a(parent: ViewGroup): Holder = Holder(View(parent.context))

    override fun a(holder: Holder, model: MagicAd) {}
}
