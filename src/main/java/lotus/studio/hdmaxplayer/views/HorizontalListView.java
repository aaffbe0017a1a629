/*
 * AdapterView that builds its children on every layout pass. It measures all adapter items at the
 * view's height, places them in a row starting at minus the scroll offset, and clamps that offset
 * to the row's width. A GestureDetector turns drags into offset changes followed by a new layout,
 * and turns taps or long presses into item clicks found by x position. Adapter changes and
 * setAdapter also request a layout, which is the only place child views are built.
 */
package lotus.studio.hdmaxplayer.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's item views out from left to right and scrolls them sideways by drag. A tap
 * on an item reaches the OnItemClickListener, a long press the OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * The current adapter, watched by dataObserver for as long as it is set.
     */
    private ListAdapter adapter;
    /**
     * How far the items are scrolled to the left, in pixels.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A new layout rebuilds every child from the adapter.
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event keeps the rest of the gesture coming, which scroll, tap
                // and long press all need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last x minus the new x, so dragging left by 30 px raises the
                // offset by 30 and moves the items left. onLayout then clamps the offset.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (position != INVALID_POSITION) {
                    // The child index equals the adapter position, since onLayout adds one child
                    // per item in order.
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (position != INVALID_POSITION && listener != null) {
                    listener.onItemLongClick(HorizontalListView.this, getChildAt(position), position,
                            adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Old views are dropped so the new adapter is never handed a view of the previous one as
        // convertView.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Asks the adapter for every item view again, reusing the one at the same position, and
     * places them side by side from the scroll offset, which is kept inside the items' width.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Children are saved before removal so each can be offered back to getView as the
        // convertView for the same position.
        View[] oldViews = new View[getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int height = bottom - top;
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A fixed width is imposed exactly. Wrap or match width lets the child choose its own
            // width, while the height is always the view's.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            totalWidth += child.getMeasuredWidth();
        }
        // For 900 px of items in a 400 px view, the offset stays within 0 to 500. When the items
        // are narrower than the view, the upper bound is negative and the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, totalWidth - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Only x is checked, as every child spans the full height. The first child covering x wins.
     */
    private int positionAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }
}
