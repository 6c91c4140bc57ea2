/*
 * Builds each item's views in code, a padded vertical LinearLayout with a 48 dp icon over a 12 sp
 * name, and binds them from three pieces of state set by the trays: the choices from setChoices,
 * the index from select and the enabled flag. setChoices and a change of enabled redraw every
 * item, while select redraws only the rows whose ring changes.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.general.R

/**
 * A row of effects for the effect trays, each an icon over its name; the chosen one is ringed.
 * A tap hands its position to [onChoose] unless the row is disabled.
 */
internal class EffectChoiceAdapter(
    private val darkStyle: Boolean,
    private val onChoose: (Int) -> Unit
) : RecyclerView.Adapter<EffectChoiceAdapter.Holder>() {

    class Choice(val icon: Int, val name: String?)

    class Holder(view: LinearLayout, val icon: ImageView, val name: TextView) : RecyclerView.ViewHolder(view)

    private val choices = ArrayList<Choice>()

    /**
     * -1 means nothing is ringed. Only select and setChoices change it.
     */
    var selected = -1
        private set

    var enabled = true
        set(value) {
            field = value
            // Every item is rebound so that its alpha follows the new state. The tap handler reads
            // enabled when tapped.
            notifyDataSetChanged()
        }

    fun setChoices(list: List<Choice>) {
        choices.clear()
        choices.addAll(list)
        // A new list clears the selection, because the old index could point at a different
        // effect.
        selected = -1
        notifyDataSetChanged()
    }

    /**
     * Only the old and new rows are rebound. For example, select(3) after 1 redraws rows 1 and 3,
     * and select(-1) just clears the ring.
     */
    fun select(position: Int) {
        val old = selected
        selected = position
        if (old >= 0) notifyItemChanged(old)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val item = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // Sizes are in dp converted by density: at density 2, this padding is 16 px and the
            // icon is 96 px square.
            val padding = (8 * density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        val icon = ImageView(context).apply {
            val padding = (4 * density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        item.addView(icon, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()))
        val name = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, if (darkStyle) R.color.general_tray_text_dark else R.color.general_tray_text_light))
        }
        item.addView(name, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return Holder(item, icon, name)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val choice = choices[position]
        holder.icon.setImageResource(choice.icon)
        // Background 0 clears a ring left on a recycled holder from another position.
        holder.icon.setBackgroundResource(if (position == selected) R.drawable.general_effect_choice_selected else 0)
        holder.name.text = choice.name
        holder.itemView.alpha = if (enabled) 1f else 0.4f
        holder.itemView.setOnClickListener { _: View ->
            val at = holder.adapterPosition
            if (enabled && at != RecyclerView.NO_POSITION) onChoose(at)
        }
    }

    override fun getItemCount(): Int = choices.size
}
