/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. Marks the key field; with autoincrement, SQLite assigns it on insert when the model's is 0.
 */
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
