/*
 * Wraps a title-less Dialog built at construction; the shown view receives this object as a
 * DialogCallbacks.ConfirmDialog and calls onConfirm or dismiss, both of which only close the
 * dialog.
 */
package com.tormevo.applock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shows a given view in a dialog; the view closes it through onConfirm or dismiss.
 */
public class ConfirmDialog implements DialogCallbacks.ConfirmDialog {
    private Dialog dialog;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, which is why it is done here
        // rather than in showView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showView(View view) {
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
