/*
 * When Firebase reports a new instance token, reads the current token, registers it with the
 * Facebook app-events logger as the push-notification ID and logs it.
 */
package com.calbetra.photoeditor.highqualitity.Notifications;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import us.quasatro.utils.L;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Any exception from the token lookup or the registration is only logged and is never
        // rethrown.
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
            L.i("FCM token for Fb notifications : " + refreshedToken);
        } catch (Exception e) {
            L.e("Failed to complete token refresh" + e.toString());
        }
    }
}
