package com.lorrenia.chatlib.chat.function

import com.lorrenia.quasato.general.list.ListView

/**
 * The list of a family chat group's members who are live now.
 */
interface GroupLiveListView : ListView
