/*
 * Binds media-store video rows to list or grid item views, showing the title, formatted duration,
 * formatted date added and a cover thumbnail loaded from the file path. Tapping a row's menu
 * button rebuilds a Track from that cursor row and opens MenuActivity with it, marked as not a
 * favorite. In bindView each menu button is tagged with its cursor position, so onClick can find
 * the row. If BaseActivity.layoutMode is nonzero when the adapter is created, the grid layout
 * replaces the given one.
 */
package lotus.studio.hdmaxplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import lotus.studio.hdmaxplayer.BaseActivity;
import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.MenuActivity;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class VideoCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {
    private FragmentActivity activity;
    protected LayoutInflater inflater;
	private int layoutId;
	private CoverImageLoader thumbnailLoader;
	private boolean gridMode;

	public VideoCursorAdapter(FragmentActivity activity, int layout,
			Cursor c, String[] from, int[] to) {
		super(activity, layout, c, from, to, 0);
		layoutId = layout;
		// The mode is read once here; bindView reads layoutMode again to pick the label format.
		gridMode = BaseActivity.layoutMode != 0;
		if (gridMode) {
			layoutId = R.layout.row_video_grid_mplayer;
		}
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		thumbnailLoader = MaxHDVideoPlayerApplication.getInstance().getCoverImageLoader();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		ImageView menuButton = view.findViewById(R.id.menuButton);
		TextView title = view.findViewById(R.id.title);
		TextView dateCaption  = view.findViewById(R.id.titlePublishedAt);
		TextView duration = view.findViewById(R.id.time);
		// The cursor must include the TITLE, DATA, DURATION and DATE_ADDED columns, plus _ID,
		// BUCKET_ID and BUCKET_DISPLAY_NAME for onClick.
		String displayTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
		long dur = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
		long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
		title.setText(displayTitle);
		menuButton.setTag(cursor.getPosition());
		menuButton.setOnClickListener(this);

		// DURATION is in milliseconds, so it is divided by 1000 before formatting: 125900 ms
		// becomes 125 s. Mode 0 adds a "Duration: " prefix; the grid shows the bare value.
		if (BaseActivity.layoutMode == 0)
			duration.setText("Duration: " + Utils.formatDuration(dur / 1000));
		else
			duration.setText(Utils.formatDuration(dur / 1000));
		
		// Filled only when the layout contains the date view.
		if (dateCaption != null) 
				dateCaption.setText("Date: " + Utils.formatDate(dateAdded));

		ImageView thumb = view.findViewById(R.id.thumbnail);

		thumbnailLoader.loadCover(path, thumb);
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
			// Moves the adapter's cursor to the tagged row before reading from it.
			c.moveToPosition(pos);
			String id = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
			String displayTitle = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
			String path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
			long duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));
			long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

			String bucketId = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
			String bucketName = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
			// Duration and date are stored as already-formatted strings, using the same
			// conversions as bindView; type is always set to media.
			Track track = new Track();
			track.setTrackId(id);
			track.setBucketName(bucketName);
			track.setBucketId(bucketId);
			track.setDuration(Utils.formatDuration(duration / 1000));
			track.setFilePath(path);
			track.setType("media");
			track.setDateAdded(Utils.formatDate(dateAdded));
			track.setTitle(displayTitle);
			// The cast picks the Parcelable overload of putExtra, since Track is also
			// Serializable.
			activity.startActivity(new Intent(activity, MenuActivity.class)
				.putExtra("EXTRA_TRACK", (Parcelable) track)
				.putExtra("EXTRA_IS_FAVORITE", false));
		}
	}
}
