/*
 * Shows an image-only promotion popup from the same bean type. Tapping the image opens the trimmed
 * action URL, logs an open event and dismisses, while the close icon only dismisses. The base
 * class handles the impression and close logging.
 */
package com.lorrenia.quasato.view

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean

class OpenPromotionImageDialog
constructor(bean: OpenPromotionDialogBean, mContext: Activity)
    : PromotionDialog(bean, mContext) {

    private val ivImage: ImageView by bindView(R.id.open_promotion_iv_image)
    private val ivClose: ImageView by bindView(R.id.open_promotion_iv_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowFlags()
        setContentView(R.layout.dialog_open_promotion_image)

        val param = ivImage.layoutParams
        // The image is kept at a 3:4 width-to-height ratio. On a 1080 px screen where dp(70) is
        // 210, the height is 870 * 416 / 312 = 1160 px.
        param.height = (ScreenUtils.screenWidth() - ResourceUtils.dp(70)) * 416 / 312

        ImageLoader2.with(context)
                .load(bean.imgUrl)
                .into(ivImage)

        ivImage.setOnClickListener {
            UrlRouter.openUrlForResult(context, bean.actionUrl.trim())
            trackOpen()
            dismiss()
        }

        ivClose.setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        // The same guard as the text variant applies: nothing happens for an inactive activity,
        // and exceptions from the dismiss are swallowed.
        if (!ActivityUtils.isContextActive(activity)) return
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }
}
