// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served from
// Maven Central): why the DatabaseReference stand-in could not read a value.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
