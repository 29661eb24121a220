// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not served from Maven
// Central): the result of the FirebaseAuth stand-in's sign-in, holding the signed-in user.
package com.google.firebase.auth;

/**
 * A class here, while the SDK's AuthResult is an interface.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
