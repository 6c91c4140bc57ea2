/*
 * A plain ArrayList of Object, so one list can hold items of mixed types.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype;

import java.util.ArrayList;

public class ItemList extends ArrayList<Object> {
}
