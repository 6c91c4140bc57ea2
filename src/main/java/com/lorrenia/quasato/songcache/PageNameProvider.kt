/*
 * Lets a log source or context supply the page name that SongPlayHelper prefers over a source
 * name.
 */
package com.lorrenia.quasato.songcache

interface PageNameProvider {
    fun getPageName(): String
}
