// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served from
// Maven Central): the value read at a reference of the DatabaseReference stand-in, kept as JSON.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    /** The value converted to the given class, or null when nothing is stored at the path. */
    public <T> T getValue(Class<T> valueType) {
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, valueType);
    }
}
