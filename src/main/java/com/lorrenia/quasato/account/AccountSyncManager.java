package com.lorrenia.quasato.account;

import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.schedulers.Schedulers;

/**
 * Brings the stored account in line with the server at start-up: makes sure a session exists and
 * then fetches the current user again, which stores it.
 */
public class AccountSyncManager {

    /**
     * @param forceLogin  open a new session even when one exists
     * @param refreshUser fetch the current user once a session exists
     */
    public void sync(boolean forceLogin, boolean refreshUser) {
        UserManager.tryLogin(forceLogin)
                .filter(loggedIn -> loggedIn && refreshUser)
                .flatMap(loggedIn -> UserManager.getCurrentUserObservable())
                .subscribeOn(Schedulers.io())
                .subscribe(user -> Logger.log("account synced"),
                        error -> Logger.error("account sync failed", error));
    }
}
