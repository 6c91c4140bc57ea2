/*
 * A recharge prompt that is filled from its config when the dialog is created. Each part the
 * config leaves empty is hidden, and the button sends the user to the config's address.
 */
package com.lorrenia.live.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.R
import com.lorrenia.live.model.RechargeDialogConfig

/**
 * A recharge prompt as its config says: a picture or a title and text, and a button that opens the
 * recharge page of the config.
 */
class RechargeDialog(context: Context, private val config: RechargeDialogConfig) : Dialog(context, R.style.stgift_recharge_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_dialog_recharge)
        setCanceledOnTouchOutside(true)
        val image = findViewById<ImageView>(R.id.recharge_image)
        val title = findViewById<TextView>(R.id.recharge_title)
        val content = findViewById<TextView>(R.id.recharge_content)
        val button = findViewById<TextView>(R.id.recharge_button)
        // An empty or null image address hides the picture and starts no load; otherwise the
        // picture is loaded with the dialog's context.
        if (TextUtils.isEmpty(config.imageUrl)) {
            image.visibility = View.GONE
        } else {
            ImageLoader2.with(context).load(config.imageUrl).into(image)
        }
        title.text = config.title
        title.visibility = if (TextUtils.isEmpty(config.title)) View.GONE else View.VISIBLE
        content.text = config.content
        content.visibility = if (TextUtils.isEmpty(config.content)) View.GONE else View.VISIBLE
        // An empty button text keeps the label the layout gives.
        if (!TextUtils.isEmpty(config.buttonText)) {
            button.text = config.buttonText
        }
        // The page is opened before the dialog is dismissed. A tap outside the dialog or on the
        // close view dismisses it without opening anything.
        button.setOnClickListener {
            UrlRouter.openUrl(context, config.url)
            dismiss()
        }
        findViewById<View>(R.id.recharge_close).setOnClickListener { dismiss() }
    }
}
