/*
 * Maps NotificationQueue objects to rows of the DBNotificationQueue table and back. The eleven
 * column properties, the ALL_COLUMN_PROPERTIES array, the SQL strings and the bind methods all use
 * the same column order, id through bean, so position N in every insert and update statement names
 * the same column. Each path that writes or matches the id turns a null id into "". That keeps
 * insert, update, delete, the existence check and cursor loading pointed at one key, and id is the
 * table's only primary key column.
 */
package com.lorrenia.quasato.push.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.g.a.o;
import com.raizlabs.android.dbflow.g.a.r;
import com.raizlabs.android.dbflow.structure.b.g;
import com.raizlabs.android.dbflow.structure.b.i;
import com.raizlabs.android.dbflow.structure.b.j;
import com.raizlabs.android.dbflow.structure.f;

public final  class NotificationQueueAdapter extends f<NotificationQueue>{

    /**
     * Each property names one column of NotificationQueue; its type argument follows the column's
     * SQL type in getCreationQuery, String for TEXT and Long or Integer for INTEGER.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> ID = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "id");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> UID = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "uid");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Integer> STATUS = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "status");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> TYPE = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "type");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> SHOW_TYPE = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "showType");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> TRIGGER_TYPE = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "trigger_type");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> SUB_TYPE = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class,"sub_type");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> START_TIME = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class,"start_time");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> END_TIME = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class,"end_time");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Integer> PRIORITY = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "priority");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> BEAN = new com.raizlabs.android.dbflow.g.a.a.b_2<>(NotificationQueue.class, "bean");

    /**
     * The order here matches the column list in getCompiledStatementQuery and the SET list in
     * getUpdateStatementQuery; reordering one without the others would pair values with the wrong
     * columns.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.a_2[] ALL_COLUMN_PROPERTIES = new com.raizlabs.android.dbflow.g.a.a.a_2[]{ID,UID,STATUS,TYPE,SHOW_TYPE,TRIGGER_TYPE,SUB_TYPE,START_TIME,END_TIME,PRIORITY,BEAN};

    public NotificationQueueAdapter(com.raizlabs.android.dbflow.config.d_2 databaseHolder) {
        super(databaseHolder);
    }

    @Override
    public final Class<NotificationQueue> getModelClass() {
        return NotificationQueue.class;
    }

    @Override
    public final String getTableName() {
        return "`DBNotificationQueue`";
    }

    /**
     * Returns an empty model, as newInstance does; loadFromCursor is what fills it.
     */
    public final NotificationQueue createModel() {
        return new NotificationQueue();
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.b_2 getProperty(String columnName) {
        // The name is converted before matching, and the cases only accept the backtick-wrapped
        // form, e.g. "`priority`" yields PRIORITY; a name that does not convert to one of the
        // eleven quoted names reaches the default branch and throws IllegalArgumentException.
        columnName = com.raizlabs.android.dbflow.g.c_2.c(columnName);
        switch(columnName) {
            case "`id`":
            {
                return ID;
            }
            case "`uid`":
            {
                return UID;
            }
            case "`status`":
            {
                return STATUS;
            }
            case "`type`":
            {
                return TYPE;
            }
            case "`showType`":
            {
                return SHOW_TYPE;
            }
            case "`trigger_type`":
            {
                return TRIGGER_TYPE;
            }
            case "`sub_type`":
            {
                return SUB_TYPE;
            }
            case "`start_time`":
            {
                return START_TIME;
            }
            case "`end_time`":
            {
                return END_TIME;
            }
            case "`priority`":
            {
                return PRIORITY;
            }
            case "`bean`":
            {
                return BEAN;
            }
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.a_2[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, NotificationQueue model) {
        // Insert values and general content values are the same set, so both entry points write
        // all eleven columns including id.
        bindToContentValues(values, model);
    }

    public final void bindToContentValues(ContentValues values, NotificationQueue model) {
        // A null id is stored as "" rather than left out, matching the "" used by the statement
        // binders and getPrimaryConditionClause.
        values.put("`id`", model.getId() != null ? model.getId() : "");
        values.put("`uid`", model.getUid());
        values.put("`status`", model.getStatus());
        values.put("`type`", model.getType());
        values.put("`showType`", model.getShowType());
        values.put("`trigger_type`", model.getTriggerType());
        values.put("`sub_type`", model.getSubType());
        values.put("`start_time`", model.getStartTime());
        values.put("`end_time`", model.getEndTime());
        values.put("`priority`", model.getPriority());
        values.put("`bean`", model.getBean());
    }

    @Override
    public final void bindToInsertStatement(g statement, NotificationQueue model, int start) {
        bindInsertStatement(statement, model, start);
    }

    /**
     * Positions are shifted by start: with start 0, id lands at 1 and bean at 11; with start 5,
     * they land at 6 and 16. The order follows the column list of getCompiledStatementQuery.
     */
    public final void bindInsertStatement(g statement, NotificationQueue model, int start) {
        if (model.getId() != null) statement.a(1 + start, model.getId());
        else statement.a(1 + start, "");
        statement.b(2 + start, model.getUid());
        statement.a(3 + start, model.getStatus());
        statement.b(4 + start, model.getType());
        statement.b(5 + start, model.getShowType());
        statement.b(6 + start, model.getTriggerType());
        statement.b(7 + start, model.getSubType());
        statement.a(8 + start, model.getStartTime());
        statement.a(9 + start, model.getEndTime());
        statement.a(10 + start, model.getPriority());
        statement.b(11 + start, model.getBean());
    }

    @Override
    public final void bindToUpdateStatement(g statement, NotificationQueue model) {
        bindStatement(statement, model);
    }

    /**
     * Fills the eleven SET placeholders of getUpdateStatementQuery at positions 1 to 11 and then
     * the WHERE placeholder at 12, so the id is bound twice, once as the new value and once to
     * find the row.
     */
    public final void bindStatement(g statement, NotificationQueue model) {
        if (model.getId() != null) {
            statement.a(1, model.getId());
        }
        else {
            statement.a(1, "");
        }
        statement.b(2, model.getUid());
        statement.a(3, model.getStatus());
        statement.b(4, model.getType());
        statement.b(5, model.getShowType());
        statement.b(6, model.getTriggerType());
        statement.b(7, model.getSubType());
        statement.a(8, model.getStartTime());
        statement.a(9, model.getEndTime());
        statement.a(10, model.getPriority());
        statement.b(11, model.getBean());
        // Position 12 is the WHERE `id`=? match and uses the same "" fallback as position 1, so a
        // model with a null id updates the row stored under "".
        if (model.getId() != null) {
            statement.a(12, model.getId());
        }
        else {
            statement.a(12, "");
        }
    }

    @Override
    public final void bindToDeleteStatement(g statement, NotificationQueue model) {
        // getDeleteStatementQuery has a single placeholder, so only the id is bound, with the same
        // "" fallback for null.
        if (model.getId() != null) {
            statement.a(1, model.getId());
        }
        else {
            statement.a(1, "");
        }
    }

    @Override
    public final void loadFromCursor(j cursor, NotificationQueue model) {
        // Columns are read by name, not position, so this order need not follow the table. The id
        // read passes "" as its second argument, mirroring the "" written for a null id.
        model.setId(cursor.a("id", ""));

        model.setUid(cursor.a("uid"));

        model.setStatus(cursor.b("status"));

        model.setType(cursor.a("type"));

        model.setShowType(cursor.a("showType"));

        model.setTriggerType(cursor.a("trigger_type"));

        model.setSubType(cursor.a("sub_type"));

        // The (Long) and (Integer) casts on null pick the overload by type for the nullable
        // numeric columns; status is read through a separate call.
        model.setStartTime(cursor.a("start_time", (Long)null));

        model.setEndTime(cursor.a("end_time", (Long)null));

        model.setPriority(cursor.a("priority", (Integer)null));

        model.setBean(cursor.a("bean"));
    }

    @Override
    public final boolean exists(NotificationQueue model, i wrapper) {
        return existsInDatabase(model, wrapper);
    }

    /**
     * Existence depends only on the id. The query is built for NotificationQueue with the clause
     * from getPrimaryConditionClause and evaluated with wrapper, so two models with equal ids but
     * different other fields count as the same row.
     */
    public final boolean existsInDatabase(NotificationQueue model, i wrapper) {
        return r.b().a(NotificationQueue.class).a(getPrimaryConditionClause(model)).c(wrapper);
    }

    @Override
    public final o getPrimaryConditionClause(NotificationQueue model) {
        o clause = o.i();
        // The condition is on ID alone, matching PRIMARY KEY(`id`) in getCreationQuery; a null id
        // becomes "" so the lookup agrees with what the binders wrote.
        clause.a(ID.a(model.getId() != null ? model.getId() : ""));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `DBNotificationQueue`(`id`,`uid`,`status`,`type`,`showType`,`trigger_type`,`sub_type`,`start_time`,`end_time`,`priority`,`bean`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes this statement do nothing when the table already exists, so editing
        // the column list here does not change an existing table.
        return "CREATE TABLE IF NOT EXISTS `DBNotificationQueue`(`id` TEXT, `uid` TEXT, `status` INTEGER, `type` TEXT, `showType` TEXT, `trigger_type` TEXT, `sub_type` TEXT, `start_time` INTEGER, `end_time` INTEGER, `priority` INTEGER, `bean` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The SET list repeats the insert column order, and the trailing WHERE adds a twelfth
        // placeholder that bindStatement fills with the id.
        return "UPDATE `DBNotificationQueue` SET `id`=?,`uid`=?,`status`=?,`type`=?,`showType`=?,`trigger_type`=?,`sub_type`=?,`start_time`=?,`end_time`=?,`priority`=?,`bean`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `DBNotificationQueue` WHERE `id`=?";
    }

    @Override
    public final NotificationQueue newInstance() {
        return new NotificationQueue();
    }
}
