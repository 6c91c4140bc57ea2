/*
 * Empty class with a no-argument constructor and no members.
 */
package com.lorrenia.baserecord.holder

class RecordHolder()
