/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). A condition on a column, written as SQL with its values as parameters.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends this condition to sql, with ? for each value, and adds the values to args. */
    void appendConditionToQuery(StringBuilder sql, List<Object> args);
}
