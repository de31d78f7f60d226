// Stand-in for Firebase's FirebaseMessagingService, which is not served here: a plain Service that
// lets the app's MyFirebaseMessagingService compile and run; it receives no messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
