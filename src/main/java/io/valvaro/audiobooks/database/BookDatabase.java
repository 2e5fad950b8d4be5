/*
 * Wraps one SQLite books table behind RxJava. open creates the table on first use, save merges a
 * model's row with any stored row of the same book, and query returns a raw cursor. Neither sets a
 * scheduler, so both run on the subscribing thread.
 */
package io.valvaro.audiobooks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.valvaro.audiobooks.database.base.BaseModel;

/**
 * The books table holds one row per book: what Book.toContentValues writes.
 */
public class BookDatabase {

    private SQLiteDatabase db;

    public void open(Context context, String name, int version) {
        db = new SQLiteOpenHelper(context, name, null, version) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // book_id is UNIQUE, which is what lets CONFLICT_REPLACE in save swap the old row
                // for the merged one.
                db.execSQL("CREATE TABLE books (category_id TEXT, book_id TEXT UNIQUE, record_id TEXT,"
                    + " speed_position INTEGER, play_position INTEGER, favourite INTEGER, last_read INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Runs on subscribe; a saved row of the same book is replaced, merged with it: a save with a
     * newer lastRead is a progress save and keeps the stored favourite, any other (a heart) keeps
     * the stored record, position, speed and lastRead.
     */
    public Completable save(BaseModel model) {
        return Completable.fromAction(() -> {
            ContentValues values = model.toContentValues();
            try (Cursor cursor = db.query(model.getTable(), null, "book_id = ?",
                new String[]{values.getAsString("book_id")}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    ContentValues stored = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, stored);
                    // For example, stored last_read 100 and new 200 is a progress save; a new
                    // value of 100 or less keeps the stored progress columns.
                    boolean progress = values.getAsLong("last_read") > stored.getAsLong("last_read");
                    for (String column : progress ? new String[]{"favourite"}
                        : new String[]{"record_id", "speed_position", "play_position", "last_read"}) {
                        // Stored values are copied as strings, and SQLite's INTEGER affinity turns
                        // numeric text back into integers.
                        values.put(column, stored.getAsString(column));
                    }
                }
            }
            db.insertWithOnConflict(model.getTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    public Single<Cursor> query(String sql) {
        // The caller owns the returned cursor and must close it, as CursorMapper does.
        return Single.fromCallable(() -> db.rawQuery(sql, null));
    }
}
