// Stand-in for Firebase Realtime Database's ValueEventListener (not served by any registry): receives the tree or an error.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
