/*
 * Lets the user pick a playlist to move a Track into. A CursorLoader queries the playlist content
 * URI, and a SimpleCursorAdapter shows each row's playlist_name. Tapping a row updates the track's
 * playlist on a background thread, then posts back through a main-thread Handler that sets
 * RESULT_OK or RESULT_CANCELED and finishes, which MenuActivity receives under request code 20.
 * The new button opens CreatePlaylistActivity with code 3340. When a name comes back, it is
 * inserted off the main thread and the loader is restarted so the list includes it.
 */
package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;

public class MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private ListView playlistList;
	protected PlaylistAdapter adapter;
	private Track track;
	private String category;
	private ImageView newButton;
	/**
	 * Created with the activity on the main thread, so the Runnables posted from worker threads
	 * run where Toast, setResult and finish may be called.
	 */
	private Handler handler = new Handler();
	private LinearLayout promptSection;

	private void initList() {
		String[] fromColumns = { "playlist_name" };
		int[] toViews = { R.id.title };
		// Starts with a null cursor. onLoadFinished swaps in the loader's cursor once the query
		// completes.
		adapter = new PlaylistAdapter(this, R.layout.row_add_to_playlist_mplayer, null, fromColumns, toViews, 0);
		playlistList.setAdapter(adapter);
		playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For a cursor adapter, the item at a position is the shared cursor already moved
				// to that row, so the name is read directly from it.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				if (cursor != null) {
					String playlistName = cursor.getString(cursor
							.getColumnIndex("playlist_name"));
					moveTrackToPlaylist(playlistName);
				}
			}
		});
		// Loader id 12345 is reused by restartLoader after a playlist is created, so the same
		// callbacks re-query the list.
		getLoaderManager().initLoader(12345, null, this);
	}
	
	private void moveTrackToPlaylist(final String playlistName) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The DAO update runs off the main thread. Its boolean is captured as final so the
				// posted Runnable can choose the result code.
				final boolean result = FavoritesPlaylistDao.updateFavoritePlaylist(
						MoveToOtherPlaylistActivity.this.getApplicationContext(), track, playlistName);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (result) {
							Toast.makeText(MoveToOtherPlaylistActivity.this,
									track.getDisplayTitle() + " " + getResources().getString(R.string.moved_to_playlist) + " "
											+ playlistName, Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
						} else {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});

			}
		});
		t.start();
	}

	public void updateAdapterCursor(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor from the loader is ignored, so the adapter keeps showing its previous
		// rows.
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 3340) {
				// Only requests with code 3340 and RESULT_OK get here. The new playlist's name is
				// read from EXTRA_ALBUM_TITLE.
				final String playlistName = data.getStringExtra("EXTRA_ALBUM_TITLE");
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						final boolean result = FavoritesPlaylistDao.addPlaylist(
								MoveToOtherPlaylistActivity.this.getApplicationContext(),
								playlistName);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (result) {
									// A successful insert restarts the loader instead of editing
									// the adapter, so the new row appears on the next query. A
									// failure only shows a long toast.
									getLoaderManager().restartLoader(12345, null,
											MoveToOtherPlaylistActivity.this);
								} else {
									Toast.makeText(MoveToOtherPlaylistActivity.this, R.string.playlist_created_fail,
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
				t.start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		track = getIntent().getParcelableExtra("EXTRA_TRACK");
		if (track == null) {
			finish();
		} else {
			category = track.getType();
		}
		setContentView(R.layout.activity_move_to_other_playlist_mplayer);
		playlistList = findViewById(R.id.grid);
		promptSection = findViewById(R.id.promptSec);
		findViewById(R.id.cancel).setOnClickListener(this);
		newButton = findViewById(R.id.newButton);
		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoveToOtherPlaylistActivity.this, CreatePlaylistActivity.class);
				startActivityForResult(intent, 3340);
			}
		});
		initList();
	}

	protected class PlaylistAdapter extends SimpleCursorAdapter {

		@SuppressWarnings("deprecation")
		public PlaylistAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(layout, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = AppContentProvider.playlistUri;
		return (new CursorLoader(this, uri, null, null, null, null));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateAdapterCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			moveTrackToPlaylist("");
			break;
		default:
			break;
		}
	}

}
