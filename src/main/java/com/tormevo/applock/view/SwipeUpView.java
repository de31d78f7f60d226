/*
 * Container that only inflates the swipe-up screen-lock layout into itself when created from XML,
 * adding no behaviour of its own.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tormevo.applock.pro.R;

public class SwipeUpView extends RelativeLayout {

    public SwipeUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_screenlock_swipeup, this);
    }

}
