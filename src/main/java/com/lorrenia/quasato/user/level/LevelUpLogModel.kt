/*
 * Gson-mapped record holding the level sent as "popup_level".
 */
package com.lorrenia.quasato.user.level

import com.google.gson.annotations.SerializedName

class LevelUpLogModel(@SerializedName("popup_level")
                      val popupLevel: Int)
