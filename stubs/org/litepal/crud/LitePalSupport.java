/*
 * A small replacement for the LitePal ORM, which no registry here serves: the base class of the
 * models, saving a row per object in the table named after its class.
 */
package org.litepal.crud;

import android.content.ContentValues;

import java.lang.reflect.Field;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Inserts this object as a new row and sets its id field to the new row id. */
    public boolean save() {
        long rowId = LitePal.getDatabase().insert(getClass().getSimpleName(), null, values(false));
        if (rowId == -1) {
            return false;
        }
        try {
            Field id = getClass().getDeclaredField("id");
            id.setAccessible(true);
            if (id.getType() == int.class) {
                id.setInt(this, (int) rowId);
            } else {
                id.setLong(this, rowId);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Writes the fields that hold a non-default value (not 0, false or null) to row id. */
    public int update(long id) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues values(boolean setOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1L : 0L;
                } else if (value instanceof Number) {
                    value = ((Number) value).longValue();
                }
                if (field.getName().equals("id") || setOnly && (value == null || value.equals(0L))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
