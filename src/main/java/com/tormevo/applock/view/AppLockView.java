/*
 * Compound view that inflates its own layout with two stacked icons, one for the on state and one
 * for the off state, and swaps which is visible. Callers set the state with setLock, then call
 * animateToOn or animateToOff, which slide and fade the icons in opposite directions. The icon
 * left visible is chosen from the locked flag, not from which animate method ran. The icon fields
 * are null until onFinishInflate has run.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormevo.applock.pro.R;

public class AppLockView extends RelativeLayout {

    private ImageView onIcon;
    private ImageView offIcon;

    /**
     * Decides which icon animateSwitch leaves visible; set only through setLock.
     */
    private boolean locked;


    public AppLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        onIcon = findViewById(R.id.iv_on);
        offIcon = findViewById(R.id.iv_off);
    }

    /**
     * The first view slides by outAmount and fades out over 300 ms. The second slides from
     * inAmount back into place over 150 ms and fades in over 300 ms, both starting 80 ms later.
     */
    private void animateSwitch(View outView, float outAmount, View inView, float inAmount) {
        // Y offsets are in pixels relative to each view's own position: the incoming view starts
        // at inAmount and ends at 0.
        TranslateAnimation inTranslate = new TranslateAnimation(0, 0, inAmount, 0);
        inTranslate.setDuration(150);
        inTranslate.setStartOffset(80);
        // Fill-after keeps each view at its end offset and alpha once the animation stops.
        inTranslate.setFillAfter(true);

        TranslateAnimation outTranslate = new TranslateAnimation(0, 0, 0, outAmount);
        outTranslate.setDuration(150);
        outTranslate.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setStartOffset(80);
        fadeIn.setFillAfter(true);

        // Passing true makes the animations in the set share one interpolator.
        AnimationSet inAnimSet = new AnimationSet(true);
        inAnimSet.addAnimation(inTranslate);
        inAnimSet.addAnimation(fadeIn);

        AnimationSet outAnimSet = new AnimationSet(true);
        outAnimSet.addAnimation(outTranslate);
        outAnimSet.addAnimation(fadeOut);

        outView.startAnimation(outAnimSet);
        inView.startAnimation(inAnimSet);

        // Visibility switches at once, while the animations still run, so setLock must be called
        // before animating for the matching icon to stay visible.
        if (locked)
            showOnIcon();
        else
            showOffIcon();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout becomes children of this view only after XML inflation finishes, and
        // findViews must follow because the icon ids live in that layout.
        inflate(getContext(), R.layout.view_applock, this);
        findViews();
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void showOnIcon() {
        onIcon.setVisibility(View.VISIBLE);
        offIcon.setVisibility(View.INVISIBLE);
    }

    public void animateToOn() {
        // Distance is 70% of the icon height; for 100 px it is 70, so the off icon slides 70 px
        // down and fades while the on icon enters from 70 px above. Before layout the height is
        // zero, so nothing slides.
        float onAmount = onIcon.getHeight() * 0.7f;
        float offAmount = -onAmount;
        animateSwitch(offIcon, onAmount, onIcon, offAmount);
    }

    public void animateToOff() {
        float onAmount = onIcon.getHeight() * 0.7f;
        float offAmount = -onAmount;
        // Mirror of animateToOn: the on icon leaves upward and the off icon enters from below.
        animateSwitch(onIcon, offAmount, offIcon, onAmount);
    }

    public void showOffIcon() {
        onIcon.setVisibility(View.INVISIBLE);
        offIcon.setVisibility(View.VISIBLE);
    }
}
