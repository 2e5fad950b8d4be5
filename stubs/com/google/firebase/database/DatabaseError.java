// Stand-in for Firebase Realtime Database's DatabaseError (not served by any registry): a failure to read the local JSON tree.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
