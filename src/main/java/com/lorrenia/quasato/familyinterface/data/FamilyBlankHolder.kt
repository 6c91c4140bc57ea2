/*
 * Declares an empty class with no fields, members or constructor arguments.
 */
package com.lorrenia.quasato.familyinterface.data

class FamilyBlankHolder
