/*
 * Declares an empty class with no members or behaviour.
 */
package com.lorrenia.quasato.general.contentlanguage

class ContentLanguageStub
