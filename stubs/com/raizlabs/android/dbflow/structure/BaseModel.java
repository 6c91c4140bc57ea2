/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). A model that stores, updates and deletes its own row.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.ModelTable;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelTable<Object> table() {
        return (ModelTable<Object>) (ModelTable<?>) ModelTable.of(getClass());
    }

    /** Updates this model's row when there is one, else inserts it. */
    public boolean save() {
        return table().save(this);
    }

    /** Inserts this model as a new row and returns its row id. */
    public long insert() {
        return table().insert(this);
    }

    /** save() inside a transaction (the wrapper's database is the one that the table lives in). */
    public boolean save(DatabaseWrapper databaseWrapper) {
        return save();
    }

    public boolean delete(DatabaseWrapper databaseWrapper) {
        return delete();
    }

    public boolean update() {
        return table().update(this);
    }

    public boolean delete() {
        return table().delete(this);
    }

    public boolean exists() {
        return table().exists(this);
    }
}
