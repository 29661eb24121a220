// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served
// from Maven Central). A node is a directory under the FirebaseDatabase stand-in's root, one per path
// segment; its value is stored there as JSON in "value.json". Setting a value replaces the node and
// everything below it; null removes them. Listener callbacks run on the main looper, as in the SDK.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {

    private static final String VALUE_FILE = "value.json";
    private static final Object LOCK = new Object();

    private final FirebaseDatabase database;
    private final String[] segments;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.segments = (path == null ? "" : path).replaceAll("^/+|/+$", "").split("/+");
    }

    /** Writes the value (a String, number, Boolean, Map, List or plain object) at this path. */
    public Task<Void> setValue(Object value) {
        File node = nodeDirectory();
        synchronized (LOCK) {
            try {
                deleteTree(node);
                if (value != null) {
                    if (!node.mkdirs() && !node.isDirectory()) {
                        throw new IOException("Cannot create " + node);
                    }
                    Files.write(new File(node, VALUE_FILE).toPath(), new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
                } else {
                    deleteEmptyParents(node.getParentFile());
                }
                return Tasks.forResult(null);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** Reads the value once and hands it to the listener on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String json = null;
        IOException failure = null;
        synchronized (LOCK) {
            File valueFile = new File(nodeDirectory(), VALUE_FILE);
            // Only a value written at this exact path is read: unlike the SDK, values set on child
            // paths never make up a parent's value.
            if (valueFile.isFile()) {
                try {
                    json = new String(Files.readAllBytes(valueFile.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            final DatabaseError error = new DatabaseError(failure.getMessage());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
        } else {
            final DataSnapshot snapshot = new DataSnapshot(json);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    private File nodeDirectory() {
        File node = database.rootDirectory();
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            try {
                // Any segment is accepted and URL-encoded, while the SDK throws on keys holding
                // '.', '#', '$', '[' or ']'.
                node = new File(node, URLEncoder.encode(segment, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return node;
    }

    private void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    private void deleteEmptyParents(File dir) {
        File root = database.rootDirectory();
        while (dir != null && !dir.equals(root)) {
            String[] left = dir.list();
            if (left == null || left.length > 0 || !dir.delete()) {
                return;
            }
            dir = dir.getParentFile();
        }
    }
}
