/*
 * Unchecked error for an item class lacking a registered binder; its message adds the class's
 * simple name and PageTracker's current page.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype;

import com.lorrenia.quasato.util.PageTracker;

public class BinderNotFoundException extends RuntimeException {
    public BinderNotFoundException(Class<?> rule) {
        super("Do you have registered the binder for " + rule.getSimpleName() + ".class in the adapter/pool?, page: " + PageTracker.getInstance().getCurrentPage());
    }
}
