/*
 * Builds a one-row header in code: a square avatar and, beside it, a column holding the current
 * user's name and bank amounts. bindUserBank fills the avatar and name from UserManager and the
 * amounts from the given bank.
 */
package com.lorrenia.quasato.familylib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.user.UserManager

/** The task page's header: the user, and the user's silver, gold and diamonds (none without a bank). */
class FamilyTaskHeadUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val avatar = BadgeAvatarView(context)
    private val name = TextView(context)
    private val money = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The avatar is a fixed 44 dp square.
        val size = ResourceUtils.dpToPx(44)
        addView(avatar, LayoutParams(size, size))
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.addView(name)
        texts.addView(money)
        // Zero width with weight 1 lets the text column take all the width left after the avatar.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun bindUserBank(bank: FamilyUserBankBean?, animate: Boolean) {
        val user = UserManager.getCurrentUser()
        avatar.setAvatar(user?.avatar, null, null, null)
        name.text = UserManager.getUserName()
        // A null bank leaves the amounts line empty; a missing single amount is formatted as an
        // empty string.
        money.text = bank?.let {
            ResourceUtils.getString(R.string.family_task_bank, it.silver.orEmpty(), it.gold.orEmpty(), it.diamond.orEmpty())
        }
    }
}
