// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database, not served
// from Maven Central): receives the value read by the DatabaseReference stand-in.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
