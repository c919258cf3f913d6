// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (firebase-iid, old API), which
// no registry here serves. No messaging server is reached: the token is an id made on this device.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * Never null and new per process, unlike Firebase's persisted token.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
