/*
 * Presents an action menu for one video track passed in the intent. setupViews reads the track and
 * flags, then wires each row of the layout to an action: favourite toggle, move to another
 * playlist, open its folder, file info, share, rename and delete. Database changes for favourite
 * removal and rename run on worker threads, while dialogs and toasts stay on the main thread. Most
 * actions finish the menu once they are launched or confirmed. The move action instead waits for
 * request code 20, then broadcasts "ACTION_UPDATE_MAIN_FAVORITE" on success. onCreate must set the
 * layout before setupViews runs, because setupViews looks up views by id.
 */
package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class PlayerMenuActivity extends Activity{
	
	private Track track;
	private Boolean isFavorite;
	/**
	 * Loaded from resources in setupViews; it is the prefix of the confirm message shown before a
	 * favourite is removed.
	 */
	private String favoriteDeleteMessage;
	private Boolean isFromPlayer;
	private Boolean fromLastView;
	/**
	 * Taken from EXTRA_PLAYLIST_NAME and passed to the remove and rename DAO calls. It is null
	 * when the extra is missing.
	 */
	private String playlistName;
	
	LinearLayout linFav,linTransfer,linGallery,linInfo,linShare,linRename,linDelete;
	ImageView favImage;
	private void setupViews(){
		
		Intent intent = getIntent();
		favoriteDeleteMessage = getString(R.string.dialog_delete_from_favorite_body);
		track = intent.getParcelableExtra("EXTRA_TRACK");
		isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		isFromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
		fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		linFav=findViewById(R.id.linfav);
		linTransfer=findViewById(R.id.lintransfer);
		linGallery=findViewById(R.id.lingall);
		linInfo=findViewById(R.id.lininfo);
		linShare=findViewById(R.id.linshare);
		linRename=findViewById(R.id.linrename);
		linDelete=findViewById(R.id.lindelete);
		favImage=findViewById(R.id.imgfav);
		
		// A track counts as favourite if the caller's flag says so or the application instance
		// contains it. The click handler repeats the same test, so the icon and the action agree.
		if( isFavorite || MaxHDVideoPlayerApplication.getInstance().containsTrack(track) ) {
			favImage.setImageResource(R.drawable.favourite_video_selected);
		}else
		{
			favImage.setImageResource(R.drawable.favourite_video_deselected);
		}
		linFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFavorite || MaxHDVideoPlayerApplication.getInstance().containsTrack(track) ) {
					PlayerMenuActivity.this.confirmRemoveFavorite(track);
				}else{
					// A track that is not a favourite opens the playlist picker, and the menu
					// finishes so it is not left behind the picker.
					PlayerMenuActivity.this.startActivity(new Intent(PlayerMenuActivity.this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) PlayerMenuActivity.this.track).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}
		});
		
		linTransfer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Request code 20 is what onActivityResult checks before broadcasting the
				// favourite update.
				PlayerMenuActivity.this.startActivityForResult(new Intent(PlayerMenuActivity.this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) PlayerMenuActivity.this.track), 20);
			}
		});
		linGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a folder entry whose id and title are both the track's bucket name, with
				// type "media", and hands it to FoldersVideoActivity.
				Track track = new Track();
				track.setTrackId(PlayerMenuActivity.this.track.getBucketName());
				track.setTitle(PlayerMenuActivity.this.track.getBucketName());
				track.setType("media");
				startActivity(new Intent(PlayerMenuActivity.this, FoldersVideoActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track));
				finish();
			}
		});
		 
		linInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerMenuActivity.this.showFileInfo(PlayerMenuActivity.this.track.getDisplayTitle(),PlayerMenuActivity.this.track.getFilePath());
				
			}
		});
		
		linShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:///" + PlayerMenuActivity.this.track.getFilePath()));
				
				// The chooser opens only if some app can handle the intent; otherwise a toast is
				// shown. Either way the menu finishes afterwards.
				if(Utils.canHandleIntent(PlayerMenuActivity.this, intent)){
					PlayerMenuActivity.this.startActivity(Intent.createChooser(intent, PlayerMenuActivity.this.getResources().getString(R.string.share)));
				}else{
					Toast.makeText(PlayerMenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
				}
				PlayerMenuActivity.this.finish();
			}
		});
		linRename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerMenuActivity.this.showRenameDialog(PlayerMenuActivity.this.track);
				
			}
		});
		
		linDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayerMenuActivity.this.confirmDeleteFile(PlayerMenuActivity.this.track.getDisplayTitle(), PlayerMenuActivity.this.track.getFilePath(), PlayerMenuActivity.this.track.getTrackId());
				
			}
		});
		
	}
	/**
	 * Remove favorite
	 * @param track
	 */
	private void confirmRemoveFavorite(final Track track){
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(R.string.dialog_delete_from_favorite_title);
		// The message is the resource prefix, then the track's display title, then " ?".
		dlgAlert.setMessage(favoriteDeleteMessage + track.getDisplayTitle() + " ?");
		dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Removal runs on a worker thread, and finish() is called at once without waiting
				// for it, so no success or failure is reported.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FavoritesPlaylistDao.removeFavoriteFromPlaylist(getApplicationContext(), track, playlistName);
						// remove
					}
				}).start();
				finish();
			}
		});
		dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlgAlert.create().show();
	}
	private void showRenameDialog(final Track track)
	{
		View layout = LayoutInflater.from(PlayerMenuActivity.this).inflate(R.layout.dialog_edit_video_mplayer, null);
		final EditText titleEdit = layout.findViewById(R.id.titleEdit);
		
		// Any exception while filling the field, such as a null title reaching length(), is
		// swallowed, so the dialog still opens with an empty field.
		try {
			String title = track.getTitle();
			titleEdit.setText(title);
			titleEdit.setSelection(title.length());
		} catch (Exception e2) {		
		}
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(R.string.rename);
		dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final String newTitle = titleEdit.getText().toString().trim();
				// Input is trimmed first, so whitespace-only text counts as empty. The toast
				// shows, nothing is renamed, and the dialog still closes because AlertDialog
				// buttons dismiss it.
				if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(PlayerMenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					// The rename runs on a background thread, and the menu finishes right away
					// without waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									FavoritesPlaylistDao.renameTrack(getApplicationContext(), track, playlistName, newTitle);
									
								}
							}).start();
						}
					}).start();
					finish();
				}
			}
		});
		dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		dlgAlert.setView(layout);
		dlgAlert.show();
	}
	protected void showFileInfo(String title, String filePath) {
		// A null or empty path returns before any dialog is built, so the menu stays open.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// get video file info
		StringBuilder builder = new StringBuilder();
		File file = new File(filePath);
		String fullPath = file.getAbsolutePath();
		MediaMetadataRetriever mRetriever = null;
		try {
			mRetriever = new MediaMetadataRetriever();
			// The stream is closed by try-with-resources once setDataSource has taken the file
			// descriptor; the retriever is released separately in finally.
			try (FileInputStream inputStream = new FileInputStream(file)) {
				mRetriever.setDataSource(inputStream.getFD());
			}
			
			// get video width
			String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			// extractMetadata returns null when a key is absent, so missing width or height lines
			// are left out.
			if(!TextUtils.isEmpty(width)){
				builder.append(Utils.getBoldString(this, R.string.video_width)).append(": ").append(width).append("<br>");
			}
			
			// get video height
			String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if(!TextUtils.isEmpty(height)){
				builder.append(Utils.getBoldString(this, R.string.video_height)).append(": ").append(height).append("<br>");
			}
			
			try {
				// Duration comes back as milliseconds in a string; a null value makes
				// Integer.valueOf throw, and only this line is skipped. For example, "125000"
				// becomes 125 seconds for formatDuration.
				int duration = Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				builder.append(Utils.getBoldString(this, R.string.duration)).append(": ").append(Utils.formatDuration((duration / 1000))).append("<br>");
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				String fileSize = Utils.formatFileSize(file.length());
				builder.append(Utils.getBoldString(this, R.string.size)).append(": ").append(fileSize).append("<br>");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Each permission check is shown as the localized yes or no string.
			String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_read)).append(": ").append(canRead).append("<br>");
			String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
			String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
			Date lastModDate = new Date(file.lastModified());
			// The pattern prints the day, abbreviated month and four-digit year, then 24-hour hour
			// and minute in parentheses, using the device locale.
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
			builder.append(Utils.getBoldString(this, R.string.modified)).append(": ").append(formatter.format(lastModDate)).append("<br>");
			if(!TextUtils.isEmpty(fullPath)){
				builder.append(Utils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
			}
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setTitle(title + "");
			// Html.fromHtml turns the bold labels and "<br>" separators built above into styled
			// multi-line text.
			dlgAlert.setMessage(Html.fromHtml(builder.toString()));
			
			dlgAlert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// On this path, closing the info dialog also finishes the menu.
					PlayerMenuActivity.this.finish();
				}
			});
			dlgAlert.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				String fileSize = Utils.formatFileSize(file.length());
				builder.append(Utils.getBoldString(this, R.string.size)).append(": ").append(fileSize).append("<br>");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_read)).append(": ").append(canRead).append("<br>");
			String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
			String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
			builder.append(Utils.getBoldString(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
			Date lastModDate = new Date(file.lastModified());
			SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
			builder.append(Utils.getBoldString(this, R.string.modified)).append(": ").append(formatter.format(lastModDate)).append("<br>");
			if(!TextUtils.isEmpty(fullPath)){
				builder.append(Utils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
			}
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setTitle(title + "");
			dlgAlert.setMessage(Html.fromHtml(builder.toString()));
			
			dlgAlert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlgAlert.create().show();
		} finally {
			// Runs on both the normal and the failure path, releasing the retriever's resources
			// whenever one was created.
			if (mRetriever != null) {
				try {
					mRetriever.release();
					Log.i("mRetriever", "mRetriever release()");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i("mRetriever", "mRetriever is null");
			}
		}
	}
	
	protected void confirmDeleteFile(String title, final String filePath, final String fileId) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		String dialog_title = getString(R.string.dialog_delete_from_media_title) + " ";
		dlgAlert.setTitle(dialog_title);
		dlgAlert.setMessage(dialog_title + title + " ?" + "\n" + filePath);
		final Activity activity = this;
		dlgAlert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Deletion uses both the media id and the path. Success finishes the menu; a
					// false result or an exception shows a toast and leaves the menu open.
					boolean delete = FavoritesPlaylistDao.deleteMediaFile(activity, fileId, filePath);
					if (delete) {
						PlayerMenuActivity.this.finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dlgAlert.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( requestCode == 20 && resultCode == Activity.RESULT_OK ){
			// Tells listening screens to refresh their favourites after the move screen reports
			// success, then closes the menu.
			this.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout has to be set before setupViews, whose findViewById calls would otherwise
		// find nothing.
		setContentView(R.layout.activity_menu_mplayer);
		setupViews();
	}

}
