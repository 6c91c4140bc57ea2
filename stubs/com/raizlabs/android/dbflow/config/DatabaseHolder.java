/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. The base of the processor's per-module holders; the stand-in needs nothing from them.
 */
package com.raizlabs.android.dbflow.config;

public abstract class DatabaseHolder {
}
