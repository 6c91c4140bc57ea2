/*
 * A memberless singleton: its single instance carries no data, only identity.
 */
package com.lorrenia.framework.utils.ext

object EmptyObject
