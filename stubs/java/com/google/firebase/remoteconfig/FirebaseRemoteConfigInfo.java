// A stand-in for FirebaseRemoteConfigInfo in the old API of com.google.firebase:firebase-config, which is not
// served here.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
