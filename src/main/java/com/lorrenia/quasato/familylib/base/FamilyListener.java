/*
 * Interface inheriting ListView's members and adding none of its own.
 */
package com.lorrenia.quasato.familylib.base;

import com.lorrenia.quasato.general.list.ListView;

public interface FamilyListener extends ListView {
}
