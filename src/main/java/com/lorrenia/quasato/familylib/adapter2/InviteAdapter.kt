/*
 * Defines an invite list item: one override inflates the invite layout into a holder, and the
 * other gives the holder's cover image a click listener. The listener logs an "invite" event and
 * passes the model's info to FamilyRouter.shareFamily.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familyinterface.FamilyRouter
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R

class InviteAdapter : d<InviteAdapter.InviteHolder, InviteAdapter.InviteModel>() {

    override fun a(holder: InviteHolder, model: InviteModel) {
        // A new listener is set on every call and replaces any earlier one, so a reused holder
        // acts on its current model.
        holder.imgCover.setOnClickListener(InviteClickListener(model))
    }

    override fun a(viewGroup: ViewGroup): InviteHolder {
        // attachToRoot is false, so the view gets the parent's layout params but is not added to
        // the parent here.
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_info_invite_item, viewGroup, false)
        return InviteHolder(itemView)
    }

    class InviteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
    }

    /**
     * info may stay null; it is handed unchanged to shareFamily.
     */
    class InviteModel(var info: FamilyInfoBean? = null)
    class InviteClickListener(private val model: InviteModel) : View.OnClickListener {
        override fun onClick(view: View) {
            EventLogger.getInstance().log("invite", null)
            FamilyRouter.shareFamily(model.info, listOf(11))
        }
    }
}
