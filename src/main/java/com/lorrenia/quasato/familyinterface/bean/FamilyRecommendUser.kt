package com.lorrenia.quasato.familyinterface.bean

/**
 * A member of a family recommended to follow, as the family's moments list shows it.
 */
class FamilyRecommendUser(var familyMember: FamilyMember? = null)
