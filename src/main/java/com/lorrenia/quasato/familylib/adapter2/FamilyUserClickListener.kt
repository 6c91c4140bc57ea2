/*
 * Turns a click on a family member row into opening that member's profile deep link.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.View
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter

// Opens the profile of the clicked family member
class FamilyUserClickListener(private val model: FamilyUserAdapter.FamilyUserModel) : View.OnClickListener {
    override fun onClick(v: View) {
        // This is null when the member or user is missing, and is passed on unchanged.
        val userId = model.familyMember?.user?.userID
        UrlRouter.openUrlWithParams(v.context, DeepLinks.BUILDER.getProfileInfoUrl(userId))
    }
}
