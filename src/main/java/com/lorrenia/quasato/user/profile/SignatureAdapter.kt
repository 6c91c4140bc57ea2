/*
 * Renders the signature row. It inflates the layout, shows the SignatureModel text or a default
 * tip when that text is empty, and reports clicks on the row's container to the optional
 * SignatureListener. ProfilePresenterImpl.buildSignature supplies the model and turns a null
 * signature into the empty string that this adapter checks for.
 */
package com.lorrenia.quasato.user.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class SignatureAdapter : d_2<SignatureAdapter.SignatureViewHolder, SignatureAdapter.SignatureModel>() {

    var listener: SignatureListener? = null

    override fun a(parent: ViewGroup): SignatureViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.user_item_signature, parent, false)
        return SignatureViewHolder(view)
    }

    override fun a(vh: SignatureViewHolder, data: SignatureModel) {
        // Only the empty string brings up the tip; text made only of spaces is shown as it is.
        if (data.signature.isNotEmpty()) {
            vh.tvSignature.text = data.signature
        } else {
            vh.tvSignature.text = ResourceUtils.getString(R.string.user_tip_signature_default)
        }
        // Re-set on every bind, so a reused holder never keeps a stale listener.
        vh.layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onSignatureClick()
            }

        })
    }

    class SignatureModel {
        /**
         * The field is a plain Java field with a non-null "" default, so the isNotEmpty check
         * never sees null.
         */
        @JvmField
        var signature: String = ""
    }

    class SignatureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout by bindView(R.id.container)
        val tvSignature: TextView by bindView(R.id.tv_signature)
    }

    interface SignatureListener {
        fun onSignatureClick()
    }
}
