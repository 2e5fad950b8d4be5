/*
 * One audio file of a book, with an id, a filename, a local flag and a link. Only the player sets
 * the link, and Java serialization skips it because it is transient. getFilename trims the name
 * and maps null to "", and clone copies shallowly.
 */
package io.valvaro.audiobooks.models;

import android.text.TextUtils;

import java.io.Serializable;

import logging.Logger;

public class Record implements Cloneable, Serializable {

    public String id;

    private String filename;

    public boolean local = false;
    public transient String link;

    public String getFilename() {
        return TextUtils.isEmpty(this.filename) ? "" : this.filename.trim();
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * The filename is lowercased but the query is not, so the caller must lowercase it.
     */
    public boolean matches(String query) {
        return getFilename().toLowerCase().contains(query);
    }

    @Override
    public String toString() {
        return "Record{" +
            "id='" + id + '\'' +
            ", filename='" + filename + '\'' +
            ", link='" + link + '\'' +
            '}';
    }

    @Override
    public Record clone() {
        try {
            return (Record) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logError(e);
        }
        return null;
    }
}
