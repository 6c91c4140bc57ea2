/*
 * Binds one chorus singer entry to a row that shows its position, an avatar with a verification
 * badge and pendant, the singer's name, role tail lights and a confirm button. onCreateViewHolder
 * inflates the row once and wires the button a single time. bindItem runs on every bind and first
 * refreshes the holder's userInfo from SmGatewayManager, so the button click reports the user
 * bound most recently. The name color comes from a name-highlight effect when one with both colors
 * is found, and otherwise from the VIP level.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.common.view.shimmer.LinearGradientTextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.live.module.effect.EffectManager
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.ktv.bean.ChorusSingerBean
import com.lorrenia.quasato.online.party.MemberRoleTags
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class ChorusSingerBinder(
    private val context: Context,
    private val clickListener: OnItemClickListener?
) : ItemViewBinder<ChorusSingerBean, ChorusSingerBinder.ChorusSingerViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ChorusSingerViewHolder {
        return ChorusSingerViewHolder(
            inflater.inflate(
                R.layout.item_party_chorus_confirm_singer,
                parent,
                false
            )
        ).also { holder ->
            holder.confirm.setOnClickListener {
                // The listener reads holder.userInfo when the click happens, not when it is
                // created, so this one listener follows the holder through recycling; before the
                // first bind it passes null.
                clickListener?.onItemClick(it, holder.userInfo)
            }
        }
    }

    class ChorusSingerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val index: TextView by bindView(R.id.txt_index)
        val avatar: BadgeAvatarView by bindView(R.id.img_avatar)
        val username: LinearGradientTextView by bindView(R.id.txt_username)
        val confirm: Button by bindView(R.id.btn_confirm)
        val tailLightView: TailLightView by bindView(R.id.tail_light_view)

        /**
         * Written at the start of every bindItem and non-null after any bind, because an unknown
         * uid falls back to a freshly built UserInfo.
         */
        var userInfo: UserInfo? = null
    }

    override fun bindItem(holder: ChorusSingerViewHolder, bean: ChorusSingerBean) {
        // With no gateway record for the uid, a minimal UserInfo holding the uid and an empty
        // string is built, so the avatar, name, tail lights and click still get an object.
        holder.userInfo = SmGatewayManager.getInstance().getUserInfo(bean.uid) ?: UserInfo(bean.uid, "")

        // The number shown is the holder's adapter position, so the first row reads 0, not 1.
        holder.index.text = "${holder.adapterPosition}"

        holder.userInfo?.run {

            // A missing verifiedInfo, or one with a null verifiedType, passes -1 to the avatar as
            // the badge type.
            val type = if (extraBean.verifiedInfo == null) {
                -1
            } else {
                if (extraBean.verifiedInfo.verifiedType == null) -1 else extraBean.verifiedInfo.verifiedType
            }

            val pendant = if (extraBean.portraitPendantInfo == null) {
                ""
            } else {
                extraBean.portraitPendantInfo.url
            }

            // The pendant type defaults to 1 both when there is no pendant info and when its type
            // is null; the url defaults to an empty string only when the info is missing.
            val pendantType = if (extraBean.portraitPendantInfo == null) {
                1
            } else {
                if (extraBean.portraitPendantInfo.type == null) 1 else extraBean.portraitPendantInfo.type
            }

            holder.avatar.load(
                profile_image, type, pendant, pendantType
            )
        }

        // A disabled Button does not deliver clicks, so onItemClick is reached only for singers
        // whose extra.isReady is true.
        holder.confirm.isEnabled = bean.extra.isReady
        if (bean.extra.isReady) {
            holder.confirm.setText(R.string.party_confirm)
        } else {
            holder.confirm.setText(R.string.party_chorus_singer_not_ready)
        }

        holder.username.text = holder.userInfo?.nickName
        // A null userInfo or vipLevel counts as level 0: any level above 0 gives pink, 0 or less
        // gives white. This color stays set underneath the gradient branch below.
        holder.username.setTextColor(ResourceUtils.getColor(if (holder.userInfo?.vipLevel ?: 0 > 0) R.color.st_pink else R.color.white))
        // Every branch sets hasColorAnimation, so a recycled row never keeps the previous user's
        // gradient. Example: a non-empty nameHighId for which EffectManager returns null, or whose
        // color or highlightColor is empty, ends in the plain-color branch with the animation off.
        if (holder.userInfo?.extraBean?.nameHighId?.isNotEmpty() == true) {
            val nameHighResConfig =
                EffectManager.getInstance().findNameHigh(holder.userInfo?.extraBean?.nameHighId)
            if (nameHighResConfig != null &&
                !TextUtils.isEmpty(nameHighResConfig.color) &&
                !TextUtils.isEmpty(nameHighResConfig.highlightColor)
            ) {
                val baseColor = Color.parseColor(nameHighResConfig.color)
                val lightColor = Color.parseColor(nameHighResConfig.highlightColor)
                holder.username.baseColor = baseColor
                holder.username.lightColor = lightColor
                holder.username.hasColorAnimation = true
            } else {
                holder.username.hasColorAnimation = false
                holder.username.setTextColor(ResourceUtils.getColor(if (holder.userInfo?.vipLevel ?: 0 > 0) R.color.st_pink else R.color.white))
            }
        } else {
            holder.username.hasColorAnimation = false
            holder.username.setTextColor(ResourceUtils.getColor(if (holder.userInfo?.vipLevel ?: 0 > 0) R.color.st_pink else R.color.white))
        }
        // The tail lights are rebuilt from the same userInfo on every bind, including the fallback
        // object.
        holder.tailLightView.setTailLights(MemberRoleTags.getUserTailLights(holder.userInfo))
    }
}
