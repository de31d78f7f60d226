/*
 * Supplies a GridView to PullToRefreshBase and decides when a pull may start: the grid must show
 * its last item completely or have no items at all.
 */
package com.tormevo.applock.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * Pull-to-refresh around a GridView. The GridView is built from this view's XML attributes, so
 * android:numColumns, the spacings and the padding given in the layout apply to the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the outer attrs so the grid takes the layout's settings; this is why the base
        // class clears its own padding.
        GridView gridView = new GridView(context, attrs);
        // The grid read android:id too; only this outer view keeps it.
        gridView.setId(View.NO_ID);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gridView = getRefreshableView();
        Adapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            // An empty grid, or one without an adapter, counts as being at its end, so pulling
            // works on an empty screen.
            return true;
        }
        int lastIndex = adapter.getCount() - 1;
        if (gridView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        // The last item must be fully shown, its bottom inside the grid's padding.
        View lastChild = gridView.getChildAt(lastIndex - gridView.getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
    }
}
