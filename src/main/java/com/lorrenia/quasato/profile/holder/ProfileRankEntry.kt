/*
 * Holds a name, a position and a duringTime as three read-only strings.
 */
package com.lorrenia.quasato.profile.holder

class ProfileRankEntry(val name: String, val position: String, val duringTime: String)
