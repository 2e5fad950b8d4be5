/*
 * Turns a query cursor into model objects by reflection, as in MainActivity's favourites check.
 */
package io.valvaro.audiobooks.utils.db;

import android.database.Cursor;

import io.valvaro.audiobooks.database.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public final class CursorMapper {

    /**
     * Reads every row into a new model of the given class, then closes the cursor.
     */
    public static <T extends BaseModel> List<T> map(Cursor cursor, Class<T> type) {
        List<T> models = new ArrayList<>();
        try {
            // An empty cursor gives an empty list.
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; any reflection failure becomes an
                // IllegalStateException, and the cursor is still closed.
                T model = type.getDeclaredConstructor().newInstance();
                model.parseCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
