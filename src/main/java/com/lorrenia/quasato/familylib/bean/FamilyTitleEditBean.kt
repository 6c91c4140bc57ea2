/*
 * Holds one edited text, carried as the "content" field.
 */
package com.lorrenia.quasato.familylib.bean

import com.google.gson.annotations.SerializedName

data class FamilyTitleEditBean(@SerializedName("content") val content: String?)
