/*
 * Shows a twelve-key PIN pad, four indicator images for the digits entered, and a shake animation
 * for a rejected PIN. Each key press goes through onClick, which edits the shared enteredPin
 * buffer and passes its contents to notifyPinChanged. That method redraws the indicators and, once
 * four or more digits exist, hands the string to the registered OnPinListener. The animating and
 * inputEnabled flags both gate onClick, so presses are dropped while the shake runs, or after
 * disableInput until enableInput is called.
 */
package com.tormevo.applock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockPinView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set for the length of the error shake, and onClick ignores every key while it is true;
     * clearPin and the animation's end both reset it.
     */
    private boolean animating = false;
    private ImageView pinStep1;
    private ImageView pinStep2;
    private ImageView pinStep3;
    private ImageView pinStep4;
    /**
     * Digits entered so far, in press order; only onClick, clearPin and the shake's end change it.
     */
    private StringBuilder enteredPin;
    private LinearLayout titleLayout;
    private OnPinListener pinListener;
    private boolean inputEnabled = true;

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enteredPin = new StringBuilder();
        // Inflation must come before initViews, because its findViewById calls look up children of
        // this layout.
        inflate(getContext(), R.layout.view_pinview, this);
        initViews();
    }

    @SuppressLint({"ResourceAsColor"})
    private void initViews() {
        this.pinStep1 = findViewById(R.id.pin_step_1);
        this.pinStep2 = findViewById(R.id.pin_step_2);
        this.pinStep3 = findViewById(R.id.pin_step_3);
        this.pinStep4 = findViewById(R.id.pin_step_4);
        this.titleLayout = findViewById(R.id.pin_title_layout);
        this.pinStep1.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep2.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep3.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep4.setImageResource(R.mipmap.ic_pin_white_normal);
        // Buttons in grid order; the button at index i in this list receives label i below.
        List<PinEnterView> keyViews = new ArrayList<>();
        PinEnterView pin1View = findViewById(R.id.pin_btn1);
        pin1View.setOnClickListener(this);
        PinEnterView pin2View = findViewById(R.id.pin_btn2);
        pin2View.setOnClickListener(this);
        PinEnterView pin3View = findViewById(R.id.pin_btn3);
        pin3View.setOnClickListener(this);
        PinEnterView pin4View = findViewById(R.id.pin_btn4);
        pin4View.setOnClickListener(this);
        PinEnterView pin5View = findViewById(R.id.pin_btn5);
        pin5View.setOnClickListener(this);
        PinEnterView pin6View = findViewById(R.id.pin_btn6);
        pin6View.setOnClickListener(this);
        PinEnterView pin7View = findViewById(R.id.pin_btn7);
        pin7View.setOnClickListener(this);
        PinEnterView pin8View = findViewById(R.id.pin_btn8);
        pin8View.setOnClickListener(this);
        PinEnterView pin9View = findViewById(R.id.pin_btn9);
        pin9View.setOnClickListener(this);
        PinEnterView clearView = findViewById(R.id.pin_unlock_clear);
        clearView.setOnClickListener(this);
        PinEnterView pin0View = findViewById(R.id.pin_btn0);
        pin0View.setOnClickListener(this);
        PinEnterView deleteView = findViewById(R.id.pin_unlock_delete);
        deleteView.setOnClickListener(this);

        keyViews.add(pin1View);
        keyViews.add(pin2View);
        keyViews.add(pin3View);
        keyViews.add(pin4View);
        keyViews.add(pin5View);
        keyViews.add(pin6View);
        keyViews.add(pin7View);
        keyViews.add(pin8View);
        keyViews.add(pin9View);
        keyViews.add(clearView);
        keyViews.add(pin0View);
        keyViews.add(deleteView);
        // The label order matches the keyViews order: label i goes to button i, with Clear at 9
        // and Delete at 11.
        String[] buttonNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Clear", "0", "Delete"};
        int clearIndex;
        int deleteIndex;
        List<String> keyLabels = Arrays.asList(buttonNames);
        // With the random keyboard setting on, digits land on random buttons, but the two swaps
        // keep Clear on clearView and Delete on deleteView. The ten digit buttons therefore only
        // ever carry digit labels. For example, if the shuffle leaves Clear at index 3, the first
        // swap moves it to 9 and moves whatever sat at 9 to 3.
        if (AppSettings.getInstance().getBoolean("setting_turnon_randomkeyboard", false)) {
            // Shuffle the keys but keep Clear and Delete in their fixed slots
            Collections.shuffle(keyLabels);
            clearIndex = keyLabels.indexOf("Clear");
            Collections.swap(keyLabels, clearIndex, 9);
            // Delete is looked up only after the first swap, because that swap moves whatever was
            // at index 9, which may be Delete itself.
            deleteIndex = keyLabels.indexOf("Delete");
            Collections.swap(keyLabels, deleteIndex, 11);
        } else {
            keyLabels = Arrays.asList(buttonNames);
        }
        // setKey also chooses each button's image, so the label a button shows is the same value
        // it appends when pressed.
        for (int i = 0; i < keyViews.size(); i++) {
            keyViews.get(i).setKey(keyLabels.get(i));
        }
    }

    /**
     * Runs after every key press with the whole buffer. Below four digits it only redraws the
     * indicators. At four or more it also calls the listener, and since the buffer is not cleared
     * here, each further digit calls it again with a longer string unless the listener clears the
     * PIN or disables input.
     */
    private void notifyPinChanged(String pin) {
        if (pin.length() >= 4) {
            updateSteps(pin.length());
            if (this.pinListener != null) {
                this.pinListener.onPinEntered(pin);
            }
        } else {
            updateSteps(pin.length());
        }
    }

    @Override
    public void onClick(View view) {
        // Presses during the shake are dropped rather than queued, so they never reach the buffer
        // that onAnimationEnd is about to empty.
        if (this.animating) {
            return;
        }
        if (!this.inputEnabled) {
            return;
        }
        switch (view.getId()) {
            case R.id.pin_btn1:
            case R.id.pin_btn2:
            case R.id.pin_btn3:
            case R.id.pin_btn4:
            case R.id.pin_btn5:
            case R.id.pin_btn6:
            case R.id.pin_btn7:
            case R.id.pin_btn8:
            case R.id.pin_btn9:
            case R.id.pin_btn0:
                // The value appended is the label set by setKey, not the button id, so under the
                // shuffled layout pin_btn1 may append 7.
                PinEnterView enterView = (PinEnterView) view;
                enteredPin.append(enterView.getKey());
                notifyPinChanged(enteredPin.toString());
                return;
            case R.id.pin_unlock_clear:
                // clearPin empties the buffer, so the notify call below only redraws zero steps
                // and never reaches the listener.
                clearPin();
                notifyPinChanged(enteredPin.toString());
                return;
            case R.id.pin_unlock_delete:
                // Delete on an empty buffer removes nothing but still refreshes the indicators.
                if (this.enteredPin.length() > 0) {
                    enteredPin.delete(enteredPin.length() - 1, enteredPin.length());
                }
                notifyPinChanged(this.enteredPin.toString());
                return;
            default:
                notifyPinChanged(enteredPin.toString());
                return;
        }
    }

    public void setOnPinListener(OnPinListener pinListener) {
        this.pinListener = pinListener;
    }

    public void disableInput() {
        this.inputEnabled = false;
    }

    public void enableInput() {
        this.inputEnabled = true;
    }

    /**
     * Resets all four indicators, then fills the first count of them. A count of 0, or above 4,
     * falls to default and leaves all four empty. A count from 1 to 3 fills the earlier steps
     * inside its case and fills the last one on the shared line after the switch. For example, 3
     * fills steps 1 and 2 in its case and step 3 after it.
     */
    public void updateSteps(int count) {
        this.pinStep1.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep2.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep3.setImageResource(R.mipmap.ic_pin_white_normal);
        this.pinStep4.setImageResource(R.mipmap.ic_pin_white_normal);
        ImageView pinStepView;
        switch (count) {
            default:
                return;
            case 4:
                this.pinStep1.setImageResource(R.mipmap.ic_pin_white_press);
                this.pinStep2.setImageResource(R.mipmap.ic_pin_white_press);
                this.pinStep3.setImageResource(R.mipmap.ic_pin_white_press);
                this.pinStep4.setImageResource(R.mipmap.ic_pin_white_press);
                return;
            case 3:
                this.pinStep1.setImageResource(R.mipmap.ic_pin_white_press);
                this.pinStep2.setImageResource(R.mipmap.ic_pin_white_press);
                pinStepView = this.pinStep3;
                break;
            case 2:
                this.pinStep1.setImageResource(R.mipmap.ic_pin_white_press);
                pinStepView = this.pinStep2;
                break;
            case 1:
                pinStepView = this.pinStep1;
                break;
        }
        pinStepView.setImageResource(R.mipmap.ic_pin_white_press);
    }

    /**
     * Also clears animating, so calling this during a shake lets presses through before the
     * animation ends.
     */
    public void clearPin() {
        updateSteps(0);
        this.enteredPin.delete(0, this.enteredPin.length());
        this.animating = false;
    }


    /**
     * The rejected digits stay in the buffer until the animation ends, and presses are blocked
     * until then.
     */
    public void playErrorShake() {
        this.animating = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_lock_pin);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                animating = false;
                enteredPin.delete(0, enteredPin.length());
                updateSteps(0);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
        this.titleLayout.startAnimation(animation);
    }

    /**
     * Receives the whole buffer each time it holds four or more digits.
     */
    public interface OnPinListener {
        void onPinEntered(String pin);
    }
}
