// A stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not served here:
// what is written is kept in this process's memory, as a tree of maps, and sent nowhere.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root of the tree: each key holds a value or a Map of children. */
    final Map<String, Object> root = new LinkedHashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}
