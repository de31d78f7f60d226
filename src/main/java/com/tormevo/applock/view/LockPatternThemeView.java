/*
 * Adds only a constructor for XML inflation and OnPatternListener, a second name for
 * PatternListener; listeners of either type are accepted by setOnPatternListener.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern view under the name the lock screens use. All the work is done by LockPatternView;
 * PatternCell and DisplayMode are reached through this class by inheritance.
 */
public class LockPatternThemeView extends LockPatternView {

    public LockPatternThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPatternListener extends PatternListener {
    }
}
