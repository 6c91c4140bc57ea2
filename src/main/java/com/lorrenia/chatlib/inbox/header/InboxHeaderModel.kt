package com.lorrenia.chatlib.inbox.header

/**
 * The banner row at the top of a chat list; all such rows are the same row.
 */
class InboxHeaderModel
