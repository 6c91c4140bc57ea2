/*
 * Remembers up to two email accounts as a JSON list in AppPreferences.emailOldUser.
 * saveCredentials and saveCurrentUser both build an EmailOlderUser and pass it to saveUser.
 * saveUser reads the list with getSavedUsers, replaces or appends the entry, orders it by logout
 * time, trims it and writes it back.
 */
package com.lorrenia.quasato.user.login.email

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserModel
import java.util.Locale

object EmailUserStore {

    fun getSavedUsers(): ArrayList<EmailOlderUser> {
        return try {
            // Any parse failure, such as malformed stored JSON, falls back to an empty list.
            Gsons.defaultGson().fromJson<ArrayList<EmailOlderUser>>(AppPreferences.emailOldUser, SavedUserListToken().type)
        } catch (ignored: Exception) {
            ArrayList()
        }
    }

    private fun saveUser(user: EmailOlderUser) {
        // Stamping the time now makes this user the newest entry when the list is sorted below.
        user.logoutTime = System.currentTimeMillis()

        var replace = false
        var users = getSavedUsers()
            .map {
                // Emails are compared exactly. A matching entry is swapped for the new object, and
                // an empty new password takes the stored one, so saveCurrentUser, which passes "",
                // keeps a remembered password.
                if (it.userEmail == user.userEmail) {
                    replace = true
                    if (user.userPassword.isEmpty()) {
                        user.userPassword = it.userPassword
                    }
                    user
                } else it
            } as ArrayList<EmailOlderUser>

        if (!replace) {
            users.add(user)
        }

        // The sort is ascending by logoutTime, so index 0 holds the oldest entry. For example,
        // with times 10, 20 and 30, the loop below removes 10.
        if (users.size > 1) {
            users.sortWith(LogoutTimeComparator())
        }
        // Keep only the two most recently logged out users.
        while (users.size > 2) {
            users.removeAt(0)
        }

        try {
            // If serialization throws, nothing is written and the previously stored list stays.
            AppPreferences.emailOldUser = Gsons.defaultGson().toJson(users)
        } catch (e: Exception) {
        }
    }

    class SavedUserListToken : TypeToken<ArrayList<EmailOlderUser>>()

    class LogoutTimeComparator : Comparator<EmailOlderUser> {
        override fun compare(user1: EmailOlderUser, user2: EmailOlderUser): Int {
            return compareValues(user1.logoutTime, user2.logoutTime)
        }
    }

    fun saveCredentials(userBean: UserModel, email: String, password: String) {
        // The email is lowercased with the default locale before it goes into UserPreferences and
        // the list.
        val email = email.lowercase(Locale.getDefault())
        UserPreferences.userEmail = email
        saveUser(EmailOlderUser(email, userBean.avatar ?: "", password))
    }

    fun saveCurrentUser() {
        val email = UserPreferences.userEmail
        // With no remembered email there is no entry to update, so nothing is saved.
        if (email.isEmpty()) return

        val userBean = UserManager.getCurrentUser()
        saveUser(EmailOlderUser(email, userBean?.avatar ?: "", ""))
    }
}
