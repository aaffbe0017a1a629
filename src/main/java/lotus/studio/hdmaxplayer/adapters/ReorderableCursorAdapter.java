/*
 * Drag-sortable list adapter over a cursor that shows each row's track name and cover. It also
 * keeps its own list of row ids in the order the user has dragged them into. The ids are copied
 * from the cursor once, in the constructor. moveItem then updates them together with the
 * DragSortAdapter superclass, so getItems returns the current order.
 */
package lotus.studio.hdmaxplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import lotus.studio.hdmaxplayer.Dragsortlist.DragSortAdapter;
import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.maxhdvideoplayer.R;

public class ReorderableCursorAdapter extends DragSortAdapter {

	private CoverImageLoader thumbnailLoader;
	/**
	 * Row _id values, first in cursor order and then rearranged by moveItem; getItems hands out
	 * this same list object.
	 */
	final LinkedList<String> orderedIds = new LinkedList<>();
	private Context context;
	protected LayoutInflater inflater;
	private int layoutId;

	public ReorderableCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutId = layout;
		thumbnailLoader = MaxHDVideoPlayerApplication.getInstance().getCoverImageLoader();

		// The cursor must be non-null and have an _id column; an empty cursor leaves the list
		// empty.
		if (c.moveToFirst()) {
			do {
				orderedIds.add(c.getString(c.getColumnIndex("_id")));
			} while (c.moveToNext());
		}
	}


	@Override
	public void moveItem(int from, int to) {
		super.moveItem(from, to);
		// Removing and then inserting mirrors the drag. For example, ids [a, b, c, d] with
		// moveItem(0, 2): removing index 0 gives [b, c, d], and inserting at 2 gives [b, c, a, d].
		String item = orderedIds.remove(from);
		orderedIds.add(to, item);
	}

	public LinkedList<String> getItems() {
		return orderedIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReorderViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ReorderViewHolder();
			holder.titleView = convertView.findViewById(R.id.title);
			holder.thumbnailView = convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ReorderViewHolder) convertView.getTag();
		}
		// getItem returns the cursor itself, from which the row's track_name and stream columns
		// are read.
		Cursor current = (Cursor) getItem(position);
		String title = "" + current.getString(current.getColumnIndex("track_name"));
		String data = current.getString(current.getColumnIndex("stream"));
		holder.titleView.setText(title);
		thumbnailLoader.loadCover("" + data, holder.thumbnailView);
		return convertView;
	}

	private static class ReorderViewHolder {
		private TextView titleView;
		private ImageView thumbnailView;
	}
}
