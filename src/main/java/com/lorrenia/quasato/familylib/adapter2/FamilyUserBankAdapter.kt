/*
 * Binds the bank header: the avatar and name come from UserManager's current user, not from the
 * bean, while the bean supplies the silver, gold and diamond amounts.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.rank.TaskHeadHolder
import com.lorrenia.quasato.user.UserManager

class FamilyUserBankAdapter : ItemDelegate<FamilyUserBankBean, TaskHeadHolder>() {

    override fun a(parent: ViewGroup): TaskHeadHolder {
        return TaskHeadHolder(parent)
    }

    override fun a(holder: TaskHeadHolder, bean: FamilyUserBankBean) {
        holder.bavAvatar.setAvatar(UserManager.getCurrentUser()?.avatar)
        holder.unvName.setName(UserManager.getUserName())

        holder.tvMoneySilver.setTextGoneIfEmpty(bean.silver)
        holder.tvMoneyGold.setTextGoneIfEmpty(bean.gold)
        holder.tvMoneyDiamond.setTextGoneIfEmpty(bean.diamond)
    }


    /**
     * Sets the text and shows or hides the view's parent, so a null or empty amount hides its
     * whole container; the parent must be a ViewGroup or the cast throws.
     */
    fun TextView.setTextGoneIfEmpty(text: String?) {
        this.text = text
        if (text.isNullOrEmpty()) {
            (parent as ViewGroup).visibility = View.GONE
        } else {
            (parent as ViewGroup).visibility = View.VISIBLE
        }
    }
}
