/*
 * Fingerprint icon that hides itself when the platform is below Android M, no fingerprint hardware
 * is found or no fingerprint is enrolled. After setListener, startListening asks
 * FingerprintManager to authenticate and forwards results to the listener, swapping the icon image
 * for success, failure or lockout. stopListening cancels the request through the shared
 * CancellationSignal. A failed match shows the failure image for 500 ms before returning to the
 * default, unless a lockout has set failed, which keeps the failure image.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tormevo.applock.pro.R;

@SuppressLint("AppCompatCustomView")
public class FingerprintView extends ImageView {

    private Context context;

    private FingerprintManager fingerprintManager;
    private AuthListener listener;
    private CancellationSignal cancelSignal;
    /**
     * Handler on the thread that built the view, used for the delayed icon reset.
     */
    private Handler handler;
    /**
     * Set on lockout; once true, the delayed reset after a failed match no longer restores the
     * default image.
     */
    private boolean failed;

    public FingerprintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Created before the version check, so the handler exists on every path.
        handler = new Handler();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setVisibility(GONE);
            return;
        }

        fingerprintManager = (FingerprintManager) this.context.getSystemService(Context.FINGERPRINT_SERVICE);

        // Null on a device without a fingerprint service.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            setVisibility(GONE);
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // The first CancellationSignal is created here. A cancelled one stays cancelled, so
        // startListening makes a new one after stopListening.
        cancelSignal = new CancellationSignal();
    }

    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    // 注册监听
    public void startListening() {
        // Repeats the constructor's checks, so where the view hid itself this returns without
        // starting anything; below M fingerprintManager stays null.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected())
            return;
        if (!fingerprintManager.hasEnrolledFingerprints())
            return;
        if (cancelSignal == null || cancelSignal.isCanceled())
            cancelSignal = new CancellationSignal();
        try {
            // No crypto object and no flags are passed, so only a plain match result is reported.
            fingerprintManager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Only lockout errors are acted on, and only while a listener is set; other
                    // errors, including the cancellation caused by stopListening, change nothing.
                    if (listener != null && errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        failed = true;
                        setImageResource(R.mipmap.ic_fingerprint_fail);
                        listener.onError(errorCode, errString);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    super.onAuthenticationHelp(helpCode, helpString);
                    if (listener != null)
                        listener.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    setImageResource(R.mipmap.ic_fingerprint_success);
                    if (listener != null)
                        listener.onAuthenticationSucceeded(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    setImageResource(R.mipmap.ic_fingerprint_fail);
                    if (listener != null)
                        listener.onAuthenticationFailed();

                    // 500 ms after a failed match the default image comes back, unless a lockout
                    // has happened by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!failed)
                                setImageResource(R.mipmap.ic_fingerprint_default);
                        }
                    }, 500);
                }
            }, null);
        } catch (Exception e) {
            // If authenticate throws, for example for a missing permission, the trace is printed
            // and listening does not start.
            e.printStackTrace();
        }
    }

    // 监听取消
    public void stopListening() {
        // cancelSignal stays null when the constructor hid the view, so this then does nothing.
        if (cancelSignal != null)
            cancelSignal.cancel();
    }

    /**
     * Listener type the caller supplies; it adds onError, empty by default, which this view calls
     * only on lockout, besides the inherited help, success and failure callbacks.
     */
    public static class AuthListener extends FingerprintManager.AuthenticationCallback {
        public void onError(int errorCode, CharSequence errString){}
    }
}
