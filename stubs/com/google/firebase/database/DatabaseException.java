// Stand-in for Firebase Realtime Database's DatabaseException (not served by any registry): an unchecked database failure.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
