package com.lorrenia.quasato.locker.helper

import java.util.Observable

/**
 * Tells its observers when the lock screen shows (true) or goes (false).
 */
object LockerHelper : Observable() {
    @Volatile
    var isLockerShown = false
        private set

    fun setLockerShown(shown: Boolean) {
        if (isLockerShown == shown) return
        isLockerShown = shown
        setChanged()
        notifyObservers(shown)
    }
}
