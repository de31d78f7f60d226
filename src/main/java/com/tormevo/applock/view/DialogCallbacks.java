/*
 * Groups the close callbacks that ConfirmDialog implements for the views it hosts.
 */
package com.tormevo.applock.view;

/**
 * Callbacks that a view shown in a dialog uses to close its host.
 */
public interface DialogCallbacks {

    interface ConfirmDialog {
        void onConfirm();

        void dismiss();
    }
}
