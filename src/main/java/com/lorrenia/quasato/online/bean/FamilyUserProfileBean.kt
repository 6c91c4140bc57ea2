package com.lorrenia.quasato.online.bean

/**
 * A user's profile read for the family room page (the same endpoint as the user profile).
 */
class FamilyUserProfileBean
