/*
 * Stores the page count, current page, two image resources and a gap, and updateIndicators
 * rebuilds every indicator's layout params and image from them whenever any of these changes.
 * initIndicator is the only method that creates the child ImageViews, so setCurrentPage and
 * setIndicatorImages show nothing until it has run. The other setters only restyle existing
 * children.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page indicators, one ImageView per page; the current page shows the current image and
 * every other page the other image.
 */
public class ScreenNumView extends LinearLayout {
    private int count;
    private int currentPage;
    private int otherRes;
    private int currentRes;
    private int gap;

    public ScreenNumView(Context context) {
        this(context, null);
    }

    public ScreenNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds count indicators with current as the selected one. The images come from
     * setIndicatorImages, which may be called before or after this.
     */
    public void initIndicator(int count, int current) {
        this.count = count;
        this.currentPage = current;
        // Old indicators are removed first, so repeated calls replace the row instead of extending
        // it.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new ImageView(getContext()));
        }
        updateIndicators();
    }

    /**
     * Sets the images for other pages and the current page, and the gap in pixels between two
     * indicators.
     */
    public void setIndicatorImages(int otherRes, int currentRes, int gap) {
        this.otherRes = otherRes;
        this.currentRes = currentRes;
        this.gap = gap;
        updateIndicators();
    }

    public void setCurrentPage(int position) {
        currentPage = position;
        updateIndicators();
    }

    private void updateIndicators() {
        // The cast assumes the first count children are the ImageViews that initIndicator created.
        for (int i = 0; i < count; i++) {
            ImageView indicator = (ImageView) getChildAt(i);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap goes between indicators only, not before the first one.
            params.leftMargin = i == 0 ? 0 : gap;
            indicator.setLayoutParams(params);
            // Example: count 3 and current 1 give other, current, other; a current outside 0 to
            // count - 1 shows the other image on every indicator.
            int res = i == currentPage ? currentRes : otherRes;
            // A zero id means setIndicatorImages has not supplied an image yet, and the indicator
            // is left as it was.
            if (res != 0) {
                indicator.setImageResource(res);
            }
        }
    }
}
