// Stand-in for Firebase Remote Config: the real client needs the maker's Firebase project settings,
// which the app does not hold, so no value is ever fetched and each key reads as unset (false).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the key and any in-app defaults the real client would return.
     */
    public boolean getBoolean(String key) {
        return false;
    }
}
