/*
 * Uses Firebase's messaging service unchanged, adding no message handling of its own.
 */
package com.tormevo.applock.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
