/*
 * Display-state callbacks handed to the inbox fragment built by the chat service.
 */
package com.lorrenia.quasato.chatinterfacelib

interface ChatInboxView {
    fun showLoading()
    fun showList()
    fun showEmpty()
    fun showRetry()
    fun hideLoadMore()
}
