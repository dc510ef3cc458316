// Stand-in for afinal's FinalDb (not served by any registry): a small ORM over SQLite. An entity
// is a plain class with a no-argument constructor; its table is named after the class' simple
// name and made on first use, one column per field of a basic type (column = field name); a
// field named "id" is the primary key, numbered by SQLite when it is an integer.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
    private static final String TAG = "FinalDb";
    private static final Map<String, FinalDb> instances = new HashMap<>();

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(Context context, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
        this.debug = debug;
        this.db = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made when an entity is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // With no listener, an upgrade in this stub leaves the tables as they are, unlike
                // afinal, which drops every table when no listener is given.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    /** One FinalDb per database name. */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, DbUpdateListener listener) {
        FinalDb finalDb = instances.get(dbName);
        if (finalDb == null) {
            finalDb = new FinalDb(context, dbName, isDebug, dbVersion, listener);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        String table = checkTable(entity.getClass());
        ContentValues values = toValues(entity);
        debugSql("insert into " + table + " " + values);
        db.insert(table, null, values);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    /** The rows matching a where clause (without "where"), with its ? bound to args. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, Object... args) {
        String table = checkTable(clazz);
        debugSql("select * from " + table + (where == null ? "" : " where " + where));
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(table, null, where, toStrings(args), null, null, null);
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    /** Deletes the rows matching a where clause (without "where"), with its ? bound to args. */
    public void deleteByWhere(Class<?> clazz, String where, Object... args) {
        String table = checkTable(clazz);
        debugSql("delete from " + table + (where == null ? "" : " where " + where));
        db.delete(table, where, toStrings(args));
    }

    private synchronized String checkTable(Class<?> clazz) {
        // The table is the simple class name here, unlike afinal, which uses a @Table annotation's
        // name or else the full class name with dots turned into underscores.
        String table = clazz.getSimpleName();
        if (checkedTables.contains(table)) {
            return table;
        }
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (!exists) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
            boolean first = true;
            for (Field field : fields(clazz)) {
                if (!first) sql.append(", ");
                first = false;
                sql.append(field.getName()).append(' ').append(columnType(field.getType()));
                // Only a field named id becomes the key in this stub, unlike afinal, which also
                // takes an @Id-annotated field or one named _id.
                if ("id".equals(field.getName())) {
                    sql.append(isInteger(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            sql.append(')');
            debugSql(sql.toString());
            db.execSQL(sql.toString());
        }
        checkedTables.add(table);
        return table;
    }

    private ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            Object value = get(field, entity);
            if ("id".equals(field.getName()) && isInteger(field.getType())) {
                // numbered by SQLite on insert
                continue;
            }
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else {
                    values.put(field.getName(), ((Number) value).longValue());
                }
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    /** The instance fields of a basic type, the class' own and its superclasses'. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only the transient modifier keeps a field out in this stub, unlike afinal, which
                // also skips fields marked with its @Transient annotation.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class;
    }

    private static String columnType(Class<?> type) {
        if (isInteger(type) || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getInt(index) != 0; // boolean
    }

    private static String[] toStrings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        return strings;
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
