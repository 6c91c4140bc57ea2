/*
 * Converts between integer gender codes and localized display strings in both directions. Each
 * lookup reads the string resources through ResourceUtils at the moment it is called, so the
 * result follows the current app language.
 */
package com.lorrenia.quasato.profile.editprofile.model

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class GenderType {
    companion object {
        //0-默认，1-男，2-女，3-保密
        const val TYPE_GENDER_DEFAULT = 0
        const val TYPE_GENDER_MALE = 1
        const val TYPE_GENDER_FEMALE = 2
        const val TYPE_GENDER_SECRET = 3
        /**
         * Returns an empty string for null and for any code without a branch, including
         * TYPE_GENDER_DEFAULT (0).
         */
        fun getGenderTypeString(type: Int?): String {
            return when (type) {
                TYPE_GENDER_FEMALE -> {
                    ResourceUtils.getString(R.string.profile_gender_female)
                }
                TYPE_GENDER_MALE -> {
                    ResourceUtils.getString(R.string.profile_gender_male)
                }
                TYPE_GENDER_SECRET -> {
                    ResourceUtils.getString(R.string.profile_gender_secret)
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Matches only the exact localized text, so an empty or unknown string maps back to 0; a
         * round trip of 0 gives "" and then 0 again.
         */
        fun getGenderType(genderTypeString: String): Int {
            return when (genderTypeString) {
                ResourceUtils.getString(R.string.profile_gender_secret) -> {
                    TYPE_GENDER_SECRET
                }
                ResourceUtils.getString(R.string.profile_gender_male) -> {
                    TYPE_GENDER_MALE
                }
                ResourceUtils.getString(R.string.profile_gender_female) -> {
                    TYPE_GENDER_FEMALE
                }
                else -> {
                    TYPE_GENDER_DEFAULT
                }
            }
        }
    }
}
