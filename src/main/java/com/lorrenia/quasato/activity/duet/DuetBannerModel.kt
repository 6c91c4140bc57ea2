/*
 * Marks a DuetCard as a banner, so DuetBannerItemBinder and the full-width span can pick it out by
 * type.
 */
package com.lorrenia.quasato.activity.duet

class DuetBannerModel : DuetCard()
