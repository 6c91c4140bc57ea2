/*
 * Renders purchasable products as list rows. Each row shows the model's icon, bonus and money
 * text, and a tap passes the row holder and its model to the lambda given to the constructor. When
 * the model asks for activity tips, the tips layout is shown and a light image slides across it in
 * an endless loop.
 */
package com.lorrenia.quasato.purchase.activity.google

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.SkuDetails
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.purchase.R
import com.lorrenia.quasato.purchase.network.model.response.ProductResponse

class GoogleProductAdapter(private val loadMoreListener : (GoogleProductAdapter.ProductViewHolder, GoogleProductAdapter.ProductModel) -> Unit) : d_2<GoogleProductAdapter.ProductViewHolder, GoogleProductAdapter.ProductModel>() {
    /**
     * The tips view is bound but private, so no code outside the holder can set its text.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: TextView by bindView(R.id.paytm_product_icon)
        val bonus: TextView by bindView(R.id.paytm_product_bounds)
        val money: TextView by bindView(R.id.paytm_product_money)
        val light: ImageView by bindView(R.id.paytm_product_bonus_light)
        val tipsRL: RelativeLayout by bindView(R.id.paytm_product_light_rl)
        private val tips: TextView by bindView(R.id.paytm_product_bounds_tip)
    }

    /**
     * Inflates the product row without attaching it to the parent, so the caller decides where it
     * goes.
     */
    override fun a(viewGroup: ViewGroup): ProductViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.purchase_google_product, viewGroup, false)
        return ProductViewHolder(view)
    }

    /**
     * Rows are reused, so every field and the tips visibility are set on each bind.
     */
    override fun a(holder: ProductViewHolder, model: ProductModel) {
        holder.icon.text = model.icon
        holder.bonus.text = model.bonus
        holder.money.text = model.money
        // A new listener replaces the old one on each bind, so a tap always reports the model
        // bound last.
        holder.itemView.setOnClickListener {
            loadMoreListener(holder, model)
        }
        if (model.showActivityTips) {
            holder.tipsRL.visibility = View.VISIBLE
            // The layout may not have been laid out yet, so it is measured unconstrained to get a
            // width to animate over.
            holder.tipsRL.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val width = holder.tipsRL.measuredWidth
            // The slide runs from x 0 to the measured width, so a width of 200 px moves the light
            // 200 px in 1500 ms and then jumps back to the start.
            val translateAnimation = TranslateAnimation(0f, width.toFloat(), 0f, 0f)
            translateAnimation.duration = 1500
            translateAnimation.repeatCount = Animation.INFINITE
            translateAnimation.repeatMode = Animation.RESTART
            holder.light.startAnimation(translateAnimation)
        } else {
            holder.tipsRL.visibility = View.GONE
        }
    }

    /**
     * Only icon, bonus and money have defaults, so showActivityTips and bean must always be given,
     * and product may be null.
     */
    data class ProductModel(var icon: String? = null, var bonus: String? = null,
                     var money: String? = null, var showActivityTips: Boolean, var bean: ProductResponse.DataBean.GoodsBean, var product: SkuDetails?)
}
