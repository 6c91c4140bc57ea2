/*
 * Empty class with no members or state.
 */
package com.lorrenia.quasato.general.contentlanguage

class LanguagePlaceholder
