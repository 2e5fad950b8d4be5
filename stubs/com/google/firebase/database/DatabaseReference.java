// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any registry): the root of the local JSON tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference() {
    }
}
