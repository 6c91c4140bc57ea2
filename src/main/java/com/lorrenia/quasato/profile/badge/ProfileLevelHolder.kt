/*
 * Declares an empty class; it carries no fields or behavior of its own.
 */
package com.lorrenia.quasato.profile.badge

class ProfileLevelHolder
