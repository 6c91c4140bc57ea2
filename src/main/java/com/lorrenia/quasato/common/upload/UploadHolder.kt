/*
 * Empty singleton object with no members or state.
 */
package com.lorrenia.quasato.common.upload

object UploadHolder
