/*
 * Stores a context and a string resource id, then builds and shows a new AlertDialog on every
 * showDialog call. The OK button has no listener, since AlertDialog closes itself when a button is
 * pressed.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A plain dialog showing one message with an OK button that closes it.
 */
public class MessageDialog {
    private Context context;
    private int messageResId;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void setMessage(int resId) {
        this.messageResId = resId;
    }

    public void showDialog() {
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
