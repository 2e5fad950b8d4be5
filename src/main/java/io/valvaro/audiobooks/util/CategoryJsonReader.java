/*
 * Reads an entire input stream into a string at construction, then parses that text with Gson into
 * a list of Category objects. Construction has to come first, because parseCategories works only
 * on the stored text.
 */
package io.valvaro.audiobooks.util;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.valvaro.audiobooks.models.Category;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class CategoryJsonReader {
    private static final String TAG = "b";
    private String json;

    public CategoryJsonReader(InputStream in, String encoding) {
        Writer writer = new StringWriter();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufferReader = new BufferedReader(reader);
            String line = bufferReader.readLine();

            while (line != null) {
                // readLine strips line terminators, so lines are joined with no separator. JSON
                // tokens stay intact because JSON needs no newlines between them.
                writer.write(line);
                line = bufferReader.readLine();
            }
        } catch (Exception e) {
            // A read failure is only logged. Whatever was read before the failure is kept, so json
            // may be partial or empty.
            Log.e(TAG, "Unhandled exception while using JSONResourceReader", e);
        }


        this.json = writer.toString();
    }

    public ArrayList<Category> parseCategories() {
        // The anonymous TypeToken subclass preserves the generic list type for Gson. Empty input
        // yields null rather than an empty list.
        ArrayList<Category> arrayList = new GsonBuilder().create().fromJson(json, new TypeToken<ArrayList<Category>>() {
        }.getType());
        return arrayList;
    }
}
