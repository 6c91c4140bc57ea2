/*
 * Fills the dialog from its VipPromotionModel when it is first created: title and text are copied
 * in, the image is loaded or hidden, and two click handlers are set, one that routes to the action
 * URL and closes, one that only closes.
 */
package com.lorrenia.quasato.user.vip

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.user.R

/** Shows a shared VIP offer; its button opens the offer's action URL. */
class VipPromotionDialog(context: Context, private val model: VipPromotionModel) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookups below, or they would find no views.
        setContentView(R.layout.user_dialog_vip_promotion)
        findViewById<TextView>(R.id.tv_vip_promotion_title).text = model.title
        findViewById<TextView>(R.id.tv_vip_promotion_content).text = model.content
        val image = findViewById<ImageView>(R.id.iv_vip_promotion_image)
        // With no image URL the view is collapsed, so the layout leaves no room for it.
        if (model.imageUrl.isNullOrEmpty()) {
            image.visibility = View.GONE
        } else {
            ImageLoader2.with(context).load(model.imageUrl).into(image)
        }
        findViewById<View>(R.id.btn_vip_promotion_action).setOnClickListener {
            UrlRouter.openUrlForResult(context, model.actionUrl)
            dismiss()
        }
        // The close icon opens nothing.
        findViewById<View>(R.id.iv_vip_promotion_close).setOnClickListener { dismiss() }
    }
}
