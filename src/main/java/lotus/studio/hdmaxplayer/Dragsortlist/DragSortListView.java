/*
 * Reorders the rows of a DragSortAdapter while the finger moves. The row under the press is
 * remembered, and each move shifts that row one place at a time toward the row now under the
 * finger. The adapter's order therefore changes only by moving an item next to its neighbour.
 */
package lotus.studio.hdmaxplayer.Dragsortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List whose rows are reordered by dragging: the row pressed moves up or down with the finger,
 * one place for every row it passes, through its DragSortAdapter's moveItem.
 */
public class DragSortListView extends ListView {

    private int dragPosition = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every gesture is taken from the rows, so only this list's onTouchEvent sees it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION) {
                    DragSortAdapter adapter = (DragSortAdapter) getAdapter();
                    while (dragPosition != position) {
                        // Example: dragging row 0 onto row 2 calls moveItem(0, 1) and then
                        // moveItem(1, 2), ending with dragPosition at 2.
                        int next = dragPosition + (position > dragPosition ? 1 : -1);
                        adapter.moveItem(dragPosition, next);
                        dragPosition = next;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragPosition = INVALID_POSITION;
        }
        return true;
    }
}
