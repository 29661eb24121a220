// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served
// from Maven Central). Like the cloud database, it keeps values outside the app's own data, so they
// survive a reinstall of the app: one small file per reference path, under the directory named by the
// system property "firebase.database.standin.dir" (default: java.io.tmpdir/firebase-database-standin).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {

    public static final String DIRECTORY_PROPERTY = "firebase.database.standin.dir";

    private static FirebaseDatabase instance;

    private boolean persistenceEnabled = false;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Values are always kept on disk here; the flag is only recorded. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // Only recorded here, so it may be called at any time; Firebase throws once the instance
        // is in use.
        persistenceEnabled = isEnabled;
    }

    /** A reference to the node at the given slash-separated path, e.g. "prefs/wtc/abc". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    File rootDirectory() {
        String dir = System.getProperty(DIRECTORY_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "firebase-database-standin").getPath();
        }
        return new File(dir);
    }
}
