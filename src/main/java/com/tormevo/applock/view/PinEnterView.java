/*
 * Shows one PIN pad key: it inflates a layout holding a single image and lets a styled attribute
 * preset that image. setKey stores the label that LockPinView reads back on each press and swaps
 * in the image for that label.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormevo.applock.pro.R;

public class PinEnterView extends RelativeLayout {
    private Context context;
    private String key;

    private ImageView buttonImage;

    public PinEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

        // Runs after initView because it writes into buttonImage, which exists only once the
        // layout is inflated.
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.PinEnterView);
        // -1 marks an absent attribute, in which case the inflated layout's own image stays.
        int drawResourceId = typedArray.getResourceId(0, -1);
        if (drawResourceId != -1) {
            this.buttonImage.setImageResource(drawResourceId);
        }
        typedArray.recycle();
    }

    private void initView() {
        inflate(this.context, R.layout.view_pin_btn, this);
        buttonImage = findViewById(R.id.buttonIv);
    }

    /**
     * Each of the twelve pad labels maps to its own drawable; any other label returns early and
     * leaves the current image.
     */
    private void updateKeyImage(String key) {
        ImageView imageView = buttonImage;
        int imageResId;
        if (key.equals("1")) {
            imageResId = R.drawable.selector_pin_enter_1;
        } else if (key.equals("2")) {
            imageResId = R.drawable.selector_pin_enter_2;
        } else if (key.equals("3")) {
            imageResId = R.drawable.selector_pin_enter_3;
        } else if (key.equals("4")) {
            imageResId = R.drawable.selector_pin_enter_4;
        } else if (key.equals("5")) {
            imageResId = R.drawable.selector_pin_enter_5;
        } else if (key.equals("6")) {
            imageResId = R.drawable.selector_pin_enter_6;
        } else if (key.equals("7")) {
            imageResId = R.drawable.selector_pin_enter_7;
        } else if (key.equals("8")) {
            imageResId = R.drawable.selector_pin_enter_8;
        } else if (key.equals("9")) {
            imageResId = R.drawable.selector_pin_enter_9;
        } else if (key.equals("Clear")) {
            imageResId = R.drawable.selector_pin_enter_clear;
        } else if (key.equals("0")) {
            imageResId = R.drawable.selector_pin_enter_0;
        } else if (key.equals("Delete")) {
            imageResId = R.drawable.selector_pin_enter_delete;
        } else {
            return;
        }
        imageView.setImageResource(imageResId);
    }

    public String getKey() {
        return this.key;
    }

    /**
     * The key is stored even when updateKeyImage has no image for it, so getKey returns whatever
     * was set.
     */
    public void setKey(String key) {
        this.key = key;
        updateKeyImage(key);
    }
}
