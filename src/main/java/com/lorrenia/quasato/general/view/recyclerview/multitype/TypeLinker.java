/*
 * Maps an item object to a Class and to a key object, both supplied by implementations.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype;

public interface TypeLinker {
    Class getItemClass(Object obj);

    Object getItemKey(Object obj);
}
