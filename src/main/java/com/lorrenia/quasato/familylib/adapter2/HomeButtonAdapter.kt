/*
 * Binds the family home buttons: each row shows a title and, when the button has new_ text and a
 * key not yet marked read in UserPreferences, a new tip. Tapping the title notifies the listener,
 * marks that key's tip read, hides the tip and opens the button's deeplink.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyHomeButton
import com.lorrenia.quasato.user.UserPreferences

/**
 * 公会首页按钮的Adapter
 */
class HomeButtonAdapter(val listener: OnHomeButtonClickListener) : d_2<HomeButtonAdapter.HomeButtonViewHolder, FamilyHomeButton>() {

    override fun a(parent: ViewGroup): HomeButtonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_family_home_room_button, parent, false)
        return HomeButtonViewHolder(view)
    }

    override fun a(holder: HomeButtonViewHolder, model: FamilyHomeButton) {
        holder.txtTitle.text = model.title
        // The tip is hidden when there is no tip text, no key to remember it by, or the key is
        // already read, and the title then gets 14dp side padding instead of 17dp.
        if (model.new_.isNullOrEmpty() || model.key.isNullOrEmpty() || UserPreferences.UserSettings.isNewTipRead(model.key)) {
            holder.newTip.visibility = View.GONE
            holder.txtTitle.setPadding(ResourceUtils.dpToPx(14), 0, ResourceUtils.dpToPx(14), 0)
        } else {
            holder.newTip.text = model.new_
            holder.newTip.visibility = View.VISIBLE
            holder.txtTitle.setPadding(ResourceUtils.dpToPx(17), 0, ResourceUtils.dpToPx(17), 0)

        }
        holder.newTip.text = model.new_
        holder.txtTitle.setOnClickListener {
            listener.onHomeButtonClick(model)
            // Marking the key read makes later binds of this button take the hidden branch above.
            if (!model.new_.isNullOrEmpty() && !model.key.isNullOrEmpty()) {
                UserPreferences.UserSettings.markNewTipRead(model.key)
            }
            holder.newTip.visibility = View.GONE
            // The deeplink is opened with the application instance rather than the row's context.
            UrlRouter.openUrlForResult(App.INSTANCE, model.deeplink)
        }
    }

    class HomeButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView by bindView(R.id.btn_action)
        val newTip: TextView by bindView(R.id.new_tip)
    }

    interface OnHomeButtonClickListener {

        fun onHomeButtonClick(model: FamilyHomeButton)
    }
}
