/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). UPDATE of a model's table.
 */
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public Set<T> set(SQLOperator... assignments) {
        return new Set<>(table, assignments);
    }
}
