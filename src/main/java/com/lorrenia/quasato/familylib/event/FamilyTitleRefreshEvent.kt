package com.lorrenia.quasato.familylib.event

/** Asks the titles page to load the family's titles again. */
class FamilyTitleRefreshEvent
