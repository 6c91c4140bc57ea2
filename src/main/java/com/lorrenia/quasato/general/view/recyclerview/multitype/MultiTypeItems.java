package com.lorrenia.quasato.general.view.recyclerview.multitype;

import java.util.List;

/**
 * A list's items kept by type (K), in the order the types were added; getItems() is the whole list.
 */
public interface MultiTypeItems<K> {

    void addType(K type);

    void addItems(K type, List<?> items);

    void clearType(K type);

    List<?> getItems();
}
