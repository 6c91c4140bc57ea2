/*
 * An adapter for the login dialog's options. Each row shows the model's content text and reports
 * its itemId to LoginDialogListener when tapped.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class LoginDialogAdapter : com.quavarex.lego.d<LoginDialogAdapter.LoginDialogViewHolder, LoginDialogAdapter.Model>() {
    override fun a(viewGroup: ViewGroup): LoginDialogViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_item_login_dialog, viewGroup, false)
        return LoginDialogViewHolder(view)
    }

    var listener : LoginDialogListener? = null

    override fun a(holder: LoginDialogViewHolder, model: Model) {
        holder.tvContent.text = model.content
        // With no listener set the tap does nothing, and a model built without arguments reports
        // itemId 0.
        holder.tvContent.setOnClickListener {
            listener?.onItemClick(model.itemId)
        }
    }

    class LoginDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvContent: TextView by bindView(R.id.tv_content)
    }

    /**
     * Both fields are mutable and default to 0 and null, and a null content shows as empty text.
     */
    data class Model(@JvmField var itemId: Int = 0, @JvmField var content: String? = null)

    interface LoginDialogListener {
        fun onItemClick(itemId: Int)
    }
}
