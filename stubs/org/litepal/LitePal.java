/*
 * A small replacement for the LitePal ORM, which no registry here serves: an SQLite database made
 * from assets/litepal.xml, with one table per mapped class (named after the class, one column per
 * field) and the queries the app calls. Values always go in as ? parameters.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {

    private static SQLiteOpenHelper helper;

    /** Reads assets/litepal.xml (dbname, version, mapping classes) and opens that database. */
    public static void initialize(Context context) {
        LitePalApplication.context = context;
        String name = "litepal.db";
        int version = 1;
        final List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if (parser.getName().equals("dbname")) {
                    name = value.endsWith(".db") ? value : value + ".db";
                } else if (parser.getName().equals("version")) {
                    version = Integer.parseInt(value.trim());
                } else if (parser.getName().equals("mapping")) {
                    classes.add(Class.forName(parser.getAttributeValue(null, "class").trim()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml can not be read", e);
        }
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version bump this stub only creates missing tables and adds missing
                // columns, unlike LitePal, which also drops tables and columns whose classes or
                // fields are gone and changes columns whose type changed; here nothing is ever
                // removed or altered.
                createTables(db, classes);
            }
        };
    }

    /** Creates missing tables, and adds the columns of fields that a table lacks. */
    private static void createTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> type : classes) {
            String table = type.getSimpleName();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
                for (Field field : fields(type)) {
                    if (cursor.getColumnIndex(field.getName()) < 0) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName()
                                + (field.getType() == String.class ? " TEXT" : " INTEGER"));
                    }
                }
            }
        }
    }

    /** The database; for LitePalSupport. */
    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** The stored fields of a model: its own non-static int, long, boolean and String fields. */
    public static List<Field> fields(Class<?> type) {
        // Only int, long, boolean and String fields are stored in this stub, unlike LitePal, which
        // also maps float, double, short, char and Date fields; a field of any other type gets no
        // column and is never read back.
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            Class<?> t = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                    && (t == int.class || t == long.class || t == boolean.class || t == String.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static int count(Class<?> modelClass) {
        try (Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + modelClass.getSimpleName(), null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return select(modelClass, "id");
    }

    /** conditionAndArgs: a WHERE clause with ? marks, then one argument per mark. */
    public static Query where(String... conditionAndArgs) {
        Query query = new Query();
        query.conditionAndArgs = conditionAndArgs;
        return query;
    }

    public static Query order(String column) {
        return new Query().order(column);
    }

    /** Deletes the rows that match, or all rows without a condition; returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditionAndArgs) {
        return getDatabase().delete(modelClass.getSimpleName(), condition(conditionAndArgs), args(conditionAndArgs));
    }

    private static String condition(String[] conditionAndArgs) {
        return conditionAndArgs.length > 0 ? conditionAndArgs[0] : null;
    }

    private static String[] args(String[] conditionAndArgs) {
        return conditionAndArgs.length > 1 ? Arrays.copyOfRange(conditionAndArgs, 1, conditionAndArgs.length) : null;
    }

    private static <T> List<T> select(Class<T> modelClass, String orderBy, String... conditionAndArgs) {
        List<T> models = new ArrayList<>();
        List<Field> fields = fields(modelClass);
        try (Cursor cursor = getDatabase().query(modelClass.getSimpleName(), null,
                condition(conditionAndArgs), args(conditionAndArgs), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (t == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (t == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else {
                        field.setBoolean(model, cursor.getLong(index) != 0);
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    /** A query built by where and order, run by find. */
    public static class Query {

        private String[] conditionAndArgs = {};
        private String orderBy;

        public Query order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return select(modelClass, orderBy, conditionAndArgs);
        }
    }
}
