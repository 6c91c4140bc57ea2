package com.lorrenia.chatlib.bean.invite

/** The inbox's entrance to the family invitations that the user received. */
class FamilyInviteEntrance
