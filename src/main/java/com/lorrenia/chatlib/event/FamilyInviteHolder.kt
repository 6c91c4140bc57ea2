/*
 * Plain holder of a nullable FamilyInviteInfoBean; it is not a data class, so equality is by
 * reference.
 */
package com.lorrenia.chatlib.event

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean

class FamilyInviteHolder(val inviteInfo: FamilyInviteInfoBean?)
