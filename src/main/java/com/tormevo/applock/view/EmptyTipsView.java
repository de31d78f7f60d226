/*
 * Full-size placeholder layout that shows one tip text: construct it, set the text with setTips,
 * then attachTo adds it to a parent so that it fills both dimensions.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevo.applock.pro.R;

public class EmptyTipsView extends LinearLayout {

    private TextView tipsView;

    public EmptyTipsView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout, so tipsTv is found in its own tree.
        View rootView = inflater.inflate(R.layout.view_emptyview, this);
        tipsView = rootView.findViewById(R.id.tipsTv);
    }

    public void setTips(String text) {
        if (tipsView != null) {
            tipsView.setText(text);
        }
    }

    public void attachTo(ViewGroup parentView) {
        parentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
