// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication, not served from Maven
// Central): the anonymous user the FirebaseAuth stand-in signs in, with its uid.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
