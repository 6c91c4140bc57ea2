/*
 * Joins string lists into comma-separated text.
 */
@file:JvmName("StringLists")

package com.lorrenia.quasato.user.animation

import com.lorrenia.framework.utils.ext.isNullOrEmpty

/*
 * String列表操作相关函数
 */

fun joinCodes(codeLists: ArrayList<String>): String {
    // An empty list yields an empty string; otherwise [a, b] gives a,b with no trailing comma.
    if (codeLists.isNullOrEmpty()) return ""
    val sb = StringBuilder()
    codeLists.forEachIndexed { index, s ->
        sb.append(s)
        if (index != codeLists.size - 1) {
            sb.append(",")
        }
    }
    return sb.toString()
}

fun joinNames(nameLists: ArrayList<String>): String {
    if (nameLists.isNullOrEmpty()) return ""
    val sb = StringBuilder()
    nameLists.forEachIndexed { index, s ->
        sb.append(s.substringBefore("(", s))
        if (index != nameLists.size - 1) {
            sb.append(",")
        }
    }
    return sb.toString()
}
