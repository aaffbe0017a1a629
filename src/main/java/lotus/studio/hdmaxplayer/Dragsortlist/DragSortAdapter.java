package lotus.studio.hdmaxplayer.Dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * Cursor adapter whose rows can be moved. It keeps the shown order as cursor positions, so
 * getItem, getItemId and the rows follow every moveItem.
 */
public class DragSortAdapter extends SimpleCursorAdapter {

    private final ArrayList<Integer> shownOrder = new ArrayList<>();

    public DragSortAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        for (int i = 0; c != null && i < c.getCount(); i++) {
            shownOrder.add(i);
        }
    }

    /**
     * Takes the row at from out and puts it back at to.
     */
    public void moveItem(int from, int to) {
        shownOrder.add(to, shownOrder.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(shownOrder.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(shownOrder.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(shownOrder.get(position), convertView, parent);
    }
}
