/*
 * Shows album summary rows, each with a formatted album count and an info icon that opens a
 * one-button dialog with the row's content text. The first a override inflates the row layout into
 * an AboutViewHolder. The second fills in the count and wires up the icon, and a new dialog is
 * built on each tap.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.general.utils.DialogUtils

class FamilyAlbumAboutAdapter : d_2<FamilyAlbumAboutAdapter.AboutViewHolder, FamilyAlbumAboutAdapter.AboutItem>() {

    override fun a(parent: ViewGroup): AboutViewHolder {
        return AboutViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_family_album_about_item, parent, false))
    }

    /**
     * The listener is set on every bind, so a reused holder shows its current model's text; a null
     * count is shown as 0.
     */
    override fun a(holder: AboutViewHolder, model: AboutItem) {
        holder.vAbout.setOnClickListener {
            showAlert(holder.itemView.context, model.content)
        }
        holder.vFamilyAlbumCount.text = ResourceUtils.formatString(R.string.familylib_family_album_str, model.count ?: 0)
    }

    private fun showAlert(context: Context, content: String?) {
        // Returns without a dialog when there is no text or the context is reported destroyed.
        if (content == null || ActivityHelper.checker.isContextDestroyed(context)) return
        val tipsDialog = DialogUtils.createDialog(
            context,
            "",
            content,
            ResourceUtils.getString(R.string.trend_rising_got_it),
            DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() }
        )
        // createDialog can return null, so show is called only on a result; the dialog's single
        // button just dismisses it.
        tipsDialog?.show()
    }

    class AboutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val vAbout: ImageView by bindView(R.id.about)
        val vFamilyAlbumCount: TextView by bindView(R.id.family_album_count)
    }

    class AboutItem(@JvmField var content: String, @JvmField var count: Int?)
}
