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

/**
 * Stacked on and off icons that slide and fade between states. Its children come from
 * view_applock, which is inflated in onFinishInflate.
 */
public class AppLockView extends RelativeLayout {

    private ImageView onIcon;
    private ImageView offIcon;

    private boolean locked;


    public AppLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        onIcon = findViewById(R.id.iv_on);
        offIcon = findViewById(R.id.iv_off);
    }

    /**
     * The first view slides by onAmount and fades out over 300 ms. The second slides from
     * offAmount back into place over 150 ms and fades in over 300 ms, both starting 80 ms later.
     */
    private void animateSwitch(View onView, float onAmount, View offView, float offAmount) {
        TranslateAnimation onAnimation = new TranslateAnimation(0, 0, offAmount, 0);
        onAnimation.setDuration(150);
        onAnimation.setStartOffset(80);
        onAnimation.setFillAfter(true);

        TranslateAnimation offAnimation = new TranslateAnimation(0, 0, 0, onAmount);
        offAnimation.setDuration(150);
        offAnimation.setFillAfter(true);

        AlphaAnimation onAlphaOut = new AlphaAnimation(1, 0);
        onAlphaOut.setDuration(300);
        onAlphaOut.setFillAfter(true);

        AlphaAnimation onAlphaIn = new AlphaAnimation(0, 1);
        onAlphaIn.setDuration(300);
        onAlphaIn.setStartOffset(80);
        onAlphaIn.setFillAfter(true);

        AnimationSet onAnimSet = new AnimationSet(true);
        onAnimSet.addAnimation(onAnimation);
        onAnimSet.addAnimation(onAlphaIn);

        AnimationSet offAnimSet = new AnimationSet(true);
        offAnimSet.addAnimation(offAnimation);
        offAnimSet.addAnimation(onAlphaOut);

        onView.startAnimation(offAnimSet);
        offView.startAnimation(onAnimSet);

        // The final visibility follows the locked flag, not the direction of the animation. Call
        // setLock first so the two agree.
        if (locked)
            showOnIcon();
        else
            showOffIcon();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after this inflate. findViews must run afterwards, and the icons
        // stay null until then.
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
        // The shift is 70% of the icon height: a 100 px icon moves 70 px. Before layout the height
        // is 0, so nothing moves.
        float onAmount = onIcon.getHeight() * 0.7f;
        float offAmount = -onAmount;
        // The off icon slides down and out while the on icon enters from above.
        animateSwitch(offIcon, onAmount, onIcon, offAmount);
    }

    public void animateToOff() {
        float onAmount = onIcon.getHeight() * 0.7f;
        float offAmount = -onAmount;
        // The on icon slides up and out while the off icon enters from below.
        animateSwitch(onIcon, offAmount, offIcon, onAmount);
    }

    public void showOffIcon() {
        onIcon.setVisibility(View.INVISIBLE);
        offIcon.setVisibility(View.VISIBLE);
    }
}
