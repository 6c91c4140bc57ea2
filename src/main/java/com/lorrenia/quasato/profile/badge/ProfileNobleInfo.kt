/*
 * Holds a noble flag and an image string in private mutable properties that only the constructor
 * sets, since the class has no body.
 */
package com.lorrenia.quasato.profile.badge

class ProfileNobleInfo(private var noble: Boolean, private var nobleImage: String)
