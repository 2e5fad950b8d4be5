// Stand-in for Firebase Realtime Database's DataSnapshot (not served by any registry): a JSON element mapped to a class with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private final JsonElement element;

    public DataSnapshot(JsonElement element) {
        this.element = element;
    }

    public <T> T getValue(Class<T> cls) {
        // Gson mapping, not Firebase's own class mapper.
        return new Gson().fromJson(element, cls);
    }
}
