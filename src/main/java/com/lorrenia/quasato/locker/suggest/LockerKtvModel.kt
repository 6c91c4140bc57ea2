/*
 * Builds, on subscription, the lock-screen card for a running party room. The card holds its title
 * and back-to-room text, the ktv type label and background, the user's avatar and the party-room
 * link.
 */
package com.lorrenia.quasato.locker.suggest

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.quasato.locker.LockerTypes
import com.lorrenia.quasato.locker.domain.model.LockerKtv
import com.lorrenia.quasato.locker.domain.repository.LockerKtvRepository
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Single

/**
 * The card of the party room that runs in the background: a tap goes back into the room.
 */
class LockerKtvModel : LockerKtvRepository {
    override fun getLatest(): Single<LockerKtv> = Single.fromCallable {
        // With no party room running, the Single fails instead of emitting, so callers get an
        // error and no card.
        if (!KtvFragmentProvider.isRunning()) throw IllegalStateException("no party room")
        // With no current user, the avatar is null.
        LockerKtv(ResourceUtils.getString(R.string.locker_ktv_title), ResourceUtils.getString(R.string.locker_back_to_room),
            R.string.locker_type_ktv, R.drawable.player_locker_type_ktv_bg, UserManager.getCurrentUser()?.avatar,
            LockerTypes.partyRoomUrl)
    }
}
