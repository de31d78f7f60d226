/*
 * Previews one online theme and lets the user download or apply it. The theme arrives as a
 * Parcelable argument. onCreateView loads its thumbnail, and the download button's label depends
 * on whether a theme with the same package name is already in the local theme DAO. Tapping the
 * button either stores the package name as the lock theme or starts a ThemeDownloader whose
 * callbacks drive the button's text, enabled state and the progress bar. Tapping the picture shows
 * or hides the host activity's top bar and this fragment's bottom bar together, using
 * bottomLayout's visibility as the toggle state.
 */
package com.tormevo.applock.theme2;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tormevo.applock.AppLockApplication;
import com.tormevo.applock.AppSettings;
import com.tormevo.applock.activity.OnlineThemeViewerActivity;
import com.tormevo.applock.bean.ThemeInfo;
import com.tormevo.applock.bean.ThemeResponse;
import com.tormevo.applock.pro.R;
import com.tormevo.applock.theme.AppLockListener;
import com.tormevo.applock.theme.ThemeDownloader;

import java.util.List;

import android.support.v4.app.Fragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class OnlineThemePreviewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = OnlineThemePreviewFragment.class.getSimpleName();
    /**
     * Read in onCreate, then used by onCreateView, isThemeDownloaded, downloadTheme and
     * applyTheme.
     */
    private ThemeResponse.DataBean.ThemesBean theme;
    private FrameLayout bottomLayout;
    private Button downloadButton;
    private ProgressBar progressBar;

    public OnlineThemePreviewFragment() {
    }

    /**
     * The theme travels as a Parcelable under "theme". onCreate reads it back as null when there are no
     * arguments, and onCreateView calls methods on it without a check. Pass a non-null theme here.
     */
    public static OnlineThemePreviewFragment newInstance(ThemeResponse.DataBean.ThemesBean theme) {
        OnlineThemePreviewFragment fragment = new OnlineThemePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("theme", theme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = getArguments() != null ? getArguments().getParcelable("theme") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_online_theme_preview, container, false);

        ImageView imageView = root.findViewById(R.id.pictureIv);
        // The picture and the button both route to onClick, which tells them apart by view id.
        imageView.setOnClickListener(this);

        RequestCreator requestCreator = Picasso.with(getActivity())
                .load(theme.getThumbnail());

        // fit() sizes the image to the ImageView's measured size, so Picasso waits for layout
        // before it decodes.
        requestCreator.fit();
        requestCreator.into(imageView);

        bottomLayout = root.findViewById(R.id.bottomFl);

        downloadButton = root.findViewById(R.id.downloadThemeBt);

        downloadButton.setOnClickListener(this);

        // Only the downloaded case changes the button here; otherwise it keeps the text from the
        // layout.
        if (isThemeDownloaded()) {
            downloadButton.setTextColor(getResources().getColor(R.color.white));
            downloadButton.setText(getResources().getText(R.string.apply_theme_now));
        }

        progressBar = root.findViewById(R.id.progressBar);
        // Progress starts at zero; the download callbacks raise it and reset it to zero on finish
        // or error.
        progressBar.setProgress(0);
        return root;
    }

    /**
     * The button is disabled from onStart until onSelect or onError, so repeated taps cannot start
     * a second download while one is running.
     */
    private void downloadTheme() {

        // Each callback checks isAdded first, since it can run after the fragment has left its
        // activity, and getResources would then throw.
        new ThemeDownloader(getActivity())
                .downloadTheme(theme.getPackageName(), theme.getResourceUrl(), new AppLockListener() {
                    @Override
                    public void onStart() {
                        if (isAdded()) {
                            Log.d(TAG, "onStart: ");
                            downloadButton.setEnabled(false);
                            // Dimmed text marks the button as busy while it is disabled.
                            downloadButton.setTextColor(Color.parseColor("#7c7c7c"));
                            downloadButton.setText(getResources().getString(R.string.download_theme_connecting));
                        }
                    }

                    @Override
                    public void onProgress(int percent) {
                        if (isAdded()) {
                            downloadButton.setText(getResources().getString(R.string.download_theme_loading_in));
                            Log.d(TAG, "onLoading: " + percent);
                            progressBar.setProgress(percent);
                        }
                    }

                    @Override
                    public void onSelect(String destPath) {
                        if (isAdded()) {
                            Log.d(TAG, "onFinish: " + destPath);
                            downloadButton.setEnabled(true);
                            downloadButton.setTextColor(getResources().getColor(R.color.white));
                            downloadButton.setText(getResources().getText(R.string.apply_theme_now));
                            // The click listener is already this. The next tap goes through
                            // onClick, which checks isThemeDownloaded again to choose between
                            // applying and downloading.
                            downloadButton.setOnClickListener(OnlineThemePreviewFragment.this);
                            progressBar.setProgress(0);
                        }
                    }

                    @Override
                    public void onDone() {
                        if (isAdded()) {
                            Log.d(TAG, "onConnected: ");
                            downloadButton.setText(getResources().getString(R.string.download_theme_loading_in));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (isAdded()) {
                            Log.d(TAG, "onFailure: " + message);
                            downloadButton.setEnabled(true);
                            downloadButton.setTextColor(getResources().getColor(R.color.white));
                            // Back to the download label, so the next tap starts the download
                            // again.
                            downloadButton.setText(getResources().getText(R.string.download_theme_now));
                            progressBar.setProgress(0);
                        }
                    }
                });
    }

    /**
     * A linear scan of every stored theme, matching on package name only; a null or empty list
     * means not downloaded. It runs in onCreateView and again on each button tap.
     */
    private boolean isThemeDownloaded() {
        boolean isDownloaded = false;
        List<ThemeInfo> themes = AppLockApplication.getInstance().getDaoSession().getThemeInfoDao().loadAll();
        if (themes != null && themes.size() > 0) {
            for (ThemeInfo theme : themes) {
                if (theme.getPackageName().equals(this.theme.getPackageName())) {
                    isDownloaded = true;
                    break;
                }
            }
        }

        return isDownloaded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pictureIv:
                // Visibility changes only when a bar animation ends, so a tap during an animation
                // still sees the previous state.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    hideToolbar();
                    hideBottomBar();
                } else {
                    showToolbar();
                    showBottomBar();
                }
                break;
            case R.id.downloadThemeBt:
                if (isThemeDownloaded()) {
                    applyTheme();
                } else {
                    downloadTheme();
                }
                break;
            default:
                break;
        }
    }

    private void applyTheme() {
        // ThemeLocalFragment listens for this key and reloads its grid when it changes.
        AppSettings.getInstance().putString("lock_theme_package_name", theme.getPackageName());
        Toast.makeText(getContext(), R.string.toast_apply_theme_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * The cast requires the host to be OnlineThemeViewerActivity; in any other activity it throws
     * ClassCastException. hideToolbar has the same requirement.
     */
    private void showToolbar() {
        ((OnlineThemeViewerActivity) getActivity()).showTopBar();
    }

    private void hideToolbar() {
        ((OnlineThemeViewerActivity) getActivity()).hideTopBar();
    }

    public void showBottomBar() {
        // Slides the bar from 300 pixels below its place up to its place over 400 ms, and
        // fillAfter keeps the end position once the animation stops.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 300, 0);
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(animation);
    }

    private void hideBottomBar() {

        // The reverse of showBottomBar: the bar slides 300 pixels down over 500 ms and becomes
        // GONE when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 300);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(animation);
    }
}
