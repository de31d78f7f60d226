/*
 * Shows a pattern or PIN lock screen for the app whose package name arrives in the
 * "lockPackageName" extra, and closes only on a matching entry or a fingerprint success. The lock
 * type, stored secrets and wallpaper theme come from AppSettings. onResume reloads the secrets
 * each time, and a preference listener rebuilds the layout when the lock type or theme changes.
 * Wrong entries are counted, and once the configured threshold is passed with the intruder setting
 * on, a front-camera photo is taken on a background HandlerThread. The forgot-password button
 * confirms the Google account on that same thread and then opens ChangePwdActivity.
 */
package com.tormevo.applock.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.service.LockAppService;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.access.PackageUtils;
import com.tormevo.applock.access.AccountStoreHelper;
import com.tormevo.applock.access.CameraHelper;
import com.tormevo.applock.view.FingerprintView;
import com.tormevo.applock.view.LockPatternThemeView;
import com.tormevo.applock.view.LockPinView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AppLockActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LockPinView pinView;
    private LockPatternThemeView patternView;
    private TextView forgotPwdView;
    private String lockPackageName;
    private String patternPassword = "";
    private String pinPassword = "";
    /**
     * Created in onCreate on the main thread, so posted runnables run on the UI thread; used for
     * the delayed resets after wrong entries and the fingerprint finish.
     */
    private Handler mainHandler;
    /**
     * Created lazily by whichever of confirmCredentials or takeIntruderPhoto runs first, then
     * shared, so account prompts and camera work run one at a time on a single thread whose looper
     * onDestroy quits.
     */
    private Handler workHandler;
    private FingerprintView fingerprintView;
    private static final String TAG = AppLockActivity.class.getSimpleName();
    /**
     * Opened, used and released only inside runnables posted to workHandler, so all camera calls
     * stay on one thread.
     */
    private Camera camera;
    /**
     * Only ever incremented, by isIntruderThresholdReached, and it counts pattern and PIN failures
     * together for the life of this activity instance.
     */
    private int intruderErrorCount;
    /**
     * Gates the autofocus callback so only one takePicture is requested per preview: it is cleared
     * right after the request and set again once the picture arrives.
     */
    private boolean previewReady = false;
    private ImageView appIconView;

    /**
     * Maps lock_type to the type_pwd extra ChangePwdActivity reads, 0 for pattern and 1 for PIN;
     * any other lock type starts nothing.
     */
    private void startChangePassword() {
        Intent intent = null;
        if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pattern")) {
            intent = new Intent(this, ChangePwdActivity.class);
            intent.putExtra("type_pwd", 0);
        } else if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pin")) {
            intent = new Intent(this, ChangePwdActivity.class);
            intent.putExtra("type_pwd", 1);
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The request runs on workHandler because AccountManagerFuture.getResult blocks until the user
     * answers the system credential prompt, and it must not block the main thread.
     */
    private void confirmCredentials() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("Work Thread");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {

                AccountManagerFuture<Bundle> future = null;
                try {
                    Account account = AccountStoreHelper.getGoogleAccount(AppLockActivity.this);
                    // Without a Google account nothing happens; any exception other than a cancel
                    // is dropped.
                    if (account != null) {
                        // Passing this activity lets AccountManager launch the credential screen
                        // itself instead of returning an intent.
                        future = AccountManager.get(AppLockActivity.this).confirmCredentials(account, null, AppLockActivity.this, null, null);
                        Bundle bnd = future.getResult();
                        // KEY_BOOLEAN_RESULT is true only when the user re-entered valid
                        // credentials, and only then is a new password allowed.
                        if (bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                            startChangePassword();
                        } else {
                            Log.d(TAG, "confirmCredentials not passed");
                        }
                    }
                } catch (OperationCanceledException e) {
                    future.cancel(true);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * The preview surface is shown on the calling UI thread because views may only be touched
     * there, while opening the camera and taking the shot are posted to workHandler.
     */
    private void takeIntruderPhoto() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("Work Thread");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }

        final SurfaceView view = findViewById(R.id.surfaceView);
        view.setVisibility(View.VISIBLE);
        final SurfaceHolder holder = view.getHolder();
        // Push-buffer surfaces are what Camera previews need on old platform versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        workHandler.post(new Runnable() {
            @Override
            public void run() {

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                try {
                    int num = Camera.getNumberOfCameras();
                    // Every camera is checked, and each front-facing one found is opened in turn
                    // after the previous handle is released.
                    for (int i = 0; i < num; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // Releasing first matters because Camera.open throws if this process
                            // still holds a camera from an earlier attempt.
                            CameraHelper.releaseCamera(camera);
                            camera = Camera.open(i);
                            CameraHelper.initCamera(camera);
                            camera.setPreviewDisplay(holder);
                            // Set before the preview starts so that the first autofocus callback
                            // takes the picture whether or not focusing succeeded.
                            previewReady = true;
                            camera.setDisplayOrientation(CameraHelper.getDisplayRotation(AppLockActivity.this));
                            camera.startPreview();
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    try {
                                        if (previewReady) {
                                            AppLockActivity.this.camera.takePicture(null, null, new Camera.PictureCallback() {
                                                @Override
                                                public void onPictureTaken(byte[] data, Camera camera) {
                                                    // The decoded image is written once so
                                                    // getExifRotation can read it from the path, then
                                                    // the rotated result from overlayBitmap overwrites
                                                    // the same file.
                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                    String path = getIntruderPhotoPath();
                                                    File file = new File(path);
                                                    CameraHelper.saveBitmap(bitmap, file);
                                                    int rotateDegree = CameraHelper.getExifRotation(path);
                                                    bitmap = CameraHelper.overlayBitmap(rotateDegree, bitmap);
                                                    CameraHelper.saveBitmap(bitmap, file);
                                                    // Only the newest photo path is kept under
                                                    // file_intruder_warn; each capture replaces the
                                                    // previous value.
                                                    AppSettings.getInstance().putString("file_intruder_warn", path);
                                                    previewReady = true;
                                                }
                                            });
                                            previewReady = false;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after each setContentView, because the icon view belongs to whichever layout was just
     * inflated, and again from onNewIntent when the target package changes.
     */
    private void loadAppIcon() {
        appIconView = findViewById(R.id.appIconIv);
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = PackageUtils.getPackageInfo(this, lockPackageName);
        appIconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
    }

    /**
     * Inflates the layout for the current lock_type and attaches its listeners. An unrecognized
     * type returns early, leaving no lock view and no fingerprint listener. Because it is called
     * again on preference changes, it rebuilds the whole view tree each time.
     */
    private void setupLockView() {
        if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pattern")) {
            setContentView(R.layout.activity_applock_pattern);
            loadAppIcon();
            setupForgotButton();
            setupPatternView();
        } else if (AppSettings.getInstance().getString("lock_type", "").equals("lock_pin")) {
            setContentView(R.layout.activity_applock_pin);
            loadAppIcon();
            setupForgotButton();
            setupPinView();
        } else {
            return;
        }

        setupFingerprint();
    }


    /**
     * Fingerprint unlock needs FingerprintManager, which exists only from API 23; on success
     * finish is posted 100 ms later on the main handler, and errors are shown as a toast.
     */
    private void setupFingerprint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintView = findViewById(R.id.fingerprintIv);
            fingerprintView.setListener(new FingerprintView.AuthListener() {
                @Override
                public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);

                }

                @Override
                public void onError(int errorCode, CharSequence errString) {
                    super.onError(errorCode, errString);
                    Toast.makeText(AppLockActivity.this, errString, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * Photos go in a hidden folder inside the app's private files directory, each named by the
     * current millisecond time, giving paths like files/.intruderPhoto/<millis>.jpg.
     */
    private String getIntruderPhotoPath() {
        File parent = new File(getFilesDir(), ".intruderPhoto");
        if (!parent.exists()) {
            parent.mkdirs();
        }

        return parent + "/" + System.currentTimeMillis() + ".jpg";
    }

    private void setupForgotButton() {
        forgotPwdView = findViewById(R.id.forgotPwdBt);
        // Clicks are handled by this activity's onClick, which checks the view id.
        forgotPwdView.setOnClickListener(this);
    }

    /**
     * Loads every stored ThemeInfo and picks the first whose package name equals
     * lock_theme_package_name; with no setting or no match, the layout's default wallpaper stays.
     */
    private void setupPatternView() {
        final String themePackageName = AppSettings.getInstance().getString("lock_theme_package_name");
        ThemeInfo currentTheme = null;

        if (!TextUtils.isEmpty(themePackageName)) {
            List<ThemeInfo> themes = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
            if (null != themes && themes.size() > 0) {
                for (ThemeInfo info : themes) {

                    if (info.getPackageName().equals(themePackageName)) {
                        currentTheme = info;
                        break;
                    }
                }
            }
        }

        if (null != currentTheme) {
            ImageView wallpaperIv = findViewById(R.id.wallpaperIv);
            File pictureFile = new File(currentTheme.getWallpaperPath());
            RequestCreator imageRequest = Picasso.with(this).load(pictureFile);
            // Resizing to the screen size keeps Picasso from decoding the full wallpaper file into
            // memory.
            imageRequest.resize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            imageRequest.into(wallpaperIv);
        }

        patternView = findViewById(R.id.patternView);
        patternView.setOnPatternListener(new LockPatternThemeView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternThemeView.PatternCell> pattern) {

            }

            @Override
            public void onPatternDetected(List<LockPatternThemeView.PatternCell> pattern) {
                // Compared with lock_pwd_pattern as loaded in onResume, so a password changed
                // elsewhere is used after the next resume.
                String password = LockPatternThemeView.patternToString(pattern);
                if (password.equals(patternPassword)) {
                    patternView.clearPattern();
                    finish();
                } else {

                    patternView.clearPattern();
                    patternView.setDisplayMode(LockPatternThemeView.DisplayMode.Wrong);
                    // The Wrong display stays for 500 ms before input is re-enabled and the shake
                    // plays.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            patternView.disableInput();
                            patternView.enableInput();
                            patternView.playErrorShake();
                        }
                    }, 500);

                    // intruder selfie
                    if (!AppSettings.getInstance().getBoolean("setting_turnon_intruder", false)) {
                        return;
                    }
                    // The early return above means failures are counted only while the intruder
                    // setting is on.
                    if (isIntruderThresholdReached()) {

                        takeIntruderPhoto();
                    }
                }
            }
        });
    }

    /**
     * Uses the same theme lookup as setupPatternView, since both layouts carry a wallpaperIv.
     */
    private void setupPinView() {
        final String themePackageName = AppSettings.getInstance().getString("lock_theme_package_name");
        ThemeInfo currentTheme = null;

        if (!TextUtils.isEmpty(themePackageName)) {
            List<ThemeInfo> themes = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
            if (null != themes && themes.size() > 0) {
                for (ThemeInfo info : themes) {

                    if (info.getPackageName().equals(themePackageName)) {
                        currentTheme = info;
                        break;
                    }
                }
            }
        }

        if (null != currentTheme) {
            ImageView wallpaperIv = findViewById(R.id.wallpaperIv);
            File pictureFile = new File(currentTheme.getWallpaperPath());
            RequestCreator imageRequest = Picasso.with(this).load(pictureFile);
            imageRequest.resize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            imageRequest.into(wallpaperIv);
        }

        pinView = findViewById(R.id.pinView);
        pinView.setOnPinListener(new LockPinView.OnPinListener() {
            @Override
            public void onPinEntered(String pin) {
                if (pin.equals(pinPassword)) {
                    // Input is disabled before finishing so no further digits are taken while the
                    // screen closes.
                    pinView.disableInput();
                    finish();
                } else {
                    // On a wrong PIN, input stays disabled for 500 ms, then the pin is cleared and
                    // input returns.
                    pinView.disableInput();
                    pinView.playErrorShake();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pinView.clearPin();
                            pinView.enableInput();
                        }
                    }, 500);

                    // intruder selfie
                    if (!AppSettings.getInstance().getBoolean("setting_turnon_intruder", false)) {
                        return;
                    }
                    if (isIntruderThresholdReached()) {

                        takeIntruderPhoto();
                    }
                }
            }
        });
    }

    /**
     * Counts this failure and compares strictly greater than the setting (default 3). With 3, the
     * first three wrong entries return false and the fourth and every later one return true, so
     * each further failure takes another photo.
     */
    private boolean isIntruderThresholdReached() {
        intruderErrorCount++;
        int threshold = AppSettings.getInstance().getInt("setting_intruder_error_times", 3);
        if (intruderErrorCount > threshold) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every unlock path ends here, so LockAppService is always told which package was unlocked.
     */
    @Override
    public void finish() {
        super.finish();
        LockAppService.getInstance().setUnlockedPackage(lockPackageName);
    }

    /**
     * Left empty so Back cannot dismiss the lock and reveal the locked app.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgotPwdBt) {

            // GET_ACCOUNTS is requested at runtime. Only when it is granted and a Google account
            // exists does the credential check start; otherwise the tap does nothing.
            AndPermission.with(this).runtime().permission("android.permission.GET_ACCOUNTS").onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    if (!AccountStoreHelper.hasNoGoogleAccount(AppLockActivity.this)) {
                        confirmCredentials();
                    }

                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used for the icon and for the unlocked report in finish; it is read before setupLockView
        // because loadAppIcon needs it.
        lockPackageName = getIntent().getStringExtra("lockPackageName");
        mainHandler = new Handler();
        setupLockView();
        // Registered after the first layout is built and removed in onDestroy, so changes trigger
        // setupLockView only while this activity exists.
        AppSettings.getInstance().registerListener(this);
    }

    /**
     * A reused instance gets only its target package and icon updated; the lock layout and the
     * failure count stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        lockPackageName = intent.getStringExtra("lockPackageName");
        loadAppIcon();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().unregisterListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintView != null && AppSettings.getInstance().getBoolean("setting_turnon_fingerprint", true)) {
            fingerprintView.stopListening();
        }
        if (workHandler != null) {
            // Released on the thread that opens the camera, after any photo still queued there.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraHelper.releaseCamera(camera);
                }
            });
            // quitSafely lets messages already queued, including the camera release just posted,
            // run before the looper stops; quit would drop them.
            workHandler.getLooper().quitSafely();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a password saved by ChangePwdActivity takes effect as soon
        // as this screen returns.
        patternPassword = AppSettings.getInstance().getString("lock_pwd_pattern");
        pinPassword = AppSettings.getInstance().getString("lock_pwd_pin");
        // Listening starts only if the view is currently visible and the setting is on; otherwise
        // the view is hidden, and it stays hidden on later resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintView != null) {
            if (fingerprintView.getVisibility() == View.VISIBLE && AppSettings.getInstance().getBoolean("setting_turnon_fingerprint", true)) {
                fingerprintView.setVisibility(View.VISIBLE);
                fingerprintView.startListening();
            } else {
                fingerprintView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only a layout-affecting key triggers a rebuild; password keys are picked up by onResume
        // instead.
        if (key.equals("lock_type") || key.equals("lock_theme_package_name")) {
            setupLockView();
        }
    }
}
