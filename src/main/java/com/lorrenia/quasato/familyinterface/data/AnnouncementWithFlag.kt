/*
 * Pairs a FamilyTrendAnnouncementBean with an enabled flag, both fixed at construction.
 */
package com.lorrenia.quasato.familyinterface.data

import com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean

class AnnouncementWithFlag(val bean: FamilyTrendAnnouncementBean, val enabled: Boolean)
