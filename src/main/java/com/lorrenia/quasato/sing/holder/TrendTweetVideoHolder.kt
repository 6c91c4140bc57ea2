/*
 * Runs the base video-row binding, toggles the reason banner and hides four overlay views. Only
 * for a TrendTweetVideoViewModel it then sizes the cover from the video's dimensions. Other
 * TrendBaseTweetViewModel subtypes keep whatever cover ratio the base binding set.
 */
package com.lorrenia.quasato.sing.holder

import android.view.View
import android.widget.TextView

import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel
import com.lorrenia.quasato.trend.bean.TrendTweetVideoViewModel
import com.lorrenia.quasato.trend.holder.BaseTrendVideoViewHolder

class TrendTweetVideoHolder(itemView: View) : BaseTrendVideoViewHolder(itemView) {

    private val rlReason by bindView<View>(R.id.fl_reason)
    private val tlReason by bindView<TextView>(R.id.tv_reason)
    private val txtUserName by bindView<View>(R.id.txt_user_name)
    private val ivPlay by bindView<View>(R.id.img_play)
    private val ivLabel by bindView<View>(R.id.iv_video)
    private val closeForYou by bindView<View>(R.id.close_for_you)
    override fun bind(model: TrendBaseTweetViewModel) {
        // The base binding runs first, so the hiding and ratio below override it.
        super.bind(model)
        if (model.tweetBean?.rReason.isNullOrEmpty()) {
            rlReason.visibility = View.GONE
        } else {
            tlReason.text = model.tweetBean?.rReason
            rlReason.visibility = View.VISIBLE
        }
        txtUserName.visibility = View.GONE
        ivPlay.visibility = View.GONE
        ivLabel.visibility = View.GONE
        closeForYou.visibility = View.GONE
        if (model is TrendTweetVideoViewModel) {
            // Both dimensions must be non-null and greater than zero. A zero or negative width or
            // height takes the default ratio, which also keeps the division below from dividing by
            // zero.
            if (model.video?.coverWidth != null && model.video?.coverWidth!! > 0 && model.video?.coverHeight != null && model.video?.coverHeight!! > 0) {
                try {
                    // The ratio is height over width, so a 720-high, 1280-wide cover gives 0.5625.
                    // The height is converted to Float first, so the division is not integer
                    // division.
                    coverInnerLayout.setAspectRatio((model.video?.coverHeight!!.toFloat() / model.video?.coverWidth!!))
                } catch (e: Exception) {
                    // Any exception from setting the ratio falls back to the same constant as the
                    // unknown-size branch.
                    coverInnerLayout.setAspectRatio(1.404908f)
                    e.printStackTrace()
                }
            } else
                // default ratio when the cover size is unknown
                coverInnerLayout.setAspectRatio(1.404908f)
        }
    }
}
