// Stand-in for Firebase Storage's FirebaseStorage (not served by any registry): hands out references by path; files come from a local folder.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
