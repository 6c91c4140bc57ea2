/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. Turns a model field's value (ModelClass) into the value stored (DataClass: a String, number,
 * Boolean or byte[]) and back.
 */
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
