/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). column = value (column IS NULL for a null value); in an UPDATE's SET it assigns the value.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.ModelTable;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final Class<?> table;
    private final String column;
    private final T value;

    public Operator(Class<?> table, String column, T value) {
        this.table = table;
        this.column = column;
        this.value = value;
    }

    Object storedValue() {
        return value == null ? null : ModelTable.of(table).toDbValue(column, value);
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        Object stored = storedValue();
        sql.append(ModelTable.quote(column));
        if (stored == null) {
            sql.append(" IS NULL");
        } else {
            sql.append(" = ?");
            args.add(stored);
        }
    }

    void appendAssignment(StringBuilder sql, List<Object> args) {
        sql.append(ModelTable.quote(column)).append(" = ?");
        args.add(storedValue());
    }
}
