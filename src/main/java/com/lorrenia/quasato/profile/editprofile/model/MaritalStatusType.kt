/*
 * Converts between integer marital status codes 0 to 8 and localized display strings in both
 * directions, reading string resources through ResourceUtils on every call. getMaritalStatusString
 * turns a stored code into label text. getMaritalStatusType maps label text back to its code. Both
 * functions must stay paired branch for branch, or a label would not map back to the code it came
 * from.
 */
package com.lorrenia.quasato.profile.editprofile.model

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

class MaritalStatusType {

    /**
     * Only the default and keep-secret codes are public; callers can reach the other codes only
     * through the two conversion functions.
     */
    companion object {
        //0-默认，1-单身，2-求好友，3-恋爱中，4-订婚，5-已婚，6-离婚，7-已丧偶，8-保密
        const val TYPE_MARITAL_STATUS_DEFAULT = 0
        //1-单身
        private const val TYPE_MARITAL_STATUS_SINGLE = 1
        //2-求好友
        private const val TYPE_MARITAL_STATUS_SEEKING_CONTACTS = 2
        //3-恋爱中
        private const val TYPE_MARITAL_STATUS_IN_A_RELATIONSHIP = 3
        //4-订婚
        private const val TYPE_MARITAL_STATUS_ENGAGED = 4
        //5-已婚
        private const val TYPE_MARITAL_STATUS_MARRIED = 5
        //6-离婚
        private const val TYPE_MARITAL_STATUS_DIVORCED = 6
        //7-丧偶
        private const val TYPE_MARITAL_STATUS_WIDOWED = 7
        //8-保密
        const val TYPE_MARITAL_STATUS_KEEP_SECRET = 8

        /**
         * Null, 0 and any value above 8 fall through to an empty string, because only codes 1 to 8
         * have branches.
         */
        fun getMaritalStatusString(type: Int?): String {
            return when(type) {
                TYPE_MARITAL_STATUS_SINGLE -> {
                    ResourceUtils.getString(R.string.profile_marital_status_single)
                }
                TYPE_MARITAL_STATUS_SEEKING_CONTACTS -> {
                    ResourceUtils.getString(R.string.profile_marital_status_seeking_contacts)
                }
                TYPE_MARITAL_STATUS_IN_A_RELATIONSHIP -> {
                    ResourceUtils.getString(R.string.profile_marital_status_in_relationship)

                }
                TYPE_MARITAL_STATUS_ENGAGED -> {
                    // This resource id must stay identical to the one matched in
                    // getMaritalStatusType, or the engaged code would no longer round trip.
                    ResourceUtils.getString(R.string.profile_marital_status_dngaged)

                }
                TYPE_MARITAL_STATUS_MARRIED -> {
                    ResourceUtils.getString(R.string.profile_marital_status_married)
                }
                TYPE_MARITAL_STATUS_DIVORCED -> {
                    ResourceUtils.getString(R.string.profile_marital_status_divorced)
                }
                TYPE_MARITAL_STATUS_WIDOWED -> {
                    ResourceUtils.getString(R.string.profile_marital_status_widowed)
                }
                TYPE_MARITAL_STATUS_KEEP_SECRET -> {
                    ResourceUtils.getString(R.string.profile_marital_status_secret)

                }
                else -> {""}
            }
        }

        /**
         * Branch subjects are evaluated from top to bottom and the first equal label wins. If two
         * resources ever held the same text, the code listed earlier would be returned.
         */
        fun getMaritalStatusType(maritalStatusString: String): Int {
            return when(maritalStatusString) {
                ResourceUtils.getString(R.string.profile_marital_status_single) -> {
                    TYPE_MARITAL_STATUS_SINGLE
                }
                ResourceUtils.getString(R.string.profile_marital_status_seeking_contacts) -> {
                    TYPE_MARITAL_STATUS_SEEKING_CONTACTS
                }
                ResourceUtils.getString(R.string.profile_marital_status_in_relationship) -> {
                    TYPE_MARITAL_STATUS_IN_A_RELATIONSHIP
                }
                // Uses the same resource id as the engaged case in getMaritalStatusString, so the
                // engaged label maps back to code 4.
                ResourceUtils.getString(R.string.profile_marital_status_dngaged) -> {
                    TYPE_MARITAL_STATUS_ENGAGED
                }
                ResourceUtils.getString(R.string.profile_marital_status_married) -> {
                    TYPE_MARITAL_STATUS_MARRIED
                }
                ResourceUtils.getString(R.string.profile_marital_status_divorced) -> {
                    TYPE_MARITAL_STATUS_DIVORCED
                }
                ResourceUtils.getString(R.string.profile_marital_status_widowed) -> {
                    TYPE_MARITAL_STATUS_WIDOWED
                }
                ResourceUtils.getString(R.string.profile_marital_status_secret) -> {
                    TYPE_MARITAL_STATUS_KEEP_SECRET
                }
                else -> {
                    // An empty string, an unknown label, or a label from another language than the
                    // current one all map to 0.
                    TYPE_MARITAL_STATUS_DEFAULT
                }
            }
        }
    }
}
