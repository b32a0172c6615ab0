// Stand-in for LiteOrm (not served by any registry here): a small ORM over android.database.sqlite.
// A bean's table comes from @Table, its columns from the @Column fields of the class and its
// superclasses; tables are made on first use. Values always reach SQLite as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String KEY = "_id";
    private final SQLiteDatabase db;
    private final Set<Class<?>> made = new HashSet<>();

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only @Column fields are stored here, while LiteOrm itself also stores
                // unannotated instance fields, skipping static and @Ignore ones, and uses @Column
                // only to rename a column.
                if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String name(Field f) {
        return f.getAnnotation(Column.class).value();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t == byte[].class ? "BLOB" : "INTEGER";
    }

    private synchronized String table(Class<?> c) {
        // A class without @Table throws here, where LiteOrm falls back to a table name made from
        // the class name.
        String table = c.getAnnotation(Table.class).value();
        if (made.add(c)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            boolean keyed = false;
            List<String> defs = new ArrayList<>();
            for (Field f : columns(c)) {
                // The key is the column named _id whatever its annotations, where LiteOrm takes
                // the field marked @PrimaryKey.
                if (KEY.equals(name(f))) {
                    keyed = true;
                } else {
                    defs.add('"' + name(f) + "\" " + sqlType(f.getType()));
                }
            }
            sql.append(KEY).append(keyed ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " INTEGER PRIMARY KEY");
            for (String d : defs) {
                sql.append(", ").append(d);
            }
            db.execSQL(sql.append(')').toString());
        }
        return table;
    }

    public long save(Object bean) {
        try {
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field f : columns(bean.getClass())) {
                Object v = f.get(bean);
                if (KEY.equals(name(f))) {
                    key = f;
                    if (((Number) v).longValue() == 0) {
                        continue;
                    }
                }
                put(values, name(f), v);
            }
            long id = db.insertWithOnConflict(table(bean.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (key != null && id != -1) {
                key.set(bean, key.getType() == int.class ? (Object) (int) id : (Object) id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> int save(Collection<T> list) {
        int n = 0;
        db.beginTransaction();
        try {
            for (T t : list) {
                if (save(t) != -1) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else if (v instanceof Double || v instanceof Float) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(column, ((Number) v).longValue());
        } else {
            values.put(column, v.toString());
        }
    }

    private static String[] args(WhereBuilder where) {
        String[] args = new String[where.args().size()];
        for (int i = 0; i < args.length; i++) {
            Object v = where.args().get(i);
            args[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        return args;
    }

    public <T> ArrayList<T> query(Class<T> c) {
        return query(new QueryBuilder<>(c));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Class<T> c = qb.table();
        String where = qb.where().clause();
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(c), null, where.isEmpty() ? null : where, args(qb.where()),
                null, null, qb.order(), qb.limit())) {
            List<Field> fields = columns(c);
            while (cursor.moveToNext()) {
                T bean = c.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(name(f));
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(bean, read(cursor, i, f.getType()));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return cursor.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) cursor.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getBlob(i);
    }

    public int delete(Class<?> c) {
        return db.delete(table(c), null, null);
    }

    public int delete(WhereBuilder where) {
        return delete(where.table(), where);
    }

    public int delete(Class<?> c, WhereBuilder where) {
        return db.delete(table(c), where.clause(), args(where));
    }
}
