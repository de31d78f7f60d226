/*
 * Wraps a child view and paints an expanding circle over it when touched, optionally scaling the
 * whole view up and back. Touches go to a GestureDetector in onTouchEvent, whose callbacks set the
 * ripple duration and call startRipple; that method fixes a center and radius, then invalidates.
 * Each draw posts another invalidate after frameDelay ms and grows the circle by the elapsed share
 * of rippleDuration, until that share passes 1 and the counters reset. A single tap also schedules
 * performClick 200 ms later.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.tormevo.applock.pro.R;

public class RippleView extends RelativeLayout {
    /**
     * Milliseconds between frames. With a delay of 10 and a duration of 100, draw paints frames
     * for elapsedFrames 0 to 10, the last one at full radius, and stops at 11 because 100 < 110.
     */
    private int frameDelay = 10;
    private int rippleDuration = 100;
    private int rippleOpacity = 90;
    private float radius = 0.0F;
    private boolean rippling = false;
    private int frameIndex = 0;
    private int elapsedFrames = 0;
    /**
     * Milliseconds left when the type-1 inner circle starts; it is -1 until then and is reset to
     * -1 after each ripple.
     */
    private int frameStep = -1;
    private float centerX = -1.0F;
    private float centerY = -1.0F;
    /**
     * Cleared by a single tap and set again 220 ms later, so only one performClick can be pending
     * at a time.
     */
    private boolean clickReady = true;
    private int bitmapInset = 0;
    private Handler handler;
    private Paint paint;
    private ScaleAnimation scaleAnimation;
    private View childView;
    private int viewWidth;
    private int viewHeight;
    /**
     * Snapshot of the view taken at the first type-1 ripple and reused for every later one.
     */
    private Bitmap drawingCache;
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private Runnable performClickRunnable = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };

    private Runnable enableClickRunnable = new Runnable() {
        @Override
        public void run() {
            clickReady = true;
        }
    };
    private GestureDetector gestureDetector;
    private int rippleColor;
    private int rippleType;
    private boolean centerRipple;
    private boolean scaleEnabled;
    private int radiusInset;
    private float maxScale;
    private int animationDuration;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Draws the cached view content clipped to a circle of the given radius around the ripple center
    private Bitmap createRippleBitmap(int circleRadius) {
        Bitmap bitmap = Bitmap.createBitmap(this.drawingCache.getWidth(), this.drawingCache.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint bitmapPaint = new Paint();
        int left = (int)(this.centerX - circleRadius);
        int top = (int)(this.centerY - circleRadius);
        int right = (int)(circleRadius + this.centerX);
        int bottom = (int)(circleRadius + this.centerY);
        Rect rect = new Rect(left, top, right, bottom);
        bitmapPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is drawn first so the SRC_IN copy keeps cache pixels only inside it. Passing
        // the same rect as source and destination copies the circle's bounding square in place.
        canvas.drawCircle(this.centerX, this.centerY, circleRadius, bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(this.drawingCache, rect, rect, bitmapPaint);
        return bitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        // In a layout editor preview nothing below is built; rippling then stays false, so draw
        // never reaches the handler or paint.
        if (isInEditMode()) {
            return;
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
            this.rippleColor = typedArray.getColor(3, getResources().getColor(R.color.ripple_color));
            this.rippleType = typedArray.getInt(7, 2);
            this.scaleEnabled = typedArray.getBoolean(8, false);
            this.centerRipple = typedArray.getBoolean(2, false);
            this.rippleDuration = typedArray.getInteger(5, this.rippleDuration);
            this.frameDelay = typedArray.getInteger(4, this.frameDelay);
            this.rippleOpacity = typedArray.getInteger(1, this.rippleOpacity);
            this.radiusInset = typedArray.getDimensionPixelSize(6, 0);
            this.maxScale = typedArray.getFloat(10, 1.03F);
            this.animationDuration = typedArray.getInt(9, 200);
            this.bitmapInset = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();

        }

        else
        {
            this.rippleColor = getResources().getColor(R.color.ripple_color);
            this.rippleType = 2;
            this.scaleEnabled = false;
            this.centerRipple = false;
            this.radiusInset = 0;
            this.maxScale = 1.03F;
            this.animationDuration = 200;
            this.bitmapInset = 0;
        }
        this.handler = new Handler();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.rippleColor);
        setWillNotDraw(false);
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
                // draw reads the duration on every frame, so these assignments also change a
                // ripple already running. For example, a press shown at 700 ms and then released
                // as a tap switches to 100 ms, because startRipple ignores the second start.
                rippleDuration = 150;
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
                rippleDuration = 700;
                startRipple(event);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                rippleDuration = 100;
                startRipple(event);
                // A tap that arrives while a click is pending still ripples but does not produce
                // another click.
                if (clickReady) {
                    clickReady = false;
                    postDelayed(performClickRunnable, 200L);
                    postDelayed(enableClickRunnable, 220L);
                }
                return true;
            }
        });
        setDrawingCacheEnabled(true);
    }

    /**
     * A new touch never restarts a ripple in progress. Type 2 uses the larger side as the radius;
     * other types use half of it, and both subtract radiusInset. For example, a 200 by 80 view
     * gives a radius of 200 for type 2 and 100 otherwise.
     */
    private void startRipple(MotionEvent event) {
        if (this.rippling) {
            return;
        }
        if (this.scaleEnabled) {
            // scaleAnimation is built in onSizeChanged, so this relies on the view having been
            // laid out.
            startAnimation(this.scaleAnimation);
        }
        this.radius = Math.max(this.viewWidth, this.viewHeight);
        if (this.rippleType != 2) {
            this.radius /= 2.0F;
        }
        this.radius -= this.radiusInset;
        // Type 1 is always centered, whatever centerRipple says.
        if ((this.centerRipple) || (this.rippleType == 1)) {
            this.centerX = (getMeasuredWidth() / 2);
            this.centerY = (getMeasuredHeight() / 2);
        } else {
            this.centerX = event.getX();
            this.centerY = event.getY();
        }
        this.rippling = true;
        if ((this.rippleType == 1) && (this.drawingCache == null)) {
            this.drawingCache = getDrawingCache(true);
        }
        invalidate();
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        // Only the last child added is kept, and onTouchEvent forwards events to it.
        this.childView = view;
        super.addView(view, index, layoutParams);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.rippling)
        {
            // Once elapsed time exceeds the duration, the counters reset for the next ripple and
            // one more invalidate repaints the view without the circle.
            if (this.rippleDuration < this.elapsedFrames * this.frameDelay) {
                this.rippling = false;
                this.elapsedFrames = 0;
                this.frameStep = -1;
                this.frameIndex = 0;
                canvas.save();
                canvas.restore();
                invalidate();
                return;
            }

            // Each drawn frame schedules the next one, which keeps the animation going.
            this.handler.postDelayed(this.invalidateRunnable, this.frameDelay);
            if (this.rippleType == 2) {
                canvas.save();
                canvas.clipRect(this.bitmapInset, this.bitmapInset, this.viewWidth - this.bitmapInset, this.viewHeight - this.bitmapInset);
                canvas.drawColor(getResources().getColor(R.color.ripple_bg_color));
                canvas.drawCircle(this.centerX, this.centerY, this.radius * ((float) this.elapsedFrames * this.frameDelay / this.rippleDuration), this.paint);
                canvas.restore();
            }
            else {
                if (this.elapsedFrames == 0) {
                    canvas.save();
                }
                canvas.drawCircle(this.centerX, this.centerY, this.radius * ((float) this.elapsedFrames * this.frameDelay / this.rippleDuration), this.paint);
            }

            // After 40% of the duration, type 1 paints the cached content inside a second circle
            // that grows over the remaining time. With a duration of 100 and a delay of 10, this
            // first passes at elapsedFrames 5, so frameStep is 50. The circle then gains 0.2 of
            // the radius per frame and reaches full radius at frame 9.
            if ((this.rippleType == 1) && (this.drawingCache != null) && ((float) this.elapsedFrames * this.frameDelay / this.rippleDuration > 0.4F))
            {
                this.paint.setColor(getResources().getColor(android.R.color.white));
                if (this.frameStep == -1) {
                    this.frameStep = (this.rippleDuration - this.elapsedFrames * this.frameDelay);
                }

                this.frameIndex += 1;
                Bitmap bitmap = createRippleBitmap((int) (this.radius * ((float) this.frameIndex * this.frameDelay / this.frameStep)));
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, this.paint);
                bitmap.recycle();
                // Restores the ripple color, so the next frame's circle is not drawn white.
                this.paint.setColor(this.rippleColor);
            }
            this.elapsedFrames += 1;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;

        // Pivots at the center; one reversed repeat grows the view to maxScale and back, taking
        // twice animationDuration.
        this.scaleAnimation = new ScaleAnimation(1.0F, this.maxScale, 1.0F, this.maxScale, width / 2, height / 2);
        this.scaleAnimation.setDuration(this.animationDuration);
        this.scaleAnimation.setRepeatMode(Animation.REVERSE);
        this.scaleAnimation.setRepeatCount(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming here, which the detector needs in
        // order to recognise a tap.
        this.gestureDetector.onTouchEvent(event);
        this.childView.onTouchEvent(event);
        return true;
    }
}
