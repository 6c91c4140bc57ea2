package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.quasato.general.list.ListView

/**
 * The page of users found for the typed name.
 */
interface SearchAtUserView : ListView
