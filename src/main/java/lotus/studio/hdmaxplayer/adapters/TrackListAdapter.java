/*
 * Array adapter that shows tracks as rows with a title and a cover thumbnail, and marks the row at
 * the selected position with a play indicator. The constructor copies the given list into the
 * adapter's own storage with addAll. getView reads each row from that storage through getItem.
 */
package lotus.studio.hdmaxplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.maxhdvideoplayer.R;

public class TrackListAdapter extends ArrayAdapter<Track> {
	
	/**
	 * Starts at 0, so the first row shows the play icon until it is set. Setting it does not
	 * redraw the rows, so callers must call notifyDataSetChanged themselves.
	 */
	private int selectedPosition;
	private Context context;
	private ArrayList<Track> tracks;
	private int itemLayoutId = R.layout.row_track_list_video_mplayer;
	protected LayoutInflater inflater;
	protected MaxHDVideoPlayerApplication app;
	private CoverImageLoader thumbnailLoader;

	public TrackListAdapter(Context context, ArrayList<Track> tracks) {
		// Passes resource 0 because getView inflates itemLayoutId itself.
		super(context, 0);
		this.context = context;
		this.tracks = tracks;
		inflater = LayoutInflater.from(context);
		app = MaxHDVideoPlayerApplication.getInstance();
		thumbnailLoader = app.getCoverImageLoader();
		addAll(tracks);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrackViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutId, parent, false);
			holder = new TrackViewHolder();
			holder.titleView = convertView.findViewById(R.id.title);
			holder.imageView = convertView.findViewById(R.id.image);
			holder.playView = convertView.findViewById(R.id.play);
			convertView.setTag(holder);
		} else {
			holder = (TrackViewHolder) convertView.getTag();
		}
		Track current = getItem(position);
		holder.titleView.setText(current.getDisplayTitle());
		thumbnailLoader.loadCover(current.getFilePath(), holder.imageView);
		// The play view is shown or hidden on every bind, so a recycled view never keeps the
		// indicator from another row.
		if (getSelectedPosition() == position) {
			holder.playView.setVisibility(View.VISIBLE);
		} else {
			holder.playView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class TrackViewHolder {
		private TextView titleView;
		private ImageView imageView;
		private ImageView playView;
	}
}
