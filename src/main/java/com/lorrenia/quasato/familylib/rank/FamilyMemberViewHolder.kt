/*
 * RecyclerView holder for one family member row. bind fills the avatar, name and role badge, then
 * bindState sets the follow button or arrow, the "is me" label, the weekly experience and the
 * title. Which controls appear depends on the showArrow flag given at construction, on whether the
 * row is the signed-in user, and on the viewer's role from FamilyMembersFragment.getCurrentRole().
 */
package com.lorrenia.quasato.familylib.rank

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.MemberAdapter
import com.lorrenia.quasato.familylib.ui.FamilyMembersFragment
import com.lorrenia.quasato.user.UserManager

class FamilyMemberViewHolder(view: View, private val showArrow: Boolean) : RecyclerView.ViewHolder(view) {

    /**
     * The avatar, name and role go to the views of the passed holder, while bindState writes to
     * this instance's own views. A null item or holder leaves the row unchanged.
     */
    fun bind(holder: FamilyMemberViewHolder?, item: MemberAdapter.MemberModel?) {
        item ?: return
        holder ?: return
        ImageLoader2.with(holder.itemView.context).load(item.member.user?.avatar)
                .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .into(holder.imgCover)
        holder.tvName.text = item.member.user?.name
        // Only owners, admins and elders get a role label, and it shows the role's name; every
        // other member has it hidden.
        if (item.member.role?.isOwner == true || item.member.role?.isAdmin == true || item.member.role?.isElder == true) {
            holder.tvPosition.text = item.member.role?.name
            holder.tvPosition.visibility = View.VISIBLE
        } else {
            holder.tvPosition.visibility = View.GONE
        }
        bindState(item)
    }

    private fun bindState(item: MemberAdapter.MemberModel) {
        // In arrow mode the follow button is never shown. The signed-in user's own row shows the
        // "is me" label in place of the arrow.
        if (showArrow) {
            txtFollow.visibility = View.GONE
            if (item.member.user?.userID == UserManager.getCurrentUserId()) {
                tvIsMe.visibility = View.VISIBLE
                txtArrow.visibility = View.GONE
            } else {
                txtArrow.visibility = View.VISIBLE
                tvIsMe.visibility = View.GONE
            }
        } else {
            if (item.member.user?.userID == UserManager.getCurrentUserId()) {
                tvIsMe.visibility = View.VISIBLE
                txtFollow.visibility = View.GONE
            } else {
                // INVISIBLE keeps the label's space, so follow buttons line up across rows.
                txtFollow.visibility = View.VISIBLE
                tvIsMe.visibility = View.INVISIBLE
            }

            // The follow text and colour are set even when the button is hidden on the user's own
            // row.
            if (item.member.user?.isFollowed == true) {
                txtFollow.text = ResourceUtils.getString(R.string.following)
                txtFollow.setTextColor(ResourceUtils.getColor(R.color.common_text_color_9197A3))
            } else {
                txtFollow.text = ResourceUtils.getString(R.string.follow_new)
                txtFollow.setTextColor(ResourceUtils.getColor(R.color.common_text_color_pink))
            }
        }

        // Weekly experience is hidden when the viewer is a plain member or is not in the family.
        // Otherwise it shows only when weekExp > 0. For example, weekExp 0 gives GONE even though
        // the text is still filled in.
        if (FamilyInfoBean.RoleBean.isMember(FamilyMembersFragment.getCurrentRole()) || !FamilyInfoBean.RoleBean.isInFamily(FamilyMembersFragment.getCurrentRole())) {
            lytExp.visibility = View.GONE
        } else {
            lytExp.visibility = if (item.member.weekExp > 0) View.VISIBLE else View.GONE
            txtExp.text = ResourceUtils.getFormattedString(R.string.familylib_members_week_exp, item.member.weekExp)
        }

        // A null title makes titleName null, and isNullOrEmpty is true for that, so the title
        // hides. A title with a name but titleId 0 is hidden too.
        if ((item.member.title?.titleName.isNullOrEmpty() || item.member.title?.titleId == 0)) {
            txtTitle.visibility = View.GONE
        } else {
            txtTitle.visibility = View.VISIBLE
            txtTitle.text = item.member.title?.titleName
        }
    }

    val imgCover: ImageView by bindView(R.id.img_cover)

    private val tvName: TextView by bindView(R.id.txt_name)

    val txtFollow: TextView by bindView(R.id.txt_follow)

    private val txtExp: TextView by bindView(R.id.txt_exp)

    val txtArrow: ImageView by bindView(R.id.txt_arrow)

    private val lytExp: View by bindView(R.id.lyt_exp)

    private val tvPosition: TextView by bindView(R.id.txt_position)

    private val tvIsMe: TextView by bindView(R.id.txt_isme)

    val txtTitle: TextView by bindView(R.id.txt_title)

}
