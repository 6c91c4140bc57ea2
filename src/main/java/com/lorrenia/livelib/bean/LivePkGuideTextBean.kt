package com.lorrenia.livelib.bean

/**
 * The PK guide's text.
 */
class LivePkGuideTextBean
