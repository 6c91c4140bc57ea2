/*
 * The Gson model for the user level info response. It holds the user, the experience data, the
 * privilege icons, the upgrade text and the level description. Each part is nullable and stays
 * null when its key is absent. The presenter reads getUser() from it for the update event, and the
 * model itself is passed to the view.
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName
import com.lorrenia.quasato.user.model.UserModel

class UserLevelInfo {
    @field:SerializedName("user")
    private var user: UserModel? = null
    @field:SerializedName("level")
    private var level: UserExperienceModel? = null
    /**
     * An ArrayList is declared, so Gson builds the list directly. A missing "icons" key leaves it
     * null, not empty.
     */
    @field:SerializedName("icons")
    private var icons: ArrayList<LevelPrivilege>? = null
    @field:SerializedName("upgrade_description")
    private var upgradeDescription: UpgradeDescription? = null
    @field:SerializedName("level_description")
    private var levelDescription: UserLevelDescriptionModel? = null

    fun getUser(): UserModel? {
        return user
    }

    fun getLevel(): UserExperienceModel? {
        return level
    }

    fun getIcons(): ArrayList<LevelPrivilege>? {
        return icons
    }

    fun getUpgradeDescription(): UpgradeDescription? {
        return upgradeDescription
    }

    fun getLevelDescription(): UserLevelDescriptionModel? {
        return levelDescription
    }
}
