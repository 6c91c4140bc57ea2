/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). Where queries start: SELECT, UPDATE and DELETE on a model's table.
 */
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {

    private SQLite() {
    }

    public static Select select() {
        return new Select();
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }

    public static Delete delete() {
        return new Delete();
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(table, true);
    }
}
