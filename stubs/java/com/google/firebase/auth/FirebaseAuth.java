// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, not served from Maven
// Central). Anonymous sign-in only: it creates a local anonymous user with a random uid, which stays
// signed in for the life of the process, and completes the task at once, with no server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Signs in anonymously; an anonymous user already signed in is kept. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        }
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** The signed-in user, or null before a sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
