/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). The WHERE part (conditions joined by AND), the order and the limit of a statement; a SELECT reads
 * rows into models, an UPDATE or DELETE runs with execute() (or async().execute() in the background).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.ModelTable;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<T> implements ModelQueriable<T> {

    enum Kind { SELECT, UPDATE, DELETE }

    private final Class<T> table;
    private final Kind kind;
    private final List<SQLOperator> assignments;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;

    Where(Class<T> table, Kind kind, List<SQLOperator> assignments, SQLOperator[] conditions) {
        this.table = table;
        this.kind = kind;
        this.assignments = assignments;
        this.conditions.addAll(Arrays.asList(conditions));
    }

    public Where<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public Where<T> orderBy(Property<?> property, boolean ascending) {
        orders.add(ModelTable.quote(property.getColumnName()) + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        this.limit = count;
        return this;
    }

    private String build(List<Object> args) {
        String name = ModelTable.quote(ModelTable.of(table).getName());
        StringBuilder sql = new StringBuilder();
        switch (kind) {
            case SELECT:
                sql.append("SELECT * FROM ").append(name);
                break;
            case DELETE:
                sql.append("DELETE FROM ").append(name);
                break;
            case UPDATE:
                sql.append("UPDATE ").append(name).append(" SET ");
                for (int i = 0; i < assignments.size(); i++) {
                    if (i > 0) sql.append(", ");
                    ((Operator<?>) assignments.get(i)).appendAssignment(sql, args);
                }
                break;
        }
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(sql, args);
        }
        // Order and limit are written only for a SELECT and are dropped from an UPDATE or DELETE,
        // whereas DBFlow's own Where appends ORDER BY and LIMIT whatever the statement is.
        if (kind == Kind.SELECT) {
            for (int i = 0; i < orders.size(); i++) sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
            if (limit >= 0) sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    @Override
    public List<T> queryList() {
        if (kind != Kind.SELECT) throw new IllegalStateException("not a SELECT");
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        String[] stringArgs = new String[args.size()];
        for (int i = 0; i < stringArgs.length; i++) stringArgs[i] = String.valueOf(args.get(i));
        return ModelTable.of(table).query(sql, stringArgs);
    }

    @Override
    public T querySingle() {
        if (limit < 0) limit = 1;
        List<T> rows = queryList();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs an UPDATE or DELETE. */
    public void execute() {
        if (kind == Kind.SELECT) {
            queryList();
            return;
        }
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        ModelTable.of(table).execute(sql, args.toArray());
    }

    public AsyncQuery async() {
        return new AsyncQuery(this::execute);
    }
}
