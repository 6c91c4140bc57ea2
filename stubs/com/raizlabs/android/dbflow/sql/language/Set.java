/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). The SET part of an UPDATE: each Operator assigns its value to its column.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.Arrays;
import java.util.List;

public class Set<T> {

    private final Class<T> table;
    private final List<SQLOperator> assignments;

    Set(Class<T> table, SQLOperator[] assignments) {
        this.table = table;
        this.assignments = Arrays.asList(assignments);
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(table, Where.Kind.UPDATE, assignments, conditions);
    }

    /** Updates every row. */
    public void execute() {
        where().execute();
    }
}
