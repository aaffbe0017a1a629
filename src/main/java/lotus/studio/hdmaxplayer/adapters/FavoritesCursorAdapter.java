/*
 * Binds rows of a favorites cursor to list or grid item views, showing the duration, the publish
 * date and a cover thumbnail loaded by file path. Tapping a row's menu button opens MenuActivity
 * for that row. Each menu button carries its row's cursor position as a tag; onClick moves the
 * adapter's cursor there and builds a Track from it. The layout is chosen once, in the
 * constructor, from BaseActivity.layoutMode.
 */
package lotus.studio.hdmaxplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import lotus.studio.hdmaxplayer.BaseActivity;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.MenuActivity;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.maxhdvideoplayer.R;

public class FavoritesCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	/**
	 * Passed to MenuActivity as EXTRA_PLAYLIST_NAME on every menu click.
	 */
	private String playlistName;
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private CoverImageLoader thumbnailLoader;
	private boolean gridMode;

	public FavoritesCursorAdapter(FragmentActivity context, int layout,
			Cursor c, String[] from, int[] to, String playlistName) {
		super(context, layout, c, from, to, 0);

		layoutId = layout;
		this.playlistName = playlistName;
		this.context = context;
		inflater = LayoutInflater.from(context);
		thumbnailLoader = MaxHDVideoPlayerApplication.getInstance().getCoverImageLoader();
		// Any nonzero layoutMode counts as grid and replaces the caller's layout with the grid row
		// layout. The mode is read only here, so a later change of mode needs a new adapter.
		gridMode = BaseActivity.layoutMode != 0;

		if (gridMode) {
			layoutId = R.layout.row_video_grid_mplayer;
		}

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super.bindView first fills the views mapped by from/to; the lines after it set the
		// remaining views.
		super.bindView(view, context, cursor);
		ImageView menuButton = view.findViewById(R.id.menuButton);
		TextView duration = view.findViewById(R.id.time);
		TextView dateCaption = view.findViewById(R.id.titlePublishedAt);

		// The cursor must carry the stream, type, artwork, track_duration and publishedAt columns.
		String data = cursor.getString(cursor.getColumnIndex("stream"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
		String dur = cursor.getString(cursor.getColumnIndex("track_duration"));

		String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
		// Stores the row position rather than a Track, so the row is read only when the button is
		// clicked.
		menuButton.setTag(cursor.getPosition());
		menuButton.setOnClickListener(this);

		duration.setVisibility(View.VISIBLE);
		duration.setText(dur);

		ImageView thumb = view.findViewById(R.id.thumbnail);
		// Clears any image left over from the row this recycled view showed before, in case
		// loadCover does not set one straight away.
		thumb.setImageBitmap(null);
		thumbnailLoader.loadCover(data, thumb);


		// The published-date view may be absent from the chosen layout, so it is filled only when
		// found.
		if (dateCaption != null)
			dateCaption.setText(publishedAt);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		return inflater.inflate(layoutId, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer pos = (Integer) v.getTag();
			Cursor c = getCursor();
			// Moves the adapter's own cursor; the position tag set in bindView decides which row
			// is read.
			c.moveToPosition(pos);
			Track track = FavoritesPlaylistDao.cursorToTrack(c);
			// The cast picks the Parcelable overload of putExtra, since Track is both Parcelable
			// and Serializable.
			context.startActivity(new Intent(context, MenuActivity.class)
			.putExtra("EXTRA_TRACK", (Parcelable) track)
			.putExtra("EXTRA_IS_FAVORITE", true)
			.putExtra("EXTRA_PLAYLIST_NAME", playlistName));
		}
	}

}
