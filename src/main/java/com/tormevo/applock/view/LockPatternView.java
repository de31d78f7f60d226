/*
 * Turns touches on a 3x3 grid into an ordered list of PatternCell and draws it. onTouchEvent feeds
 * every sampled point to detectAndAddHit, which hit-tests through hitCell and the centerX/centerY
 * geometry, records the cell in both pattern and selected, and notifies the PatternListener;
 * onDraw then renders the line, circles and dots from that same state. selected must stay in step
 * with pattern, and resetPattern is the one place that clears both. Display mode and input state
 * are set from outside and only change how the pattern is drawn or whether touches are taken.
 */
package com.tormevo.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.tormevo.applock.AppSettings;
import com.tormevo.applock.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 unlock pattern. Dragging across the cells builds the pattern; cells jumped over in a
 * straight line are added too. The finished pattern is reported when the finger lifts and stays
 * drawn until clearPattern. The path line is drawn only when "lock_instealthmode" (the visible
 * pattern setting) is on.
 */
public class LockPatternView extends View {
    /**
     * ARGB line colours for the Correct and Wrong display modes.
     */
    private static final int LINE_COLOR_CORRECT = 0xCC4CAF50;
    private static final int LINE_COLOR_WRONG = 0xCCF44336;

    /**
     * Cells in the order they were joined; a cell never appears twice because selected is checked
     * before each add.
     */
    private final List<PatternCell> pattern = new ArrayList<>();
    /**
     * selected[row][column] mirrors membership in pattern, giving constant-time duplicate checks
     * and telling onDraw which cells to highlight.
     */
    private final boolean[][] selected = new boolean[3][3];
    private PatternListener patternListener;
    /**
     * Only Wrong changes the drawing, switching the line colour and the circle drawable.
     */
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Cleared by disableInput; while false, onTouchEvent returns false, so the drawn pattern stays
     * as it is.
     */
    private boolean inputEnabled = true;
    /**
     * True from the first hit until the finger lifts; while true, onDraw extends the line to the
     * last touch point.
     */
    private boolean patternInProgress = false;
    /**
     * Read in the constructor and again on every ACTION_DOWN, so a changed setting applies from
     * the next gesture.
     */
    private boolean pathVisible;
    /**
     * Last touch position, used only for the trailing line segment while a pattern is in progress.
     */
    private float touchX;
    private float touchY;

    private final Drawable cellDefault;
    private final Drawable cellTouched;
    private final Drawable circleCorrect;
    private final Drawable circleWrong;
    private final Paint linePaint;
    private final Path linePath = new Path();

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellDefault = ContextCompat.getDrawable(context, R.mipmap.ic_pattern_btn_default);
        cellTouched = ContextCompat.getDrawable(context, R.mipmap.ic_pattern_btn_touched);
        circleCorrect = ContextCompat.getDrawable(context, R.mipmap.ic_pattern_circle_green);
        circleWrong = ContextCompat.getDrawable(context, R.mipmap.ic_pattern_circle_red);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        pathVisible = AppSettings.getInstance().getBoolean("lock_instealthmode", true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.patternListener = listener;
    }

    /**
     * Digits row * 3 + column in pattern order, e.g. the top row left to right is "012".
     */
    public static String patternToString(List<PatternCell> pattern) {
        // A null list gives an empty string; each cell adds exactly one digit from 0 to 8, so the
        // length equals the cell count.
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (PatternCell cell : pattern) {
                sb.append(cell.row * 3 + cell.column);
            }
        }
        return sb.toString();
    }

    /**
     * Removes the drawn pattern and returns to the Correct display mode.
     */
    public void clearPattern() {
        // Does not call onPatternCleared; only a cancelled gesture notifies the listener.
        resetPattern();
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        // Keeps the pattern and only redraws it, e.g. to show a rejected pattern in the wrong
        // colours.
        this.displayMode = mode;
        invalidate();
    }

    public void resetDisplayMode() {
        setDisplayMode(DisplayMode.Correct);
    }

    public void disableInput() {
        // Leaves the current pattern and display mode untouched.
        this.inputEnabled = false;
    }

    public void enableInput() {
        this.inputEnabled = true;
    }

    public void playErrorShake() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_lock_pin));
    }

    /**
     * Also returns displayMode to Correct, so a Wrong mode lasts only until the next touch or
     * clearPattern.
     */
    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selected[i][j] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
    }

    // The grid is the largest square that fits inside the padding, centred.
    private float gridSize() {
        // Zero before layout, which makes onDraw skip drawing; e.g. a 600x900 content area gives a
        // 600 px grid and 200 px cells, offset (900 - 600) / 2 = 150 px down.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(w, h));
    }

    private float cellSize() {
        return gridSize() / 3f;
    }

    private float centerX(int column) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example with no padding, width 600 and a 600 px grid: column 0 is centred at 0 + 0 + 200
        // * 0.5 = 100 and column 2 at 500.
        return getPaddingLeft() + (w - gridSize()) / 2f + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - gridSize()) / 2f + cellSize() * (row + 0.5f);
    }

    // The cell whose centre lies within a third of a cell of the point, or null.
    private PatternCell hitCell(float x, float y) {
        // With 200 px cells only points within about 66.7 px of a centre count, so the space
        // between cells selects nothing.
        float radius = cellSize() / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    // A new object per hit; cells are matched by row and column through selected,
                    // never by identity.
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        // selected is set before the listener runs, so the listener sees the cell already taken.
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (patternListener != null) {
            patternListener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private void detectAndAddHit(float x, float y) {
        PatternCell cell = hitCell(x, y);
        // Already-joined cells are ignored, so passing over a cell again neither adds it nor
        // redirects the line.
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (pattern.isEmpty()) {
            // onPatternStart fires at the first hit of a gesture, not at an ACTION_DOWN that lands
            // outside every cell.
            patternInProgress = true;
            if (patternListener != null) {
                patternListener.onPatternStart();
            }
        } else {
            // A straight jump over a cell (e.g. 0 to 2, or 0 to 8) takes the cell in between.
            PatternCell last = pattern.get(pattern.size() - 1);
            // Both sums even means the cells lie two apart on each axis that differs, so a middle
            // cell exists; e.g. (0,0) to (2,2) gives (1,1), while (0,0) to (1,2) has an odd row
            // sum and adds nothing.
            if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
                int midRow = (last.row + cell.row) / 2;
                int midColumn = (last.column + cell.column) / 2;
                // The middle cell is added first so the order in pattern follows the line as
                // drawn.
                if (!selected[midRow][midColumn]) {
                    addCell(new PatternCell(midRow, midColumn));
                }
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, including for ACTION_DOWN, means this view receives no further events
        // of that gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch discards the previous pattern and its Wrong mode, including a
                // pattern left drawn after it was reported.
                resetPattern();
                pathVisible = AppSettings.getInstance().getBoolean("lock_instealthmode", true);
                touchX = event.getX();
                touchY = event.getY();
                detectAndAddHit(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical samples are hit-tested first, so a fast swipe that passes a cell
                // between two events still selects it, in order.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                touchX = event.getX();
                touchY = event.getY();
                detectAndAddHit(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never hit a cell reports nothing and leaves the view as reset at
                // ACTION_DOWN.
                if (!pattern.isEmpty()) {
                    // The pattern stays drawn after reporting, until clearPattern or the next
                    // touch.
                    patternInProgress = false;
                    if (patternListener != null) {
                        patternListener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the pattern without reporting it as detected.
                resetPattern();
                if (patternListener != null) {
                    patternListener.onPatternCleared();
                }
                invalidate();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = cellSize();
        // Before layout the size is zero and nothing is drawn.
        if (cellSize <= 0) {
            return;
        }

        boolean wrong = displayMode == DisplayMode.Wrong;
        if (pathVisible && !pattern.isEmpty()) {
            linePaint.setColor(wrong ? LINE_COLOR_WRONG : LINE_COLOR_CORRECT);
            // Stroke width scales with the cell, e.g. 200 px cells give a line of about 16.7 px.
            linePaint.setStrokeWidth(cellSize / 12f);
            // rewind empties the reused Path while keeping its storage, avoiding a new Path on
            // every frame.
            linePath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                if (i == 0) {
                    linePath.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    linePath.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            // While drawing, the line follows the finger.
            if (patternInProgress) {
                linePath.lineTo(touchX, touchY);
            }
            canvas.drawPath(linePath, linePaint);
        }

        // Circles span 80% of the cell and dots 36%, e.g. 200 px cells give 160 px circles and 72
        // px dots, so neighbouring circles stay 40 px apart.
        int circleHalf = (int) (cellSize * 0.4f);
        int dotHalf = (int) (cellSize * 0.18f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int cx = (int) centerX(column);
                int cy = (int) centerY(row);
                Drawable dot = cellDefault;
                // Unselected cells get only the default dot; selected ones get the mode's circle
                // with the touched dot drawn over it.
                if (selected[row][column]) {
                    Drawable circle = wrong ? circleWrong : circleCorrect;
                    circle.setBounds(cx - circleHalf, cy - circleHalf, cx + circleHalf, cy + circleHalf);
                    circle.draw(canvas);
                    dot = cellTouched;
                }
                dot.setBounds(cx - dotHalf, cy - dotHalf, cx + dotHalf, cy + dotHalf);
                dot.draw(canvas);
            }
        }
    }

    /**
     * One cell of the grid; row and column run from 0 to 2.
     */
    public static final class PatternCell {
        private final int row;
        private final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Both modes draw the same cells; Wrong only changes colours and the circle drawable.
     */
    public enum DisplayMode {
        Correct,
        Wrong
    }

    /**
     * Each list passed out is a copy of the pattern so far.
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }
}
