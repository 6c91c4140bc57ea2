/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. Stands in for the holder that DBFlow's processor generates for the capture library; it is
 * empty, since the stand-in finds tables by reflection.
 */
package com.raizlabs.android.dbflow.config;

public final class capturelibGeneratedDatabaseHolder extends DatabaseHolder {
}
