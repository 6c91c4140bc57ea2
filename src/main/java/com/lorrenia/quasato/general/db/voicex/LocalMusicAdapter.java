/*
 * Maps LocalMusicDBModel objects to the LocalMusicDBModel table and back for DBFlow, keyed by the
 * file path rather than a numeric id. The static columns name the six table columns. putValues and
 * bindStatementFrom copy model fields in the column order of the SQL strings, and readFromCursor
 * fills a model from a row. Since path is the primary key and is never generated, every write
 * includes it, and update, delete and existence checks all locate the row by path.
 */
package com.lorrenia.quasato.general.db.voicex;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.d_2;
import com.raizlabs.android.dbflow.g.a.o;
import com.raizlabs.android.dbflow.g.a.q;
import com.raizlabs.android.dbflow.g.a.r;
import com.raizlabs.android.dbflow.structure.b.g;
import com.raizlabs.android.dbflow.structure.b.i;
import com.raizlabs.android.dbflow.structure.b.j;
import com.raizlabs.android.dbflow.structure.f;

public final class LocalMusicAdapter extends f<LocalMusicDBModel> {
    /**
     * One handle per table column, in getCreationQuery's order; colPath also serves as the key in
     * buildPrimaryCondition.
     */
    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colPath =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) LocalMusicDBModel.class, "path");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colTitle =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) LocalMusicDBModel.class, "title");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colDuration =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) LocalMusicDBModel.class, "duration");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<String> colArtist =
            new com.raizlabs.android.dbflow.g.a.a.b_2<String>((Class<?>) LocalMusicDBModel.class, "artist");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colSize =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) LocalMusicDBModel.class, "size");

    public static final com.raizlabs.android.dbflow.g.a.a.b_2<Long> colAddTime =
            new com.raizlabs.android.dbflow.g.a.a.b_2<Long>((Class<?>) LocalMusicDBModel.class, "addTime");

    public static final com.raizlabs.android.dbflow.g.a.a.a_2[] allColumns = {colPath,colTitle,colDuration,colArtist,colSize,colAddTime};

    public LocalMusicAdapter(d_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<LocalMusicDBModel> getModelClass() {
        return LocalMusicDBModel.class;
    }

    @Override
    public final String getTableName() {
        // The table keeps the model class's name, backtick-quoted like the column names.
        return "`LocalMusicDBModel`";
    }

    @Override
    public final LocalMusicDBModel newInstance() {
        return new LocalMusicDBModel();
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.b_2 getProperty(String columnName) {
        // Names are matched in backtick-quoted form; an unknown name throws
        // IllegalArgumentException.
        columnName = com.raizlabs.android.dbflow.g.c_2.c(columnName);
        switch (columnName) {
            case "`path`": {
                return colPath;
            }
            case "`title`": {
                return colTitle;
            }
            case "`duration`": {
                return colDuration;
            }
            case "`artist`": {
                return colArtist;
            }
            case "`size`": {
                return colSize;
            }
            case "`addTime`": {
                return colAddTime;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final com.raizlabs.android.dbflow.g.a.a.a_2[] getAllColumnProperties() {
        return allColumns;
    }

    /**
     * Writes all six columns including path, because path is the key the row is found by and there
     * is no generated id to leave out.
     */
    public void putValues(ContentValues values, LocalMusicDBModel model) {
        values.put("`path`", model.getPath());
        values.put("`title`", model.getTitle());
        values.put("`duration`", model.getDuration());
        values.put("`artist`", model.getArtist());
        values.put("`size`", model.getSize());
        values.put("`addTime`", model.getAddTime());
    }

    /**
     * Binds path, title, duration, artist, size and addTime at start+1 to start+6; with start 0
     * they fill the six placeholders of getCompiledStatementQuery and the first six of the update
     * statement.
     */
    public void bindStatementFrom(g entity,
            LocalMusicDBModel model, int start) {
        entity.b(start + 1, model.getPath());
        entity.b(start + 2, model.getTitle());
        entity.a(start + 3, model.getDuration());
        entity.b(start + 4, model.getArtist());
        entity.a(start + 5, model.getSize());
        entity.a(start + 6, model.getAddTime());
    }

    @Override
    public void bindToInsertStatement(g entity,
            LocalMusicDBModel model, int start) {
        bindStatementFrom(entity, model, start);
    }

    @Override
    public void bindToInsertValues(ContentValues values, LocalMusicDBModel model) {
        putValues(values, model);
    }

    /**
     * Serves bindToUpdateStatement: positions 1 to 6 fill the SET list of getUpdateStatementQuery.
     */
    public void bindInsertStatement(g entity,
            LocalMusicDBModel model) {
        bindStatementFrom(entity, model, 0);
        // Position 7 is the WHERE `path`=? placeholder, bound to the same path as position 1.
        entity.b(6 + 1, model.getPath());
    }

    @Override
    public void bindToUpdateStatement(g entity,
            LocalMusicDBModel model) {
        bindInsertStatement(entity, model);
    }

    public void bindDeleteStatement(g entity, LocalMusicDBModel model) {
        // The only placeholder in getDeleteStatementQuery, so the row removed is the one with this
        // exact path.
        entity.b(1, model.getPath());
    }

    @Override
    public void bindToDeleteStatement(g _statement,
            LocalMusicDBModel model) {
        bindDeleteStatement(_statement, model);
    }

    public void readFromCursor(j cursor,
            LocalMusicDBModel destination) {
        // Every column is copied, path included, so a loaded model carries its own key.
        destination.setPath(cursor.a("path"));
        destination.setTitle(cursor.a("title"));
        destination.setDuration(cursor.c("duration"));
        destination.setArtist(cursor.a("artist"));
        destination.setSize(cursor.c("size"));
        destination.setAddTime(cursor.c("addTime"));
    }

    @Override
    public void loadFromCursor(j cursor,
            LocalMusicDBModel destination) {
        readFromCursor(cursor, destination);
    }

    public boolean existsInDb(LocalMusicDBModel model, i wrapper) {
        // Unlike the props table there is no key check first: the result always comes from the
        // r.b() chain on LocalMusicDBModel with the path condition, run against wrapper.
        return r.b().a(LocalMusicDBModel.class).a(new q[]{buildPrimaryCondition(model)}).c(wrapper);
    }

    @Override
    public boolean exists(LocalMusicDBModel model, i wrapper) {
        return existsInDb(model, wrapper);
    }

    public o buildPrimaryCondition(LocalMusicDBModel model) {
        o clause = o.i();
        // The condition compares colPath with the model's path, which makes path the row's
        // identity for exists and getPrimaryConditionClause.
        clause.a(colPath.a(model.getPath()));
        return clause;
    }

    @Override
    public o getPrimaryConditionClause(LocalMusicDBModel model) {
        return buildPrimaryCondition(model);
    }

    @Override
    public String getCreationQuery() {
        // PRIMARY KEY(`path`) keeps one row per path; a second insert with the same path fails
        // under SQLite's default conflict handling.
        return "CREATE TABLE IF NOT EXISTS `LocalMusicDBModel`(`path` TEXT, `title` TEXT, `duration` INTEGER, `artist` TEXT, `size` INTEGER, `addTime` INTEGER, PRIMARY KEY(`path`))";
    }

    @Override
    public String getCompiledStatementQuery() {
        // Six placeholders, in the same order bindStatementFrom binds them with start 0.
        return "INSERT INTO `LocalMusicDBModel`(`path`,`title`,`duration`,`artist`,`size`,`addTime`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public String getUpdateStatementQuery() {
        // Seven placeholders: the six SET values, then the path in WHERE.
        return "UPDATE `LocalMusicDBModel` SET `path`=?,`title`=?,`duration`=?,`artist`=?,`size`=?,`addTime`=? WHERE `path`=?";
    }

    @Override
    public String getDeleteStatementQuery() {
        return "DELETE FROM `LocalMusicDBModel` WHERE `path`=?";
    }
}
