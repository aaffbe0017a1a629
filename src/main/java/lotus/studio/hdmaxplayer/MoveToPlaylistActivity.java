/*
 * Shows every playlist from the content provider in a list and adds the track passed in the intent
 * to the playlist the user taps. Rows come from a CursorLoader with id 12345, and the loader
 * callbacks swap each new cursor into the adapter. Each add runs on a worker thread; the shared
 * Handler then moves the toast, the result and finish() back to the main thread. The new button
 * opens a create-playlist screen with request code 3340. When that screen returns OK, the named
 * playlist is created off the main thread and the loader restarts, so the list shows it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;

/**
 * Lets the user pick a playlist for the track passed as "EXTRA_TRACK".
 */
public class MoveToPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	
	/**
	 * Built in setupList before initLoader runs; the loader callbacks still check it for null
	 * before swapping cursors.
	 */
	protected PlaylistCursorAdapter adapter;
	
	private ListView listView;
	private ImageView newButton;
	private Track track;
	
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * where UI calls such as Toast, setResult, finish and restartLoader are allowed.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle bundle) {
		// A window feature has to be requested before any content view is set, so this comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		
		this.track = getIntent().getParcelableExtra("EXTRA_TRACK");
		if(this.track == null){
			this.finish();
		}
		setContentView(R.layout.activity_move_to_playlist_mplayer);
		
		listView = findViewById(R.id.grid);
		
		newButton = findViewById(R.id.newButton);
		newButton.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MoveToPlaylistActivity.this, CreatePlaylistActivity.class);
					// The code 3340 is what onActivityResult matches to know the create-playlist
					// screen has returned.
					startActivityForResult(intent, 3340);
		    }

		});
		Button cancelButton = findViewById(R.id.cancel);
		Button okButton = findViewById(R.id.ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		setupList();
	}
	
	private void setupList() {
		
		// Binds the playlist_name column to R.id.title in each row. The adapter starts with a null
		// cursor and shows nothing until the loader delivers one.
		String[] labelFields = new String[] {"playlist_name"};
		
		int[] viewReceivers = new int[] {R.id.title};
		
		adapter = new PlaylistCursorAdapter(this, R.layout.row_add_to_playlist_mplayer, null, labelFields, viewReceivers, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// A cursor adapter returns its shared cursor moved to the tapped position, so
				// reading the column gives that row's playlist name.
				Cursor cursor = (Cursor) adapter.getItemAtPosition(position);
				if (cursor != null) {
					String playlistName = cursor.getString( cursor.getColumnIndex("playlist_name"));
					addTrackToPlaylist(playlistName);
				}
			}
			
		});
		
		// Loader id 12345 is reused by restartLoader after a playlist is created; it must match
		// for the same loader to re-query.
		getLoaderManager().initLoader(12345, null, this);
	}
	
	private void addTrackToPlaylist(final String playlistName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database write runs off the main thread, and its boolean chooses the toast
				// and the result.
				final boolean added = FavoritesPlaylistDao.addFavorite(getApplicationContext(), track, playlistName);
				
				// post execute
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(added){
							Toast.makeText(MoveToPlaylistActivity.this, track.getDisplayTitle() + " " + getResources().getString(R.string.added_in_favorite), Toast.LENGTH_SHORT).show();
							// RESULT_OK is set only on success; on failure the result stays at the
							// default RESULT_CANCELED, so the caller can tell the two apart.
							MoveToPlaylistActivity.this.setResult(Activity.RESULT_OK);
						}else{
							Toast.makeText(MoveToPlaylistActivity.this, track.getDisplayTitle() + " " + getResources().getString(R.string.cannot_add_into_favorite), Toast.LENGTH_SHORT).show();
						}
						
						MoveToPlaylistActivity.this.finish();
					}
				});
			}
		}).start();
	}

	public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored here; clearing the list is left to onLoaderReset.
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(resultCode, requestCode, data);
		if( resultCode == Activity.RESULT_OK && requestCode == 3340 ){			
			final Context activity = this;
			// The create-playlist screen returns the new playlist's name in EXTRA_ALBUM_TITLE.
			final String albumTitle = data.getStringExtra("EXTRA_ALBUM_TITLE");
			// create the new playlist
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean created = FavoritesPlaylistDao.addPlaylist(getApplicationContext(), albumTitle);
					
					// post execute
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(created){
								// Restarting loader 12345 runs the query again, so the newly
								// created playlist appears in the list.
								getLoaderManager().restartLoader(12345, null, MoveToPlaylistActivity.this);
							}else{
								Toast.makeText(activity, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The OK button adds the track without a tapped row, passing a fixed name instead of
			// one read from the cursor.
			addTrackToPlaylist("");
			break;
		case R.id.cancel:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Relies on SimpleCursorAdapter's column-to-view binding. The constructor inflates the row
	 * layout once and drops the result, and bindView only delegates.
	 */
	protected class PlaylistCursorAdapter extends SimpleCursorAdapter {
		public PlaylistCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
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
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Uri uri = AppContentProvider.playlistUri;
		// With null projection, selection and sort order, the query returns every column and row
		// in the provider's default order.
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			// Drops the adapter's reference to the old cursor when the loader is reset, so rows
			// are no longer read from it.
			adapter.swapCursor(null);
		}
	}
}
