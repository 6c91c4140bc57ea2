/*
 * Maps PropsDBModel objects to the `props` table and back for DBFlow. The static column fields
 * name each table column. The bind and put methods copy model fields into numbered positions or
 * ContentValues, in the column order of the matching SQL strings, and readFromCursor copies a row
 * into a model. The auto-incremented id is the key for update, delete and existence checks. The
 * Boolean download flag is the one field that passes through booleanConverter: it is stored as
 * INTEGER and turned back into a Boolean on read.
 */
package com.lorrenia.quasato.general.db.props;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.b.h;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.d_2;
import com.raizlabs.android.dbflow.config.e;
import com.raizlabs.android.dbflow.g.a.o;
import com.raizlabs.android.dbflow.g.a.q;
import com.raizlabs.android.dbflow.g.a.r;
import com.raizlabs.android.dbflow.structure.b.g;
import com.raizlabs.android.dbflow.structure.b.i;
import com.raizlabs.android.dbflow.structure.b.j;
import com.raizlabs.android.dbflow.structure.f;

public final class PropsAdapter extends f<PropsDBModel> {
    /**
     * Column handles for PropsDBModel, one per table column, named as in getCreationQuery;
     * getProperty and allColumns hand out these same instances.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colId =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) PropsDBModel.class, "id");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colPropsId =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) PropsDBModel.class, "propsId");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colName =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) PropsDBModel.class, "name");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colIconUrl =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) PropsDBModel.class, "iconUrl");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colPkgUrl =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) PropsDBModel.class, "pkgUrl");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colPkgLocalUrl =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) PropsDBModel.class, "pkgLocalUrl");

    /**
     * isPkgDownloaded has an Integer column side and a Boolean model side; its converter is
     * fetched from the PropsAdapter instance that FlowManager.g returns for the table, since
     * booleanConverter is an instance field and this field is static.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.c_2<Integer,Boolean> colIsPkgDownloaded =
            new com.raizlabs.android.dbflow.g.a.a.c_2<Integer,Boolean>((Class<?>) PropsDBModel.class, "isPkgDownloaded", true,
        new com.raizlabs.android.dbflow.g.a.a.c_2.a_2() {
            @Override
            public h a(Class<?> table) {
                return ((PropsAdapter)FlowManager.g(table)).booleanConverter;
            }
        });

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colUpdateTime =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) PropsDBModel.class, "updateTime");

    /**
     * Listed in table column order, id first; getAllColumnProperties returns this array itself, so
     * every caller shares one array.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.a_2[] allColumns = {colId,colPropsId,colName,colIconUrl,colPkgUrl,colPkgLocalUrl,colIsPkgDownloaded,colUpdateTime};

    /**
     * Set once in the constructor from holder's Boolean converter; used both when writing
     * isPkgDownloaded and when reading it back.
     */
    private final com.raizlabs.android.dbflow.b.c_2 booleanConverter;

    public PropsAdapter(e holder, d_2 databaseDefinition) {
        super(databaseDefinition);
        booleanConverter = (com.raizlabs.android.dbflow.b.c_2) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final Class<PropsDBModel> getModelClass() {
        return PropsDBModel.class;
    }

    @Override
    public final String getTableName() {
        return "`props`";
    }

    @Override
    public final PropsDBModel newInstance() {
        return new PropsDBModel();
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.b_2 getProperty(String columnName) {
        // The switch compares backtick-quoted names such as `name` against the result of this
        // call; any other name throws IllegalArgumentException.
        columnName = com.raizlabs.android.dbflow.g.c_2.c(columnName);
        switch (columnName) {
            case "`id`": {
                return colId;
            }
            case "`propsId`": {
                return colPropsId;
            }
            case "`name`": {
                return colName;
            }
            case "`iconUrl`": {
                return colIconUrl;
            }
            case "`pkgUrl`": {
                return colPkgUrl;
            }
            case "`pkgLocalUrl`": {
                return colPkgLocalUrl;
            }
            case "`isPkgDownloaded`": {
                return colIsPkgDownloaded;
            }
            case "`updateTime`": {
                return colUpdateTime;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(PropsDBModel model, Number id) {
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(PropsDBModel model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final com.raizlabs.android.dbflow.g.d.c_2<PropsDBModel> createSingleModelSaver() {
        return new com.raizlabs.android.dbflow.g.d.a_2<PropsDBModel>();
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.a_2[] getAllColumnProperties() {
        return allColumns;
    }

    /**
     * Leaves id out, as bindToInsertValues needs, because the AUTOINCREMENT column picks the key
     * when an insert omits it.
     */
    public final void putValuesWithoutId(ContentValues values, PropsDBModel model) {
        values.put("`propsId`", model.getPropsId());
        values.put("`name`", model.getName());
        values.put("`iconUrl`", model.getIconUrl());
        values.put("`pkgUrl`", model.getPkgUrl());
        values.put("`pkgLocalUrl`", model.getPkgLocalUrl());
        // A null flag is written as SQL NULL instead of going through the converter; a set flag is
        // stored in its converted Integer form.
        values.put("`isPkgDownloaded`", model.getPkgDownloaded() != null ? booleanConverter.a(model.getPkgDownloaded()) : null);
        values.put("`updateTime`", model.getUpdateTime());
    }

    /**
     * The same values plus id, used by bindToContentValues when the row's key must be written too.
     */
    public final void putAllValues(ContentValues values, PropsDBModel model) {
        values.put("`id`", model.getId());
        putValuesWithoutId(values, model);
    }

    /**
     * Binds the seven non-id fields at start+1 through start+7: with start 0 they fill the seven
     * placeholders of getInsertStatementQuery, and with start 1 they follow id in
     * getCompiledStatementQuery.
     */
    public final void bindInsertValues(g entity,
            PropsDBModel model, int start) {
        entity.a(start + 1, model.getPropsId());
        entity.b(start + 2, model.getName());
        entity.b(start + 3, model.getIconUrl());
        entity.b(start + 4, model.getPkgUrl());
        entity.b(start + 5, model.getPkgLocalUrl());
        entity.a(start + 6, model.getPkgDownloaded() != null ? booleanConverter.a(model.getPkgDownloaded()) : null);
        entity.a(start + 7, model.getUpdateTime());
    }

    @Override
    public final void bindToInsertStatement(g entity,
            PropsDBModel model, int start) {
        bindInsertValues(entity, model, start);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, PropsDBModel model) {
        putValuesWithoutId(values, model);
    }

    @Override
    public final void bindToContentValues(ContentValues values, PropsDBModel model) {
        putAllValues(values, model);
    }

    @Override
    public final void bindToStatement(g entity,
            PropsDBModel model) {
        // Binds all eight values for getCompiledStatementQuery: id at position 1, and the rest
        // shifted to positions 2 through 8 by passing start 1.
        bindInsertStatement(entity, model);
    }

    public final void bindInsertStatement(g entity,
            PropsDBModel model) {
        entity.a(1, model.getId());
        bindInsertValues(entity, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(g entity,
            PropsDBModel model) {
        bindUpdateStatement(entity, model);
    }

    public final void bindUpdateStatement(g entity,
            PropsDBModel model) {
        // Positions 1 to 8 fill the SET list of getUpdateStatementQuery, id included, so the row
        // keeps its id; position 9 is the WHERE `id`=? placeholder.
        entity.a(1, model.getId());
        entity.a(2, model.getPropsId());
        entity.b(3, model.getName());
        entity.b(4, model.getIconUrl());
        entity.b(5, model.getPkgUrl());
        entity.b(6, model.getPkgLocalUrl());
        entity.a(7, model.getPkgDownloaded() != null ? booleanConverter.a(model.getPkgDownloaded()) : null);
        entity.a(8, model.getUpdateTime());
        entity.a(9, model.getId());
    }

    public final void bindDeleteStatement(g entity, PropsDBModel model) {
        entity.a(1, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(g _statement,
            PropsDBModel model) {
        bindDeleteStatement(_statement, model);
    }

    public final void readFromCursor(j cursor,
            PropsDBModel destination) {
        destination.setId(cursor.c("id"));
        destination.setPropsId(cursor.c("propsId"));
        destination.setName(cursor.a("name"));
        destination.setIconUrl(cursor.a("iconUrl"));
        destination.setPkgUrl(cursor.a("pkgUrl"));
        destination.setPkgLocalUrl(cursor.a("pkgLocalUrl"));
        // The flag column is looked up by index, so a missing column (-1) and an SQL NULL both
        // reach the converter as null instead of being read with getInt.
        int index_PkgDownloaded = cursor.getColumnIndex("isPkgDownloaded");
        if (index_PkgDownloaded != -1 && !cursor.isNull(index_PkgDownloaded)) {
            destination.setPkgDownloaded(booleanConverter.a(Integer.valueOf(cursor.getInt(index_PkgDownloaded))));
        } else {
            destination.setPkgDownloaded(booleanConverter.a((Integer) null));
        }
        destination.setUpdateTime(cursor.a("updateTime", (Long) null));
    }

    @Override
    public final void loadFromCursor(j cursor,
            PropsDBModel destination) {
        readFromCursor(cursor, destination);
    }

    public final boolean existsInDb(PropsDBModel model, i wrapper) {
        // Ids of 0 or less return false without touching the database, since AUTOINCREMENT keys
        // start at 1; otherwise the result comes from the r.b() chain built on PropsDBModel with
        // the id condition and run against wrapper.
        return model.getId() > 0 && r.b().a(PropsDBModel.class).a(new q[]{buildPrimaryCondition(model)}).c(wrapper);
    }

    @Override
    public final boolean exists(PropsDBModel model, i wrapper) {
        return existsInDb(model, wrapper);
    }

    public final o buildPrimaryCondition(PropsDBModel model) {
        // Holds the single id condition; exists and getPrimaryConditionClause both use it, so a
        // row is identified by id alone.
        o clause = o.i();
        clause.a(colId.a(model.getId()));
        return clause;
    }

    @Override
    public final o getPrimaryConditionClause(PropsDBModel model) {
        return buildPrimaryCondition(model);
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation harmless; isPkgDownloaded is INTEGER because the
        // Boolean is stored in converted form.
        return "CREATE TABLE IF NOT EXISTS `props`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `propsId` INTEGER, `name` TEXT, `iconUrl` TEXT, `pkgUrl` TEXT, `pkgLocalUrl` TEXT, `isPkgDownloaded` INTEGER, `updateTime` INTEGER)";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Seven placeholders and no id, matching bindInsertValues with start 0, so the database
        // assigns the key.
        return "INSERT INTO `props`(`propsId`,`name`,`iconUrl`,`pkgUrl`,`pkgLocalUrl`,`isPkgDownloaded`,`updateTime`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `props`(`id`,`propsId`,`name`,`iconUrl`,`pkgUrl`,`pkgLocalUrl`,`isPkgDownloaded`,`updateTime`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Nine placeholders: the eight SET values, then the id in WHERE, which is the layout
        // bindUpdateStatement fills.
        return "UPDATE `props` SET `id`=?,`propsId`=?,`name`=?,`iconUrl`=?,`pkgUrl`=?,`pkgLocalUrl`=?,`isPkgDownloaded`=?,`updateTime`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `props` WHERE `id`=?";
    }
}
