/*
 * Failure handler for a sign-up task; it passes the error on to the sign-up listener.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class SignUpFailureCallback implements OnFailureListener {
    final APIClient apiClient;
    final APIClient.SignUpListener signUpListener;

    SignUpFailureCallback(APIClient apiClient, APIClient.SignUpListener signUpListener) {
        this.apiClient = apiClient;
        this.signUpListener = signUpListener;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Failure is reported through onSuccess, with false and the exception message.
        signUpListener.onSuccess(false, e.getMessage());
    }
}
