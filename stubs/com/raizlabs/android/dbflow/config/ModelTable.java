/*
 * Part of the stand-in for DBFlow (com.raizlabs.android.dbflow, an ORM not served by the registry). DBFlow generates
 * table code with an annotation processor; the stand-in maps a model class to its table by reflection instead
 * (see config/ModelTable.java), stores rows in SQLite through Android's SQLiteDatabase and binds every value as
 * a parameter. A model class's table: the class (marked @Table) is named, its columns are its fields marked
 * @Column or @PrimaryKey (all its own fields when none is marked @Column), and the table is created,
 * or given the columns that it lacks, when first used.
 */
package com.raizlabs.android.dbflow.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModelTable<T> {

    private static final Map<Class<?>, ModelTable<?>> tables = new HashMap<>();
    private static final Set<String> created = new HashSet<>();

    private final Class<T> modelClass;
    private final Class<?> databaseClass;
    private final String name;
    private final List<ColumnField> columns = new ArrayList<>();
    private final List<ColumnField> keys = new ArrayList<>();
    private ColumnField autoIncrement;

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelTable<T> of(Class<T> modelClass) {
        ModelTable<T> table = (ModelTable<T>) tables.get(modelClass);
        if (table == null) {
            table = new ModelTable<>(modelClass);
            tables.put(modelClass, table);
        }
        return table;
    }

    private ModelTable(Class<T> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        if (table == null) throw new IllegalArgumentException(modelClass.getName() + " is not marked @Table");
        this.modelClass = modelClass;
        this.databaseClass = table.database();
        this.name = modelClass.getSimpleName();
        List<Field> fields = new ArrayList<>();
        boolean anyColumn = false;
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                fields.add(field);
                anyColumn |= field.isAnnotationPresent(Column.class);
            }
        }
        for (Field field : fields) {
            PrimaryKey key = field.getAnnotation(PrimaryKey.class);
            if (anyColumn && key == null && !field.isAnnotationPresent(Column.class)) continue;
            ColumnField column = new ColumnField(field);
            columns.add(column);
            if (key != null) {
                keys.add(column);
                if (key.autoincrement()) autoIncrement = column;
            }
        }
        if (columns.isEmpty()) throw new IllegalArgumentException(modelClass.getName() + " has no columns");
    }

    public String getName() {
        return name;
    }

    /** The open database, with this table in it. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = FlowManager.getDatabase(databaseClass);
        String key = db.getPath() + "/" + name;
        synchronized (created) {
            if (!created.contains(key)) {
                createOrExtend(db);
                created.add(key);
            }
        }
        return db;
    }

    private void createOrExtend(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnField column = columns.get(i);
            if (i > 0) sql.append(", ");
            sql.append(quote(column.name)).append(' ').append(column.sqlType);
            if (column == autoIncrement) sql.append(" PRIMARY KEY AUTOINCREMENT");
        }
        if (autoIncrement == null && !keys.isEmpty()) {
            sql.append(", PRIMARY KEY(");
            for (int i = 0; i < keys.size(); i++) sql.append(i > 0 ? ", " : "").append(quote(keys.get(i).name));
            sql.append(')');
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) existing.add(cursor.getString(nameIndex));
        }
        for (ColumnField column : columns) {
            if (!existing.contains(column.name)) {
                // A model field with no matching table column is added here on first use, whereas
                // DBFlow needs a migration to add a column to an existing table.
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(column.name) + ' ' + column.sqlType);
            }
        }
    }

    /** Inserts the model; an autoincrement key of 0 (or null) is left to SQLite and set on the model. */
    public long insert(T model) {
        ContentValues values = new ContentValues();
        for (ColumnField column : columns) {
            Object value = column.get(model);
            if (column == autoIncrement && (value == null || ((Number) value).longValue() == 0)) continue;
            put(values, column.name, column.toDb(value));
        }
        long id = database().insertOrThrow(quote(name), null, values);
        if (autoIncrement != null) {
            Object key = autoIncrement.get(model);
            if (key == null || ((Number) key).longValue() == 0) autoIncrement.setNumber(model, id);
        }
        return id;
    }

    public boolean update(T model) {
        if (keys.isEmpty()) return false;
        ContentValues values = new ContentValues();
        for (ColumnField column : columns) put(values, column.name, column.toDb(column.get(model)));
        List<String> args = new ArrayList<>();
        String where = keyWhere(model, args);
        return database().update(quote(name), values, where, args.toArray(new String[0])) > 0;
    }

    public boolean delete(T model) {
        if (keys.isEmpty()) return false;
        List<String> args = new ArrayList<>();
        String where = keyWhere(model, args);
        return database().delete(quote(name), where, args.toArray(new String[0])) > 0;
    }

    public boolean exists(T model) {
        if (keys.isEmpty()) return false;
        List<String> args = new ArrayList<>();
        String where = keyWhere(model, args);
        try (Cursor cursor = database().rawQuery("SELECT 1 FROM " + quote(name) + " WHERE " + where, args.toArray(new String[0]))) {
            return cursor.moveToFirst();
        }
    }

    /** Updates the row of the model's key when there is one, else inserts the model. */
    public boolean save(T model) {
        if (exists(model)) return update(model);
        insert(model);
        return true;
    }

    private String keyWhere(T model, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (ColumnField key : keys) {
            if (where.length() > 0) where.append(" AND ");
            Object value = key.toDb(key.get(model));
            if (value == null) {
                where.append(quote(key.name)).append(" IS NULL");
            } else {
                where.append(quote(key.name)).append(" = ?");
                args.add(String.valueOf(value));
            }
        }
        return where.toString();
    }

    /** Runs a SELECT of whole rows and reads them into new models. */
    public List<T> query(String sql, String[] args) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database().rawQuery(sql, args)) {
            while (cursor.moveToNext()) result.add(read(cursor));
        }
        return result;
    }

    public void execute(String sql, Object[] args) {
        database().execSQL(sql, args);
    }

    private T read(Cursor cursor) {
        T model;
        try {
            java.lang.reflect.Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a constructor without arguments", e);
        }
        for (ColumnField column : columns) {
            int index = cursor.getColumnIndex(column.name);
            if (index >= 0) column.read(model, cursor, index);
        }
        return model;
    }

    /** The value stored for value in column (after its type converter, Boolean as 0/1). */
    public Object toDbValue(String columnName, Object value) {
        for (ColumnField column : columns) {
            if (column.name.equals(columnName)) return column.toDb(value);
        }
        return ColumnField.plain(value);
    }

    public static String quote(String identifier) {
        return '`' + identifier.replace("`", "``") + '`';
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) values.putNull(key);
        else if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Short) values.put(key, (Short) value);
        else if (value instanceof Byte) values.put(key, (Byte) value);
        else if (value instanceof Double) values.put(key, (Double) value);
        else if (value instanceof Float) values.put(key, (Float) value);
        else if (value instanceof byte[]) values.put(key, (byte[]) value);
        else throw new IllegalArgumentException("cannot store " + value.getClass().getName() + " in " + key);
    }

    private static final class ColumnField {
        final Field field;
        final String name;
        final String sqlType;
        @SuppressWarnings("rawtypes")
        final TypeConverter converter;
        final Class<?> storedType;

        ColumnField(Field field) {
            this.field = field;
            field.setAccessible(true);
            this.name = field.getName();
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.typeConverter() != TypeConverter.class) {
                try {
                    java.lang.reflect.Constructor<?> constructor = column.typeConverter().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    this.converter = (TypeConverter<?, ?>) constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make " + column.typeConverter().getName(), e);
                }
                this.storedType = dataClassOf(column.typeConverter());
            } else {
                this.converter = null;
                this.storedType = field.getType();
            }
            this.sqlType = sqlTypeOf(storedType, field);
        }

        private static Class<?> dataClassOf(Class<?> converterClass) {
            for (Class<?> c = converterClass; c != null && c != Object.class; c = c.getSuperclass()) {
                Type type = c.getGenericSuperclass();
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == TypeConverter.class) {
                    Type data = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (data instanceof Class) return (Class<?>) data;
                }
            }
            return String.class;
        }

        private static String sqlTypeOf(Class<?> type, Field field) {
            if (type == String.class || type == char.class || type == Character.class || type.isEnum()) return "TEXT";
            if (type == byte[].class) return "BLOB";
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
            if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "INTEGER";
            throw new IllegalArgumentException("field " + field + " needs a type converter");
        }

        Object get(Object model) {
            try {
                return field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object model, Object value) {
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void setNumber(Object model, long value) {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) set(model, (int) value);
            else if (type == short.class || type == Short.class) set(model, (short) value);
            else set(model, value);
        }

        @SuppressWarnings("unchecked")
        Object toDb(Object value) {
            if (value == null) return null;
            return plain(converter != null ? converter.getDBValue(value) : value);
        }

        static Object plain(Object value) {
            if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
            if (value instanceof Character || value instanceof Enum) return value.toString();
            return value;
        }

        @SuppressWarnings("unchecked")
        void read(Object model, Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                if (!field.getType().isPrimitive()) set(model, null);
                return;
            }
            Object stored = readAs(storedType, cursor, index);
            set(model, converter != null ? converter.getModelValue(stored) : stored);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Object readAs(Class<?> type, Cursor cursor, int index) {
            if (type == String.class) return cursor.getString(index);
            if (type == long.class || type == Long.class) return cursor.getLong(index);
            if (type == int.class || type == Integer.class) return cursor.getInt(index);
            if (type == short.class || type == Short.class) return cursor.getShort(index);
            if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
            if (type == boolean.class || type == Boolean.class) return cursor.getLong(index) != 0;
            if (type == double.class || type == Double.class) return cursor.getDouble(index);
            if (type == float.class || type == Float.class) return cursor.getFloat(index);
            if (type == char.class || type == Character.class) {
                String s = cursor.getString(index);
                return s.isEmpty() ? '\0' : s.charAt(0);
            }
            if (type == byte[].class) return cursor.getBlob(index);
            if (type.isEnum()) return Enum.valueOf((Class) type, cursor.getString(index));
            throw new IllegalArgumentException("cannot read " + type.getName());
        }
    }
}
