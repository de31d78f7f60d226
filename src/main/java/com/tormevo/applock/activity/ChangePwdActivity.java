/*
 * Sets a new pattern or PIN by having the user enter it twice, then saves lock_is_set, lock_type
 * and the matching secret in AppSettings and closes. Both editors live in one layout. The type_pwd
 * extra (0 pattern, 1 PIN) chooses which panel is shown first, and two text links switch between
 * the panels. Each editor keeps its first entry in a field: an empty field means it is waiting for
 * a first entry, and a mismatch empties it so the user starts over.
 */
package com.tormevo.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.access.ThemeUtils;
import com.tormevo.applock.view.LockPatternView;
import com.tormevo.applock.view.LockPinView;

import java.util.List;

public class ChangePwdActivity extends BaseActivity {

    private LockPinView pinView;
    private LockPatternView patternView;
    private RelativeLayout patternLayout, pinLayout;
    private TextView patternTipView;
    private TextView pinTipView;
    /**
     * Empty means the pattern editor is on its first entry; it holds the encoded pattern during
     * confirmation.
     */
    private String patternFirstInput = "";
    /**
     * Same role as patternFirstInput for the PIN editor.
     */
    private String pinFirstInput = "";
    private int pwdType;
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_change_password);
        initViews();
        // Created before the editors get their listeners, because their callbacks post delayed
        // resets to it.
        mainHandler = new Handler();
        setupPatternView();
        setupPinView();

    }

    private void showPinSetSuccess() {
        pinTipView.setText(R.string.tip_set_lock_pin_success);
        Toast.makeText(this, R.string.toast_set_lock_pin_success, Toast.LENGTH_SHORT).show();
    }

    private void setupPatternView() {
        patternView = findViewById(R.id.patternView);
        patternTipView = findViewById(R.id.patternTipTv);

        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
                // Stored in a local so the delayed runnable can check it after the pattern is
                // cleared.
                int size = pattern.size();
                if (TextUtils.isEmpty(patternFirstInput)) {

                    // Four cells is the minimum. For example, a 3-cell pattern shows Wrong and
                    // shakes, and patternFirstInput stays empty, so the next pattern is again a
                    // first entry.
                    if (size < 4) {
                        showPatternSizeError();
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    } else {
                        showPatternConfirmTip();
                        patternFirstInput = LockPatternView.patternToString(pattern);
                    }
                    patternView.clearPattern();

                    // Input is re-enabled 500 ms later; the shake plays only when the pattern was
                    // too short, since an accepted first entry is not an error.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            patternView.disableInput();
                            patternView.enableInput();
                            if (size < 4) {
                                patternView.playErrorShake();
                            }
                        }
                    }, 500);

                } else {

                    String password = LockPatternView.patternToString(pattern);
                    // On a match all three settings are written. A changed lock_type makes an open
                    // AppLockActivity rebuild its layout through its preference listener.
                    if (password.equals(patternFirstInput)) {
                        showPatternSetSuccess();
                        AppSettings.getInstance().putBoolean("lock_is_set", true);
                        AppSettings.getInstance().putString("lock_type", "lock_pattern");
                        AppSettings.getInstance().putString("lock_pwd_pattern", password);
                        patternView.clearPattern();
                        finish();
                    } else {
                        showPatternMismatch();
                        patternView.clearPattern();
                        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternView.disableInput();
                                patternView.enableInput();
                                patternView.playErrorShake();
                            }
                        }, 500);
                        // Cleared so the next pattern is taken as a fresh first entry, not as a
                        // confirmation.
                        patternFirstInput = "";
                    }

                }
            }
        });
    }

    /**
     * pwdType defaults to 0 (pattern). Any value other than 0 or 1 leaves both panels as the
     * layout defines them.
     */
    private void initViews() {
        patternLayout = findViewById(R.id.patternRl);
        pinLayout = findViewById(R.id.pinRl);
        TextView changeToPinView = findViewById(R.id.changeToPinTv);
        changeToPinView.setOnClickListener(this);
        TextView changeToPatternView = findViewById(R.id.changeToPatternTv);
        changeToPatternView.setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            pwdType = intent.getIntExtra("type_pwd", 0);
            // pattern view
            if (pwdType == 0) {
                patternLayout.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);
            }
            // pin view
            else if (pwdType == 1) {
                pinLayout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showPatternSetSuccess() {
        patternTipView.setText(R.string.tip_set_lock_pattern_success);
        Toast.makeText(this, R.string.toast_set_lock_pattern_success, Toast.LENGTH_SHORT).show();
    }

    private void showPatternMismatch() {
        patternTipView.setText(R.string.tip_set_lock_pattern);
        Toast.makeText(this, R.string.toast_set_lock_pattern_error_different, Toast.LENGTH_SHORT).show();
    }

    private void setupPinView() {
        pinView = findViewById(R.id.pinView);
        pinTipView = findViewById(R.id.pinTipTv);
        pinView.setOnPinListener(new LockPinView.OnPinListener() {
            @Override
            public void onPinEntered(String pin) {
                // No length check is made on PINs here; whatever LockPinView delivers is accepted
                // as the first entry.
                if (TextUtils.isEmpty(pinFirstInput)) {

                    showPinConfirmTip();
                    pinFirstInput = pin;
                    pinView.disableInput();
                    // The 500 ms pause keeps the first PIN on screen before it is cleared for the
                    // confirmation.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinView.clearPin();
                            pinView.enableInput();
                        }
                    }, 500);

                } else {

                    // A matching confirmation saves the PIN as the active lock and ends the
                    // activity; input is disabled first so no digits arrive during closing.
                    if (pin.equals(pinFirstInput)) {
                        showPinSetSuccess();
                        AppSettings.getInstance().putBoolean("lock_is_set", true);
                        AppSettings.getInstance().putString("lock_type", "lock_pin");
                        AppSettings.getInstance().putString("lock_pwd_pin", pin);
                        pinView.disableInput();
                        finish();

                    } else {
                        showPinMismatch();
                        pinView.playErrorShake();
                        pinView.disableInput();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinView.clearPin();
                                pinView.enableInput();
                            }
                        }, 500);
                        // Cleared so the next PIN starts a new two-step entry.
                        pinFirstInput = "";
                    }
                }
            }
        });
    }

    private void showPinMismatch() {
        pinTipView.setText(R.string.tip_set_lock_pin);
        Toast.makeText(this, R.string.toast_set_lock_pin_error_different, Toast.LENGTH_SHORT).show();
    }

    private void showPatternSizeError() {
        patternTipView.setText(R.string.tip_set_lock_pattern);
        Toast.makeText(this, R.string.toast_set_lock_pattern_error_size, Toast.LENGTH_SHORT).show();
    }

    private void showPatternConfirmTip() {
        patternTipView.setText(R.string.tip_set_lock_pattern_confirm);
    }

    private void showPinConfirmTip() {
        pinTipView.setText(R.string.tip_set_lock_pin_confirm);
    }

    /**
     * Only the visible panel changes; any first entry already made in either editor is kept.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeToPatternTv:
                patternLayout.setVisibility(View.VISIBLE);
                pinLayout.setVisibility(View.GONE);
                break;
            case R.id.changeToPinTv:
                pinLayout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
