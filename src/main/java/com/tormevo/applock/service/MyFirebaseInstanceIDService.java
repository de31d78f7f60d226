/*
 * Uses Firebase's instance ID service unchanged, adding no behavior of its own.
 */
package com.tormevo.applock.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
