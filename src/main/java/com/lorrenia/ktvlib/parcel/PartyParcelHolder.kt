/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lorrenia.ktvlib.parcel

class PartyParcelHolder
