/*
 * Settings row built on RippleView: an optional icon, a title, an optional summary and an optional
 * toggle image. When the toggle is enabled, the checked state is shown by swapping between an on
 * image and an off image. setChecked updates that image, plays a scale animation on a change when
 * asked, and records the new state. isChecked reports that state only while the toggle is visible.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevo.applock.pro.R;

public class SettingItemView extends RippleView {

    // 前面的图标
    private ImageView logoView;
    // 标题
    private TextView titleView;
    // 文本信息
    private TextView summaryView;
    // 开关
    private ImageView toggleView;

    private Context context;

    private boolean checked;
    /**
     * -1 marks a missing icon; setChecked hides the toggle whenever the icon for the requested
     * state is -1.
     */
    private int onResId = -1, offResId = -1;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Must run before applyAttributes, which configures the child views that this call binds.
        initViews();
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray attrsArray = context
                .obtainStyledAttributes(attrs, R.styleable.SettingsItemView);

        // logo
        int logoResId = attrsArray.getResourceId(1, -1);
        // A logo resource id of -1 means the attribute was absent, so the icon is set to GONE and
        // takes no space instead of leaving an empty gap.
        if (logoResId == -1) {
            logoView.setVisibility(GONE);
        } else {
            logoView.setVisibility(VISIBLE);
            logoView.setImageResource(logoResId);
        }

        // title
        String title = attrsArray.getString(7);
        float titleTextSize = attrsArray.getDimension(9,
                context.getResources().getDimension(R.dimen.setting_title_textSize));
        int titleTextColor = attrsArray.getColor(8,
                context.getResources().getColor(R.color.setting_title_textColor));
        float titleTextMarginLeft = attrsArray.getDimension(6,
                context.getResources().getDimension(R.dimen.setting_text_marginLeft));
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleTextColor);
        RelativeLayout.LayoutParams titleLP = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        // The dimension is already in pixels and is truncated to an int; for example, 16.7 px
        // becomes a 16 px margin.
        titleLP.leftMargin = (int)titleTextMarginLeft;
        titleView.setLayoutParams(titleLP);

        // summary
        String  summary = attrsArray.getString(3);
        float summaryTextSize = attrsArray.getDimension(5,
                context.getResources().getDimension(R.dimen.setting_summary_textSize));
        int summaryTextColor = attrsArray.getColor(4,
                context.getResources().getColor(R.color.setting_summary_textColor));
        // A null or empty summary hides the summary view, so its size and color attributes are
        // read but not applied.
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(summary);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
            summaryView.setTextColor(summaryTextColor);
        }

        // toggle
        boolean hasToggle = attrsArray.getBoolean(2, false);
        if (hasToggle) {
            toggleView.setVisibility(View.VISIBLE);
            // checked
            boolean isChecked = attrsArray.getBoolean(0, false);
            // The on and off icons are read only when the toggle is enabled. Otherwise both stay
            // at the field default of -1.
            onResId = attrsArray.getResourceId(11, -1);
            offResId = attrsArray.getResourceId(10, -1);
            // Passing false for animation keeps the scale effect from playing while the row is
            // first built.
            this.setChecked(isChecked, false);
        } else {
            toggleView.setVisibility(GONE);
        }

        attrsArray.recycle();
    }

    private void initViews() {
        RelativeLayout.inflate(context, R.layout.view_item_settings, this);

        logoView = findViewById(R.id.logoIv);
        titleView = findViewById(R.id.titleTv);
        summaryView = findViewById(R.id.summaryTv);
        toggleView = findViewById(R.id.toggleIv);
    }

    public boolean isChecked() {
        // Reports false while the toggle is hidden, which covers rows without a toggle and rows
        // whose current state has no icon, even if the stored flag is true.
        if (toggleView == null || toggleView.getVisibility() == View.GONE) {
            return false;
        }
        return checked;
    }

    public void setChecked(boolean checked, boolean willAnimate) {
        if (toggleView == null) {
            return;
        }

        if (checked) {
            if (onResId == -1){
                toggleView.setVisibility(View.GONE);
            }else {
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setImageResource(onResId);
            }
        } else {
            if (offResId == -1){
                toggleView.setVisibility(View.GONE);
            }else {
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setImageResource(offResId);
            }
        }
        // The new state is compared with the previous one before the field is overwritten, so
        // setting the same state again never animates.
        if (willAnimate && checked != this.checked) {
            // Scales the toggle from half size to full size around its centre over 400 ms,
            // overshooting slightly before it settles.
            ScaleAnimation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(400);
            animation.setInterpolator(new OvershootInterpolator());
            toggleView.startAnimation(animation);
        }

        this.checked = checked;
    }
}
