/*
 * Builds, on subscription, the lock-screen card for the live room the user is logged into. The
 * card holds its title and back-to-room text, the live type label and background, the user's
 * avatar and the live link.
 */
package com.lorrenia.quasato.locker.suggest

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.locker.domain.model.LockerLive
import com.lorrenia.quasato.locker.domain.repository.LockerLiveRepository
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Single

/**
 * The card of the live room that the user is in: a tap goes back into the room.
 */
class LockerSuggestModel : LockerLiveRepository {
    override fun getLatest(): Single<LockerLive> = Single.fromCallable {
        // Outside a live room, the Single fails with IllegalStateException rather than emitting a
        // card.
        if (!LiveInterface.isLoginLiveRoom) throw IllegalStateException("no live room")
        LockerLive(ResourceUtils.getString(R.string.locker_live_title), ResourceUtils.getString(R.string.locker_back_to_room),
            R.string.locker_type_live, R.drawable.player_locker_type_live_bg, UserManager.getCurrentUser()?.avatar,
            LockerTypes.playLiveUrl)
    }
}
