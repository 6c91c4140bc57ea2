/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). The table of a SELECT (or of a DELETE, from SQLite.delete).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import java.util.Collections;
import java.util.List;

public class From<T> implements ModelQueriable<T> {

    private final Class<T> table;
    private final boolean delete;

    From(Class<T> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, delete ? Where.Kind.DELETE : Where.Kind.SELECT, Collections.<SQLOperator>emptyList(), conditions);
    }

    @Override
    public List<T> queryList() {
        return where().queryList();
    }

    @Override
    public T querySingle() {
        return where().querySingle();
    }

    /** Runs the DELETE (of every row). */
    public void execute() {
        where().execute();
    }
}
