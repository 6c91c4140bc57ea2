/*
 * Shows a promotion popup with an image, title, scrollable text and confirm button, all filled
 * from the bean. Tapping the image or the confirm button opens the bean's action URL, records an
 * open event and dismisses. The close icon only dismisses, and the base class logs the close
 * through its dismiss listener.
 */
package com.lorrenia.quasato.view

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean

class OpenPromotionDialog
constructor(bean: OpenPromotionDialogBean, mContext: Activity)
    : PromotionDialog(bean, mContext) {

    private val ivImage: ImageView by bindView(R.id.open_promotion_iv_image)
    private val tvTitle: TextView by bindView(R.id.open_promotion_tv_title)
    private val tvContent: TextView by bindView(R.id.open_promotion_tv_content)
    private val tvConfirm: TextView by bindView(R.id.open_promotion_tv_confirm)
    private val ivClose: ImageView by bindView(R.id.open_promotion_iv_close)
    private val svContent: ScrollView by bindView(R.id.open_promotion_sv_content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are applied before the layout is set, and super.onCreate has already logged
        // the impression.
        applyWindowFlags()
        setContentView(R.layout.dialog_open_promotion)

        val param = ivImage.layoutParams
        // The image height keeps a 290:192 width-to-height ratio over the screen width minus
        // dp(70). For example, on a 1080 px screen where dp(70) gives 210, the height is 870 * 192
        // / 290 = 576 px. The multiply comes before the divide so integer division loses less.
        param.height = (ScreenUtils.screenWidth() - ResourceUtils.dp(70)) * 192 / 290
        ImageLoader2.with(context)
                .load(bean.imgUrl)
                .into(ivImage)

        tvTitle.text = bean.title
        // The bean text may carry literal backslash-n pairs, and these are turned into real line
        // breaks.
        tvContent.text = bean.text.replace("\\n", "\n")
        tvConfirm.text = bean.buttonText
        // This runs after layout so the measured height is known. When the text reaches dp(130),
        // the scroll view is held to that height plus the title's height, and the text's height
        // cap is lifted so the whole text scrolls inside it.
        tvContent.post {
            if (tvContent.height >= ResourceUtils.dp(130)) {
                svContent.layoutParams.height = ResourceUtils.dp(130) + tvTitle.height
                tvContent.maxHeight = Int.MAX_VALUE
            }
        }

        ivImage.setOnClickListener {
            // The action URL is trimmed first, so surrounding whitespace does not reach the
            // router.
            UrlRouter.openUrlForResult(context, bean.actionUrl.trim())
            trackOpen()
            dismiss()
        }

        tvConfirm.setOnClickListener {
            UrlRouter.openUrlForResult(context, bean.actionUrl.trim())
            trackOpen()
            dismiss()
        }

        ivClose.setOnClickListener {
            dismiss()
        }

    }


    override fun dismiss() {
        // The dismiss is skipped when ActivityUtils reports the owning activity as inactive, and
        // any exception from the real dismiss is swallowed.
        if (!ActivityUtils.isContextActive(activity)) return
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }
}
