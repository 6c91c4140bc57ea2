/*
 * A marker view type for family application lists that adds nothing to ListView.
 */
package com.lorrenia.quasato.message.contract

import com.lorrenia.quasato.general.list.ListView

interface FamilyApplicationType : ListView
