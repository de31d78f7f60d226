/*
 * Full-screen lock view that shows a wallpaper with clock, date and charging text, plus a content
 * layer the user drags up to reach a PIN or pattern pad chosen by the "lock_type" setting. The
 * constructor wires the views first and builds the receivers and handler second; attach registers
 * those receivers and a settings listener, and detach removes them. onTouchEvent feeds onSlide
 * while dragging and releaseCover on lift, which either springs the layer back or scrolls it away
 * and brings in the unlock panel over a blurred wallpaper. Unlocks and setting or locale changes
 * go out only through the ScreenLockListener.
 */
package com.tormevo.applock.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.access.BatteryUtils;
import com.tormevo.applock.access.BlurTransformation;
import com.tormevo.applock.access.ScreenUtils;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.pro.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class LockScreenView extends LinearLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the constructor's Context, used for receiver registration, Picasso loads and string
     * resources.
     */
    private Context context;
    private static final String TAG = LockScreenView.class.getSimpleName();

    /**
     * wallpaperView shows the sharp wallpaper while the content layer is up, and blurWallpaperView
     * shows a blurred copy behind the unlock panel. coverView is a black tint whose alpha follows
     * the drag.
     */
    private ImageView wallpaperView;
    private ImageView blurWallpaperView;
    private View coverView;

    /**
     * Only one of these is assigned, matching the layout inflated in initViews; the other stays
     * null.
     */
    private LockPatternThemeView patternView;
    private LockPinView pinView;
    private View contentView;
    private View unlockLayout;

    private TextView timeView;
    private TextView dateView;
    private TextView chargeInfoView;

    /**
     * screenHeight is the scroll target that dismisses the content layer. touchStartY and
     * lastTouchY are raw screen Y values of the gesture's down event and of the previous event
     * handled.
     */
    private int screenHeight;
    private int touchStartY;
    private int lastTouchY;

    /**
     * Built in initData, registered in onAttachedToWindow and unregistered in
     * onDetachedFromWindow.
     */
    private BroadcastReceiver timeReceiver;
    private BroadcastReceiver powerReceiver;
    private BroadcastReceiver localeReceiver;

    private ScreenLockListener screenLockListener;
    /**
     * Created in initData on the constructing thread's looper; it runs the delayed input resets
     * and reset's deferred clearing.
     */
    private Handler handler;

    /**
     * initViews runs before initData, so screenHeight, the receivers and handler are still unset
     * while the views are wired. The pad listeners read handler only when they later fire.
     */
    public LockScreenView(Context context) {
        super(context);
        this.context = context;

        initViews(context);
        initData(context);
    }

    /**
     * Turns a 0–100 percentage into an alpha byte in lowercase hex: 30 gives round(76.5) = 77,
     * which is "4d", and 2 gives 5, which is "05". Above 100 the result has three digits and below
     * 0 toHexString gives eight, so the color string built from it no longer parses; every caller
     * wraps parseColor in a try/catch.
     */
    private String alphaHex(int percentage) {
        String alphaHexString;
        int alphaInt = Math.round(percentage * 255 * 1.0f / 100.0f);
        alphaHexString = Integer.toHexString(alphaInt);
        // Pads single-digit results so that "#" + alpha + "000000" has exactly eight hex digits
        // for inputs from 0 to 100.
        if (alphaHexString.length() < 2) {
            alphaHexString = "0" + alphaHexString;
        }
        return alphaHexString;
    }

    private void initData(Context context) {
        // releaseCover uses this both as the base of its one-third threshold and as the dismiss
        // scroll target.
        screenHeight = ScreenUtils.getScreenHeight(context);

        timeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // ACTION_TIME_TICK arrives once a minute, and only to receivers registered at
                // runtime; ACTION_TIME_CHANGED covers manual clock changes between ticks.
                if (Intent.ACTION_TIME_TICK.equals(action)
                        || Intent.ACTION_TIME_CHANGED.equals(action)) {
                    updateTime();
                }
            }
        };

        // The intent is ignored; updateCharge re-reads the sticky battery status itself.
        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateCharge();
            }
        };

        // The view does not redraw its own text on a locale change; the listener decides whether
        // to rebuild it.
        localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (screenLockListener != null) {
                    screenLockListener.onLocaleChanged();
                }
            }
        };

        handler = new Handler();
    }

    private void initViews(Context context) {
        // Only the exact value "lock_pin" selects the PIN layout; any other value, including the
        // empty default, gets the pattern layout. The same test when wiring listeners and in reset
        // must agree with this one.
        int layoutId = AppSettings.getInstance().getString("lock_type", "")
                .equals("lock_pin") ? R.layout.view_screenlock_pin : R.layout.view_screenlock_pattern;
        View.inflate(context, layoutId, this);

        // Sticky immersive mode, layout behind the system bars and a hidden navigation bar, so the
        // lock fills the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        setSystemUiVisibility(uiOptions);

        wallpaperView = findViewById(R.id.wallpaperIv);
        ThemeInfo theme = null;
        // An empty setting, or no stored ThemeInfo with that package name, leaves theme null and
        // falls back to the bundled default wallpaper. The first matching entry wins.
        String lockThemePkgName = AppSettings.getInstance().getString("lock_theme_package_name");
        if (!TextUtils.isEmpty(lockThemePkgName)) {
            List<ThemeInfo> themeList = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
            if (themeList != null && themeList.size() > 0) {
                for (ThemeInfo info : themeList) {
                    if (info.getPackageName().equals(lockThemePkgName)) {
                        theme = info;
                        break;
                    }
                }
            }
        }

        // Both branches decode at full screen size. Only the bundled default is forced to RGB_565,
        // which uses two bytes per pixel.
        RequestCreator rBuilder;
        if (theme != null) {
            File wallpaperFile = new File(theme.getWallpaperPath());
            rBuilder = Picasso.with(this.context).load(wallpaperFile);
            rBuilder.resize(ScreenUtils.getScreenWidth(this.context),
                    ScreenUtils.getScreenHeight(this.context));
        } else {
            rBuilder = Picasso.with(this.context).load(R.mipmap.ic_wallpaper_screenlock_default);
            rBuilder.resize(ScreenUtils.getScreenWidth(this.context),
                    ScreenUtils.getScreenHeight(this.context));
            rBuilder.config(Bitmap.Config.RGB_565);
        }
        rBuilder.into(wallpaperView);

        contentView = findViewById(R.id.contentFl);
        coverView = findViewById(R.id.coverView);
        unlockLayout = findViewById(R.id.unLockLl);

        // This is a second, separate load of the same image with BlurTransformation. The view
        // stays hidden until showUnlockPanel swaps it in for the sharp one.
        blurWallpaperView = findViewById(R.id.blurWallpaperIv);
        if (theme != null) {
            File wallpaperFile = new File(theme.getWallpaperPath());
            rBuilder = Picasso.with(this.context).load(wallpaperFile);
            rBuilder.resize(ScreenUtils.getScreenWidth(this.context),
                    ScreenUtils.getScreenHeight(this.context));
            rBuilder.config(Bitmap.Config.RGB_565);
            rBuilder.transform(new BlurTransformation(this.context));
        } else {
            rBuilder = Picasso.with(this.context).load(R.mipmap.ic_wallpaper_screenlock_default);
            rBuilder.resize(ScreenUtils.getScreenWidth(this.context),
                    ScreenUtils.getScreenHeight(this.context));
            rBuilder.config(Bitmap.Config.RGB_565);
            rBuilder.transform(new BlurTransformation(this.context));
        }
        rBuilder.into(blurWallpaperView);

        timeView = findViewById(R.id.timeTv);
        dateView = findViewById(R.id.dateTv);
        // updateTime and updateCharge write into these TextViews, so each call runs only after its
        // view has been found.
        updateTime();
        chargeInfoView = findViewById(R.id.chargeInfoTv);
        updateCharge();

        if (AppSettings.getInstance().getString("lock_type", "")
                .equals("lock_pin")) {
            pinView = findViewById(R.id.pinView);
            // A correct PIN disables input before notifying, so no more digits reach the pad while
            // the listener reacts.
            pinView.setOnPinListener(new LockPinView.OnPinListener() {
                @Override
                public void onPinEntered(String pin) {
                    String lockPin = AppSettings.getInstance().getString("lock_pwd_pin");
                    if (pin.equals(lockPin)) {
                        pinView.disableInput();
                        notifyUnlocked();
                    } else {
                        pinView.disableInput();
                        pinView.playErrorShake();
                        // After 500 ms the wrong entry is cleared and input is re-enabled; until
                        // then the pad stays disabled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinView.clearPin();
                                pinView.enableInput();
                            }
                        }, 500);
                    }
                }
            });
        } else {
            patternView = findViewById(R.id.patternView);
            patternView.setOnPatternListener(new LockPatternThemeView.OnPatternListener() {
                @Override
                public void onPatternStart() {

                }

                @Override
                public void onPatternDetected(List<LockPatternThemeView.PatternCell> pattern) {
                    String unlockPattern = AppSettings.getInstance().getString("lock_pwd_pattern");
                    // The drawn cells are serialized with patternToString and compared with the
                    // stored "lock_pwd_pattern" string.
                    if (LockPatternThemeView.patternToString(pattern).equals(unlockPattern)) {
                        patternView.disableInput();
                        notifyUnlocked();
                    } else {
                        patternView.disableInput();
                        // A wrong pattern is drawn in Wrong mode with input blocked. 500 ms later
                        // the pattern is cleared, input is re-enabled and the display mode is
                        // restored.
                        patternView.setDisplayMode(LockPatternThemeView.DisplayMode.Wrong);
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                patternView.clearPattern();
                                patternView.enableInput();
                                patternView.resetDisplayMode();
                            }
                        }, 500);
                    }
                }

                @Override
                public void onPatternCellAdded(List<LockPatternThemeView.PatternCell> pattern) {

                }

                @Override public void onPatternCleared() {

                }
            });
        }
    }

    /**
     * Back only resets the lock to its covered state; the key event still continues to
     * super.dispatchKeyEvent.
     */
    private void onBackPressed() {
        reset();
    }

    /**
     * Decides on lift where the content layer goes. With screenHeight 1920 the threshold is 640: a
     * layer scrolled 640 or less bounces back to 0, while 641 or more animates on to 1920, is then
     * hidden, and the unlock panel is shown.
     */
    private void releaseCover() {
        // Once the dismiss animation has set the layer to GONE, further lifts do nothing until
        // reset makes it visible again.
        if (contentView.getVisibility() == View.GONE) {
            return;
        }

        ValueAnimator animator;
        if (contentView.getScrollY() <= screenHeight / 3) {
            animator = ValueAnimator.ofInt(contentView.getScrollY(), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scrollY = (Integer) animation.getAnimatedValue();
                    contentView.scrollTo(0, scrollY);

                    // Uses the same alpha formula as onSlide, but on the animated scroll instead
                    // of finger travel, so the tint lightens as the layer returns toward 0.
                    int alpha = (int) (scrollY * 60.0f / touchStartY);
                    String colorAlpha = "#" + alphaHex(alpha)
                            + "000000";
                    Log.d(TAG, "scrollY:" + scrollY + " alpha:" + alpha + " coverView backgroundColor:" + colorAlpha);
                    try {
                        coverView.setBackgroundColor(Color.parseColor(colorAlpha));
                    } catch (Exception e) {
                        Log.e(TAG, "onRelease: " + e.getMessage());
                    }
                }
            });

            animator.setInterpolator(new BounceInterpolator());
        } else {
            animator = ValueAnimator.ofInt(contentView.getScrollY(), screenHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int scrollY = (Integer) animation.getAnimatedValue();
                    contentView.scrollTo(0, scrollY);

                    // Here the tint deepens as scrollY grows toward screenHeight. An alpha above
                    // 100 builds an unparseable color string, which the catch logs while the
                    // previous tint stays.
                    int alpha = (int) (scrollY * 60.0f / touchStartY);
                    String colorAlpha = "#" + alphaHex(alpha)
                            + "000000";
                    Log.d(TAG, "scrollY:" + scrollY + " alpha:" + alpha + " coverView backgroundColor:" + colorAlpha);
                    try {
                        coverView.setBackgroundColor(Color.parseColor(colorAlpha));
                    } catch (Exception e) {
                        Log.e(TAG, "onRelease: " + e.getMessage());
                    }
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Runs when the dismiss animation finishes. The bounce-back branch has no such
                // listener, so the layer stays visible there.
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.setVisibility(View.GONE);
                    showUnlockPanel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animator.setInterpolator(new AccelerateDecelerateInterpolator());// 先加速后减速
        }

        animator.setDuration(500);// 设置动画时间
        animator.start();
    }

    /**
     * Only the first ACTION_DOWN of Back (repeat count 0) resets the lock; key repeats and
     * ACTION_UP do not. Because the event is still passed to super, it is not consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 处理返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Scrolls the content layer by the per-move delta, while the tint comes from the total travel.
     * Example: touchStartY 1200 and totalDistance 600 give alpha 30 and the color "#4d000000".
     */
    private void onSlide(float distance, int totalDistance) {
        if (contentView.getVisibility() == View.GONE) {
            return;
        }

        int scrollY = (int) distance;
        // totalDistance turns negative once the finger is below where it went down. Such moves are
        // ignored entirely, so a purely downward drag leaves the layer at rest.
        if (totalDistance >= 0) {
            contentView.scrollBy(0, scrollY);

            int alpha = (int) (totalDistance * 60.0f / touchStartY);
            String bgColor = "#" + alphaHex(alpha)
                    + "000000";
            Log.d(TAG, "distance:" + distance + " totalDistance:" + totalDistance +  " alpha:" + alpha + " coverView backgroundColor:" + bgColor);
            try {
                coverView.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
                Log.e(TAG, "onSlideUpDown: " + e.getMessage());
            }
        }
    }

    /**
     * Slides the unlock panel in 500 ms from one panel height below its place up to its place, and
     * swaps the sharp wallpaper for the blurred one.
     */
    private void showUnlockPanel() {
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        unlockLayout.startAnimation(animation);
        unlockLayout.setVisibility(View.VISIBLE);

        wallpaperView.setVisibility(View.GONE);
        blurWallpaperView.setVisibility(View.VISIBLE);
    }

    /**
     * With no listener set, a correct PIN or pattern only leaves input disabled.
     */
    private void notifyUnlocked() {
        if (screenLockListener != null) {
            screenLockListener.onUnlock();
        }
    }

    /**
     * Registers every receiver and the settings listener each time the view is attached;
     * onDetachedFromWindow unregisters them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter timeFilter = new IntentFilter();

        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(timeReceiver, timeFilter);

        IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so registering powerReceiver delivers the current
        // battery intent at once and refreshes the charge text.
        powerFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(powerReceiver, powerFilter);

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeReceiver, localeFilter);

        AppSettings.getInstance().registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so detach depends on a preceding attach having registered all three.
        context.unregisterReceiver(timeReceiver);
        context.unregisterReceiver(powerReceiver);
        context.unregisterReceiver(localeReceiver);
        AppSettings.getInstance().unregisterListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the lock type and theme keys are forwarded. This view does not re-inflate itself,
        // so a new layout or wallpaper appears only if the listener rebuilds it.
        if (key.equals("lock_type")) {
            if (screenLockListener != null) {
                screenLockListener.onLockTypeChanged();
            }
        } else if (key.equals("lock_theme_package_name")) {
            if (screenLockListener != null) {
                screenLockListener.onThemeChanged();
            }
        }
    }

    /**
     * Tracks one vertical drag in raw screen coordinates. ACTION_CANCEL leaves the layer where it
     * is and does not call releaseCover.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int currentY = (int) ev.getRawY();
                touchStartY = currentY;
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) ev.getRawY();
                // Upward motion gives positive values. Start 1200, last 1150 and current 1100 give
                // dY 50, a scroll up by 50, and totalDisY 100.
                int dY = lastTouchY - currentY;
                int totalDisY = touchStartY - currentY;
                onSlide(dY, totalDisY);// 传入的是每次移动的距离和总共移动的距离

                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                releaseCover();
                break;
        }

        // Returns true for every action, including ACTION_DOWN, so this view keeps receiving the
        // rest of the gesture.
        return true;
    }

    public void setScreenLockListener(ScreenLockListener screenLockListener) {
        this.screenLockListener = screenLockListener;
    }

    /**
     * Puts the view back into its locked starting state: layer scrolled home and visible, sharp
     * wallpaper shown, tint fully transparent, unlock panel hidden.
     */
    public void reset() {
        contentView.scrollTo(0, 0);
        wallpaperView.setVisibility(View.VISIBLE);
        blurWallpaperView.setVisibility(View.GONE);
        coverView.setBackgroundColor(Color.parseColor("#00000000"));
        contentView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.VISIBLE);
        unlockLayout.setVisibility(View.GONE);

        // Clearing the pad is posted to the handler, so it runs after the current message. It
        // re-reads "lock_type" at that point to pick the pad, so the setting must still match the
        // pad inflated in initViews.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AppSettings.getInstance().getString("lock_type", "")
                        .equals("lock_pin")) {
                    pinView.clearPin();
                    pinView.enableInput();
                } else {
                    patternView.clearPattern();
                    patternView.enableInput();
                    patternView.resetDisplayMode();
                }
            }
        });
    }

    @SuppressLint("StringFormatMatches")
    public void updateCharge() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The division is done in ints before the float conversion: level 45 of scale 100 gives
        // 45.0, and level 1 of scale 3 gives 33.0, not 33.33.
        float percentage = 100 * level / scale;

        int current = 0;
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isAc = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean isUsb = plugged == BatteryManager.BATTERY_PLUGGED_USB;

        // The estimate divides this capacity by an assumed charging current: 500 for USB and 1000
        // for AC.
        double capacity = BatteryUtils.getBatteryCapacity(context);

        int hour = 0;
        int minute = 0;
        // Worked example: capacity 3000 at 45% on USB gives 3000 × 0.55 / 500 × 3600 = 11880
        // seconds, so minute = 1080 / 60 = 18 and hour = 3. hour first holds seconds and is split
        // afterwards. Other plug types leave both values at 0.
        if (isUsb) {
            current = 500;
            hour = (int) ((capacity) * ((100 - percentage) / 100F) / current * 60 * 60);
            minute = hour % 3600 / 60;
            hour = hour / 3600;
        } else if (isAc) {
            current = 1000;
            hour = (int) ((capacity) * ((100 - percentage) / 100F) / current * 60 * 60);
            minute = hour % 3600 / 60;
            hour = hour / 3600;
        }

        // BATTERY_STATUS_FULL counts as charging, so a full battery still shows the line.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        if (isCharging) {
            chargeInfoView.setVisibility(View.VISIBLE);
            String text;
            // At 100% the full message is used. Otherwise the text gives hours and minutes when
            // hour is above 0, or minutes only, which shows 0 minutes for plug types other than
            // USB or AC.
            if ((int)percentage == 100) {
                text = context.getResources().getString(R.string.screen_lock_charge_info_full, (int)percentage);
            } else {
                Resources res = context.getResources();
                if (hour > 0) {
                    text = res.getString(R.string.screen_lock_charge_info_hour_minute, (int)percentage, hour, minute);
                } else {
                    text = res.getString(R.string.screen_lock_charge_info_minute, (int)percentage, minute);
                }
            }

            chargeInfoView.setText(text);
        } else {
            chargeInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the time as 24-hour HH:mm and builds a localized date from string resources for the
     * weekday and month.
     */
    public void updateTime() {
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Zero-pads by hand: 9 becomes "09", while 14 stays "14".
        String hourString = (hour >= 10 ? "" : "0") + Integer.toString(hour);

        String minuteString = (minute >= 10 ? "" : "0") + Integer.toString(minute);

        String time = hourString + ":" + minuteString;
        timeView.setText(time);

        // Calendar.MONTH counts from 0, so January becomes 1 here.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        String weekDes;
        Resources res = getResources();
        switch (week) {
            case Calendar.MONDAY:
                weekDes = res.getString(R.string.time_week_monday);
                break;
            case Calendar.TUESDAY:
                weekDes = res.getString(R.string.time_week_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekDes = res.getString(R.string.time_week_wednesday);
                break;
            case Calendar.THURSDAY:
                weekDes = res.getString(R.string.time_week_thursday);
                break;
            case Calendar.FRIDAY:
                weekDes = res.getString(R.string.time_week_friday);
                break;
            case Calendar.SATURDAY:
                weekDes = res.getString(R.string.time_week_saturday);
                break;
            // The default branches map any unexpected value to Sunday here and to December below,
            // so weekDes and monthDes are always assigned.
            case Calendar.SUNDAY:
            default:
                weekDes = res.getString(R.string.time_week_sunday);
                break;
        }

        String monthDes;
        switch (month) {
            case 1:
                monthDes = res.getString(R.string.time_month_one);
                break;
            case 2:
                monthDes = res.getString(R.string.time_month_two);
                break;
            case 3:
                monthDes = res.getString(R.string.time_month_three);
                break;
            case 4:
                monthDes = res.getString(R.string.time_month_four);
                break;
            case 5:
                monthDes = res.getString(R.string.time_month_five);
                break;
            case 6:
                monthDes = res.getString(R.string.time_month_six);
                break;
            case 7:
                monthDes = res.getString(R.string.time_month_seven);
                break;
            case 8:
                monthDes = res.getString(R.string.time_month_eight);
                break;
            case 9:
                monthDes = res.getString(R.string.time_month_nine);
                break;
            case 10:
                monthDes = res.getString(R.string.time_month_ten);
                break;
            case 11:
                monthDes = res.getString(R.string.time_month_eleven);
                break;
            case 12:
            default:
                monthDes = res.getString(R.string.time_month_twelve);
                break;
        }

        // date_description receives the weekday text, the month text and the day number, in that
        // order.
        String date = res.getString(R.string.date_description, weekDes, monthDes, day);
        dateView.setText(date);
    }

    /**
     * No-op listener for callers that need a non-null listener but handle none of the events.
     */
    public static class EmptyScreenLockListener implements ScreenLockListener {
        @Override
        public void onUnlock() {

        }

        @Override
        public void onThemeChanged() {

        }

        @Override
        public void onLockTypeChanged() {

        }

        @Override
        public void onLocaleChanged() {

        }
    }

    /**
     * Callbacks from LockScreenView: onUnlock after a matching PIN or pattern, onThemeChanged and
     * onLockTypeChanged when their settings keys change, and onLocaleChanged on the locale
     * broadcast.
     */
    public interface ScreenLockListener {
        void onUnlock();

        void onThemeChanged();

        void onLockTypeChanged();

        void onLocaleChanged();
    }
}
