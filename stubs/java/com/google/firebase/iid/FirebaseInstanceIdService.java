// Stand-in for Firebase's FirebaseInstanceIdService, which is not served here: a plain Service that
// lets the app's MyFirebaseInstanceIDService compile and run; it does no token handling.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
