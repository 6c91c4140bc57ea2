/*
 * Card type for the feature slot of DuetListResponse; all of its fields come from DuetCard.
 */
package com.lorrenia.quasato.activity.duet

class DuetFeature : DuetCard()
