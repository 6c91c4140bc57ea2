/*
 * Gives Gson the full HashMap<String, ShowTimesBean> type for parsing the saved counts.
 */
package com.lorrenia.quasato.push

import com.google.gson.reflect.TypeToken

internal class ShowTimesTypeToken : TypeToken<HashMap<String, ShowTimesBean>>()
