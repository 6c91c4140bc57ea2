/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. Names the file of one database class.
 */
package com.raizlabs.android.dbflow.config;

public final class DatabaseConfig {

    final Class<?> databaseClass;
    final String databaseName;

    private DatabaseConfig(Builder builder) {
        this.databaseClass = builder.databaseClass;
        this.databaseName = builder.databaseName;
    }

    public static Builder builder(Class<?> databaseClass) {
        return new Builder(databaseClass);
    }

    public static final class Builder {
        private final Class<?> databaseClass;
        private String databaseName;

        Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder databaseName(String name) {
            this.databaseName = name;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
