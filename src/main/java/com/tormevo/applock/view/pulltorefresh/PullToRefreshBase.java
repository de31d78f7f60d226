/*
 * Turns an upward drag at the end of a subclass's scrolling view into a refresh request.
 * onInterceptTouchEvent watches each gesture and claims it once the drag passes the touch slop
 * while isReadyForPullEnd holds. onTouchEvent then measures the pull, and setState keeps the
 * footer text and visibility in step with the states: RESET, then PULLING and RELEASE_TO_REFRESH
 * in either order, then REFRESHING, and RESET again. The subclass supplies its view through
 * createRefreshableView, which runs inside this constructor. While REFRESHING no new pull can
 * start until onRefreshComplete.
 */
package com.tormevo.applock.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevo.applock.pro.R;

/**
 * Vertical layout holding a refreshable view and a footer label under it. In PULL_FROM_END mode,
 * dragging up while the refreshable view is at its end shows the footer; releasing after a pull of
 * at least the threshold calls the listener, and onRefreshComplete hides the footer again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * No pulling; the mode a view starts with.
         */
        DISABLED,
        /**
         * Pulling up past the end of the content refreshes.
         */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        /**
         * Called when a pull is released past the threshold.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);

        /**
         * Called right after onRefresh when that refresh came from a pull up (from the end).
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULLING, RELEASE_TO_REFRESH, REFRESHING
    }

    // A finger movement of 2 px pulls the footer 1 px.
    private static final float FRICTION = 2.0f;
    /**
     * Converted to pixels once in the constructor; it is both the pull needed to release and the
     * footer's minimum height.
     */
    private static final int PULL_THRESHOLD_DP = 48;

    private final T refreshableView;
    private final TextView footerView;
    private final int touchSlop;
    private final int pullThreshold;

    /**
     * DISABLED by default, so no pull is possible until setMode(Mode.PULL_FROM_END).
     */
    private Mode mode = Mode.DISABLED;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;

    /**
     * Y where the gesture started, moved to the point where dragging began so the measured pull
     * leaves out the slop.
     */
    private float initialY;
    private boolean isBeingDragged;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The refreshable view reads the same attributes, so padding is applied there only.
        setPadding(0, 0, 0, 0);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
                getResources().getDisplayMetrics());

        // Called while this constructor runs, before the subclass's field initialisers, so an
        // implementation can rely only on its arguments.
        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 gives the refreshable view all the height the footer leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(pullThreshold);
        footerView.setTextColor(getResources().getColor(R.color.text_gray));
        // GONE rather than INVISIBLE, so the footer takes no space until a pull starts.
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the view that scrolls and is refreshed.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows the end of its content, so a further drag up pulls.
     */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Ends a refresh: the footer is hidden and a new pull can start.
     */
    public void onRefreshComplete() {
        setState(State.RESET);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, every event goes to the child, so scrolling works
        // normally.
        if (mode == Mode.DISABLED || state == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // initialY minus the current Y is positive only when the finger moved up; e.g.
                // with a 16 px slop and a start at 800, Y 790 does nothing, and at 780 with the
                // end shown dragging starts and the pull is measured from 780.
                if (!isBeingDragged && initialY - event.getY() > touchSlop && isReadyForPullEnd()) {
                    // Start counting the pull from here, so the slop does not add to it.
                    initialY = event.getY();
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture away from the child, which then receives
        // ACTION_CANCEL.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a gesture claimed by onInterceptTouchEvent is handled here; otherwise the event is
        // returned unhandled.
        if (!isBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // At xhdpi the 48 dp threshold is 96 px, so the finger must move 192 px up from
                // where dragging began to reach RELEASE_TO_REFRESH; moving back down below that
                // returns to PULLING, and a release then resets.
                float pullDistance = (initialY - event.getY()) / FRICTION;
                setState(pullDistance >= pullThreshold ? State.RELEASE_TO_REFRESH : State.PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                // The state is REFRESHING before the listener runs, so a listener that finishes at
                // once can call onRefreshComplete inside the callback.
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                        onRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
        }
        // Other actions, such as extra pointers, are consumed while dragging.
        return true;
    }

    private void setState(State newState) {
        // The footer does not follow the finger; it appears at its full minimum height as soon as
        // PULLING is set.
        state = newState;
        switch (newState) {
            case RESET:
                footerView.setVisibility(GONE);
                break;
            case PULLING:
                footerView.setText(R.string.pull_to_refresh_from_bottom_pull_label);
                footerView.setVisibility(VISIBLE);
                break;
            case RELEASE_TO_REFRESH:
                footerView.setText(R.string.pull_to_refresh_from_bottom_release_label);
                footerView.setVisibility(VISIBLE);
                break;
            case REFRESHING:
                footerView.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
                footerView.setVisibility(VISIBLE);
                break;
        }
    }
}
