// Stand-in for Firebase Realtime Database's Query (not served by any registry): each added listener gets the JSON file named by
// system property firebase.database.file (default stubs/data/database.json), posted to the main looper unless removed by then.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Query {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ValueEventListener> listeners = new ArrayList<>();

    protected Query() {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        File file = new File(System.getProperty("firebase.database.file", "stubs/data/database.json"));
        try {
            // Read once per listener on the calling thread; unlike the library, later changes
            // never reach the listener.
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            JsonElement tree = JsonParser.parseString(json);
            DataSnapshot snapshot = new DataSnapshot(tree);
            handler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (IOException | JsonParseException e) {
            DatabaseError error = new DatabaseError(e.toString());
            handler.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onCancelled(error);
                }
            });
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
