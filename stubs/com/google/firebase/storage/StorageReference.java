// Stand-in for Firebase Storage's StorageReference (not served by any registry): a stored object's path, equal by path.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
