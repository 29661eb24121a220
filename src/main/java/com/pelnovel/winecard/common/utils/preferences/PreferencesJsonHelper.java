/*
 * Stores and loads objects in the app's shared preferences as JSON text under a given key, using
 * Gson in both directions. The two read methods differ only in taking either a Type, which can
 * describe generic types, or a Class.
 */
package com.pelnovel.winecard.common.utils.preferences;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelnovel.winecard.common.core.AppController;

import java.lang.reflect.Type;

public class PreferencesJsonHelper {

    public static void writeObject(final String key, Object object) {
        final SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences().edit();

        Gson gson = new Gson();
        String json = gson.toJson(object);
        editor.putString(key, json);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

    }

    public static Object readObject(final String key, final Type responseType) {
        final SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

        Gson gson = new Gson();
        // A missing key gives an empty string, which Gson turns into null.
        String json = sharedPreferences.getString(key, "");
        Object obj = gson.fromJson(json,responseType);

        return obj;
    }


    public static <T> T readObjectOfClass(final String key, final Class<T> classInfo) {
        final SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, "");
        T obj = gson.fromJson(json, classInfo);

        return obj;
    }

}
