/*
 * Gives Gson the full List<PushEntry> type, which erasure would lose.
 */
package com.lorrenia.quasato.push

import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.push.db.PushEntry

internal class PushListTypeToken : TypeToken<List<PushEntry>>()
