/*
 * Completion handler for a sign-up task; it runs when the task ends, whatever the outcome.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SignUpCompleteCallback implements OnCompleteListener<Void> {
    final APIClient apiClient;
    final APIClient.SignUpListener signUpListener;

    SignUpCompleteCallback(APIClient apiClient, APIClient.SignUpListener signUpListener) {
        this.apiClient = apiClient;
        this.signUpListener = signUpListener;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // Local logout receives the listener, so it can report the result.
        apiClient.logoutLocal(signUpListener);
    }
}
