/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. init() takes the context and the file name of each database class (a later init adds to the
 * earlier ones); each database is one SQLite file, <name>.db, opened on first use.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    private static Context context;
    private static final Map<Class<?>, String> names = new HashMap<>();
    private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig config) {
        context = config.context;
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            if (databaseConfig.databaseName != null) {
                names.put(databaseConfig.databaseClass, databaseConfig.databaseName);
            }
        }
    }

    /** The database that holds the table of a model class (one marked @Table). */
    public static DatabaseDefinition getDatabaseForTable(Class<?> modelClass) {
        return new DatabaseDefinition(ModelTable.of(modelClass));
    }

    /** The open database of a database class (one marked @Database). */
    static synchronized SQLiteDatabase getDatabase(Class<?> databaseClass) {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        String name = names.containsKey(databaseClass) ? names.get(databaseClass) : databaseClass.getSimpleName();
        SQLiteOpenHelper helper = helpers.get(name);
        if (helper == null) {
            Database database = databaseClass.getAnnotation(Database.class);
            int version = database != null ? Math.max(1, database.version()) : 1;
            helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are created when first used (ModelTable)
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // ModelTable adds the columns that a table lacks
                }
            };
            helpers.put(name, helper);
        }
        return helper.getWritableDatabase();
    }
}
