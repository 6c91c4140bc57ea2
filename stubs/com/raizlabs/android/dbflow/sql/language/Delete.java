/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). A DELETE before its table is named (SQLite.delete()).
 */
package com.raizlabs.android.dbflow.sql.language;

public final class Delete {

    Delete() {
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, true);
    }
}
