/*
 * Model of one audiobook: its descriptive fields, its ordered records, and a cursor
 * (recordPosition) into them. Only the transient playback fields, with the category, book id and
 * row id, are written to and read from the "books" table through toContentValues and parseCursor.
 * Java serialization skips those transient fields. The getters turn null or empty text into a
 * default, so callers never get null from them.
 */
package io.valvaro.audiobooks.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import io.valvaro.audiobooks.database.base.BaseModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import logging.Logger;

public class Book extends BaseModel implements Cloneable, Serializable {

    public Book() {
        super(0L);
    }

    public Book(long rowId) {
        super(rowId);
    }

    public String id;

    private String name;

    private String author;

    private String description;

    private String image;

    private String folder;

    private String duration;

    private String reader;

    /**
     * recordPosition indexes this list; getCurrent, setNext, setPrevious and matches all need it
     * non-null.
     */
    public ArrayList<Record> records;

    public transient String category;
    public transient String record = null;
    public transient int recordPosition = 0;
    public transient int playPosition = 0;
    public transient int speedPosition = 3;
    public transient boolean favourite = false;
    public transient long lastRead = 0;

    public String getName() {
        return TextUtils.isEmpty(this.name) ? "" : this.name;
    }

    public String getAuthor() {
        return TextUtils.isEmpty(this.author) ? "" : this.author;
    }

    public String getDescription() {
        return TextUtils.isEmpty(this.description) ? "" : this.description;
    }

    public String getImage() {
        // Empty or null gives "about:blank"; any other value is trimmed.
        return TextUtils.isEmpty(this.image) ? "about:blank" : this.image.trim();
    }

    public String getFolder() {
        // Yields a path wrapped in separators: folder " Books/A " gives "/Books/A/", and empty or
        // null gives "/".
        return TextUtils.isEmpty(this.folder) ? File.separator : File.separator + this.folder.trim() + File.separator;
    }

    public String getDuration() {
        return TextUtils.isEmpty(this.duration) ? "" : this.duration;
    }

    public String getReader() {
        return TextUtils.isEmpty(this.reader) ? "" : this.reader;
    }

    public String getCurrentAudio() {
        return getAudio(getCurrent().getFilename());
    }

    /**
     * The disk path of one of this book's files.
     */
    public String getAudio(String filename) {
        // Joining can double a slash: folder "/a/" plus "/01.mp3" gives "/a//01.mp3", which this
        // turns into "/a/01.mp3".
        return (getFolder() + filename).replaceAll("//", "/");
    }

    public Record getCurrent() {
        // ArrayList.get throws IndexOutOfBoundsException when recordPosition is outside the list.
        return records.get(recordPosition);
    }

    /**
     * Moves forward with wraparound: with three records, position 2 goes to 0.
     */
    public void setNext() {
        if (recordPosition == records.size() - 1) {
            recordPosition = 0;
        } else {
            recordPosition += 1;
        }
    }

    /**
     * Moves back with wraparound: position 0 goes to the last index.
     */
    public void setPrevious() {
        if (recordPosition == 0) {
            recordPosition = records.size() - 1;
        } else {
            recordPosition -= 1;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    /**
     * Fields are lowercased but the query is not, so callers must pass it in lowercase; "Tolstoy"
     * never matches. Records are checked only after every text field fails.
     */
    public boolean matches(String query) {
        if (this.getName().toLowerCase().contains(query)) {
            return true;
        }
        if (this.getAuthor().toLowerCase().contains(query)) {
            return true;
        }
        if (this.getDescription().toLowerCase().contains(query)) {
            return true;
        }
        if (this.getReader().toLowerCase().contains(query)) {
            return true;
        }
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).matches(query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parseCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. A
        // favourite value of 1 maps to true, and any other value maps to false.
        setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("rowid")));
        category = cursor.getString(cursor.getColumnIndexOrThrow("category_id"));
        id = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
        record = cursor.getString(cursor.getColumnIndexOrThrow("record_id"));
        speedPosition = cursor.getInt(cursor.getColumnIndexOrThrow("speed_position"));
        playPosition = cursor.getInt(cursor.getColumnIndexOrThrow("play_position"));
        favourite = cursor.getInt(cursor.getColumnIndexOrThrow("favourite")) == 1;
        lastRead = cursor.getLong(cursor.getColumnIndexOrThrow("last_read"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // rowid is written only when it is positive, so a new book (row id 0 from the no-arg
        // constructor) lets the database assign one.
        if (getRowId() > 0) {
            values.put("rowid", getRowId());
        }
        values.put("category_id", category);
        values.put("book_id", id);
        values.put("record_id", record);
        values.put("speed_position", speedPosition);
        values.put("play_position", playPosition);
        values.put("favourite", favourite ? 1 : 0);
        values.put("last_read", lastRead);
        return values;
    }

    @Override
    public String getTable() {
        return "books";
    }

    @Override
    public String toString() {
        return "Book{" +
            "rowid=" + getRowId() +
            ", id='" + id + '\'' +
            ", name='" + name + '\'' +
            ", author='" + author + '\'' +
            ", description='" + description + '\'' +
            ", image='" + image + '\'' +
            ", folder='" + folder + '\'' +
            ", duration='" + duration + '\'' +
            ", reader='" + reader + '\'' +
            ", records=" + records +
            ", category='" + category + '\'' +
            ", record='" + record + '\'' +
            ", recordPosition=" + recordPosition +
            ", playPosition=" + playPosition +
            ", speedPosition=" + speedPosition +
            ", favourite=" + favourite +
            ", lastRead=" + lastRead +
            '}';
    }

    @Override
    public Book clone() {
        try {
            return (Book) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logError(e);
        }
        return null;
    }
}
