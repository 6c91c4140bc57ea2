/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry; see
 * config/ModelTable.java, which maps model classes to SQLite tables). Runs a statement on DBFlow's background thread.
 */
package com.raizlabs.android.dbflow.sql.queriable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncQuery {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(r, "DBFlow"));

    private final Runnable statement;

    public AsyncQuery(Runnable statement) {
        this.statement = statement;
    }

    public void execute() {
        EXECUTOR.execute(statement);
    }
}
