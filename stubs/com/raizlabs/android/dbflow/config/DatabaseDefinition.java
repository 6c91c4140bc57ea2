/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). The database that holds a model's
 * table (FlowManager.getDatabaseForTable): runs a transaction on it, all or nothing.
 */
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

public final class DatabaseDefinition {

    private final ModelTable<?> table;

    DatabaseDefinition(ModelTable<?> table) {
        this.table = table;
    }

    public void executeTransaction(ITransaction transaction) {
        SQLiteDatabase db = table.database();
        db.beginTransaction();
        try {
            transaction.execute(new DatabaseWrapper(db));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
