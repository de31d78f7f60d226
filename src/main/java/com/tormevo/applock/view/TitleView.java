/*
 * Title bar made from a title text, a back icon and an optional option icon. The constructor reads
 * the TitleView attributes into fields, then inflates the layout and applies those fields. Callers
 * attach click handlers afterward through the two setter methods.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevo.applock.pro.R;

public class TitleView extends LinearLayout {
    private TextView titleView;
    private String title;

    private ImageView backView;

    private ImageView optionView;
    private int optionIconRes;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must come first, since initViews uses the title and option icon that this call stores.
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        title = array.getString(1);
        // Zero stands for no option icon, and initViews then hides the option view.
        optionIconRes = array.getResourceId(0, 0);
        array.recycle();
    }

    private void initViews(Context cxt) {
        View view = View.inflate(cxt, R.layout.view_titleview, this);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleView = view.findViewById(R.id.title);
        backView = view.findViewById(R.id.back);
        optionView = view.findViewById(R.id.option);

        titleView.setText(title);

        if (optionIconRes != 0) {
            optionView.setVisibility(View.VISIBLE);
            optionView.setImageResource(optionIconRes);
        } else {
            optionView.setVisibility(View.GONE);
        }
    }

    public void setOnBackClickListener(OnClickListener onClickListener) {
        // Until this is called, the back icon has no click handler from this class.
        backView.setOnClickListener(onClickListener);
    }

    public void setOnOptionClickListener(OnClickListener listener) {
        // The listener is attached even when the option view is GONE, in which case the view
        // receives no taps.
        optionView.setOnClickListener(listener);
    }
}
