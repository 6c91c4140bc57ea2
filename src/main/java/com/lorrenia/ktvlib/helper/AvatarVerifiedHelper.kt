/*
 * Shows the verified badge on an avatar view from the user model's verified type, and does nothing
 * when the view is null.
 */
package com.lorrenia.ktvlib.helper

import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.quasato.user.model.BaseUserModel

object AvatarVerifiedHelper {
    @JvmStatic
    fun bindVerifiedBadge(view: AvatarView?, model: BaseUserModel?) {
        view ?: return
        view.showVerifiedIcon(model?.verifiedInfo?.verifiedType)
    }
}
