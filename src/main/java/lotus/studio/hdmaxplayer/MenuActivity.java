/*
 * Shows a bottom-anchored action menu for one Track passed in the launching Intent: play, add to
 * or remove from favorites, move to another playlist, rename, open its folder, share, show file
 * info and delete the file. initViews first copies the Intent extras into fields, then picks which
 * entries are visible. The favorite entries depend on the caller's flag or the application's track
 * set, the folder entry on the bucket name, and the open entry on whether the menu came from the
 * player. Every click goes through onClick. It either starts another activity and finishes, or
 * opens a dialog whose confirm button does the work and then finishes. The move entry uses request
 * code 20, so onActivityResult can broadcast a favorites refresh when the move succeeds.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class MenuActivity extends Activity implements View.OnClickListener {
	private TextView menuAddToFavorite, menuRemoveFromFavorite, menuEditFavorite, menuCategory, menuShareLink, menuInfo, menuOpenVideo, menuDelete;
	private Track track;
	private TextView moveFavorite;
	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout.
	 * It also fills the fields that the dialogs and onClick read later.
	 */
	private void initViews() {
		Intent intent = getIntent();
		// Prefix of the remove-from-favorites message, read once here and joined with the track
		// title in showRemoveFavoriteDialog.
		deleteBodyText = getString(R.string.dialog_delete_from_favorite_body);
		// track is dereferenced below without a null check (getBucketName), so whoever starts this
		// activity must put EXTRA_TRACK.
		track = intent.getParcelableExtra("EXTRA_TRACK");
		isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		fromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
		fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		
		menuAddToFavorite = findViewById(R.id.menuAddToFavorite);
		menuRemoveFromFavorite = findViewById(R.id.menuRemoveToFavorite);
		menuEditFavorite = findViewById(R.id.menuEditFavorite);
		menuOpenVideo = findViewById(R.id.menuOpenVideo);
		menuShareLink = findViewById(R.id.menuShareLink);
		menuCategory = findViewById(R.id.menuCategory);
		menuDelete = findViewById(R.id.menuDelete);
		menuInfo = findViewById(R.id.menuInfo);
		moveFavorite = findViewById(R.id.moveFavorite);

		menuShareLink.setText(R.string.share);
		// A track counts as a favorite if the caller passed EXTRA_IS_FAVORITE true or the
		// application already holds it. For example, the flag can be false and containsTrack can
		// still switch the menu to the remove/move layout.
		if (isFavorite || MaxHDVideoPlayerApplication.getInstance().containsTrack(track)) {
			moveFavorite.setVisibility(View.VISIBLE);
			menuAddToFavorite.setVisibility(View.GONE);
			menuRemoveFromFavorite.setVisibility(View.VISIBLE);
			menuEditFavorite.setVisibility(View.VISIBLE);
			// Only the favorite branch registers the move entry's listener, since that entry is
			// hidden otherwise. The rename entry is visible in both branches.
			moveFavorite.setOnClickListener(this);
		} else {
			moveFavorite.setVisibility(View.GONE);
			menuAddToFavorite.setVisibility(View.VISIBLE);
			menuRemoveFromFavorite.setVisibility(View.GONE);
			menuEditFavorite.setVisibility(View.VISIBLE);
		}
		menuCategory.setOnClickListener(this);
		menuDelete.setOnClickListener(this);
		menuInfo.setOnClickListener(this);
		menuAddToFavorite.setOnClickListener(this);
		menuRemoveFromFavorite.setOnClickListener(this);
		menuEditFavorite.setOnClickListener(this);
		menuShareLink.setOnClickListener(this);
		menuOpenVideo.setOnClickListener(this);
		String category = track.getBucketName();
		// A null or empty bucket name hides the folder entry, so the folder click in onClick only
		// happens for tracks that have a bucket.
		if (TextUtils.isEmpty(category)) {
			menuCategory.setVisibility(View.GONE);
		} else {
			menuCategory.setVisibility(View.VISIBLE);
			menuCategory.setText(category);
		}
		// When launched with EXTRA_IS_FROM_PLAYER true, the open entry is hidden. Otherwise it
		// keeps the visibility set in the layout.
		if (fromPlayer) {
			menuOpenVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * Boxed, but assigned from getBooleanExtra, which returns a primitive with default false, so
	 * these hold a value once initViews has run.
	 */
	private Boolean isFavorite;
	private Boolean fromLastView;
	private Boolean fromPlayer;
	private String playlistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors the activity's window to the bottom edge of the screen, so the menu appears as a
		// bottom panel.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.activity_menu_main);
		initViews();
	}

	private String deleteBodyText;
	private void showRemoveFavoriteDialog(final Track track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_favorite_title);
		// Message is the resource prefix, the display title and " ?", with no separator added
		// between prefix and title.
		builder.setMessage(deleteBodyText + track.getDisplayTitle() + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The playlist removal runs on a new thread. finish() is called right after
				// start() without waiting, so the menu closes while the removal may still be
				// running.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// playlistName comes from EXTRA_PLAYLIST_NAME and is null when the caller
						// did not supply it.
						FavoritesPlaylistDao.removeFavoriteFromPlaylist(MenuActivity.this.getApplicationContext(), track,
								playlistName);
					}
				});
				t.start();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Pre-fills the edit field with the current title and places the cursor at its end. A valid
	 * new name is written through the favorites DAO off the main thread.
	 */
	private void showRenameDialog(final Track trackToRename) {
		LayoutInflater layoutInflater = LayoutInflater.from(MenuActivity.this);
		View promptView = layoutInflater.inflate(R.layout.dialog_edit_video_mplayer, null);
		final EditText title = promptView.findViewById(R.id.titleEdit);

		try {
			// If getTitle returns null, length() throws. The empty catch then leaves the field
			// blank instead of failing the dialog.
			String originalTitle = trackToRename.getTitle();
			title.setText(originalTitle);
			title.setSelection(originalTitle.length());
		} catch (Exception e) {
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MenuActivity.this);
		alertDialogBuilder.setTitle(R.string.rename);
		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The text is trimmed before the check, so a name of only spaces becomes empty and
				// is rejected with a toast. The button still closes the dialog, and the activity
				// stays open.
				final String newTitle = title.getText().toString().trim();
				if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// The DAO rename runs on a second thread started from the first.
							// finish() below does not wait for either one.
							Thread t1 = new Thread(new Runnable() {
								@Override
								public void run() {
									FavoritesPlaylistDao.renameTrack(MenuActivity.this.getApplicationContext(),
											trackToRename, playlistName, newTitle);
								}
							});
							t1.start();
						}
					});
					t.start();
					finish();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.setView(promptView);
		alertDialogBuilder.show();

	}

	/**
	 * Builds an HTML list of metadata and file attributes and shows it in a dialog. A null or
	 * empty path does nothing. If any step in the main path throws, the catch block shows the file
	 * attributes only, and its close button also finishes the activity.
	 */
	protected void showFileInfo(String title, String pathMedia) {
		if (!TextUtils.isEmpty(pathMedia)) {
			StringBuilder infoString = new StringBuilder();
			File file = new File(pathMedia);
			String fullPath = file.getAbsolutePath();
			// Declared outside the try so the finally block can release it. It stays null only if
			// the constructor itself threw.
			MediaMetadataRetriever mRetriever = null;
			try {
				mRetriever = new MediaMetadataRetriever();
				// The stream is closed once the data source is set, or setting it failed. The
				// retriever itself is released in the finally block.
				try (FileInputStream inputStream = new FileInputStream(file)) {
					mRetriever.setDataSource(inputStream.getFD());
				}
				String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				// extractMetadata returns null for a missing key, and TextUtils.isEmpty treats
				// null as empty, so absent width or height lines are skipped.
				if (!TextUtils.isEmpty(width)) {
					infoString.append(Utils.getBoldString(this, R.string.video_width)).append(": ").append(width)
							.append("<br>");
				}
				String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				if (!TextUtils.isEmpty(height)) {
					infoString.append(Utils.getBoldString(this, R.string.video_height)).append(": ").append(height)
							.append("<br>");
				}
				try {
					// Duration is in milliseconds as a string. For example, "125000" becomes 125
					// seconds for formatDuration. A null value makes Integer.valueOf throw, which
					// the local catch absorbs so the remaining lines are still built.
					int milliSecond = Integer.valueOf(mRetriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					infoString.append(Utils.getBoldString(this, R.string.duration)).append(": ")
							.append(Utils.formatDuration(milliSecond / 1000)).append("<br>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// File.length() returns 0 for a file that does not exist, so this line still
					// shows a size in that case.
					String fileSize = Utils.formatFileSize(file.length());
					infoString.append(Utils.getBoldString(this, R.string.size)).append(": ").append(fileSize)
							.append("<br>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String canRead = getString(file.canRead() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_read)).append(": ").append(canRead)
						.append("<br>");
				String canWrite = getString(file.canWrite() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_write)).append(": ").append(canWrite)
						.append("<br>");
				String canExecute = getString(file.canExecute() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_execute)).append(": ").append(canExecute)
						.append("<br>");

				Date lastModDate = new Date(file.lastModified());
				// Day without padding, abbreviated month name in the device locale, four-digit
				// year, and 24-hour time in parentheses.
				SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				String modified = dateFormat.format(lastModDate);
				infoString.append(Utils.getBoldString(this, R.string.modified)).append(": ").append(modified)
						.append("<br>");

				if (!TextUtils.isEmpty(fullPath)) {
					infoString.append(Utils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath)
							.append("<br>");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Concatenating with "" turns a null title into the text "null" rather than
				// passing null to setTitle.
				builder.setTitle(title + "");
				// Html.fromHtml renders the bold labels from getBoldString and turns each <br>
				// into a line break.
				builder.setMessage(Html.fromHtml(infoString.toString()));

				// This close button only dismisses the dialog, so the menu stays open behind it.
				// The fallback dialog below differs here.
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				// Metadata could not be read: show the file attributes only
				e.printStackTrace();
				// The same StringBuilder is reused without clearing, so any lines appended before
				// the exception stay ahead of the attribute lines.
				try {
					String fileSize = Utils.formatFileSize(file.length());
					infoString.append(Utils.getBoldString(this, R.string.size)).append(": ").append(fileSize)
							.append("<br>");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String canRead = getString(file.canRead() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_read)).append(": ").append(canRead)
						.append("<br>");
				String canWrite = getString(file.canWrite() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_write)).append(": ").append(canWrite)
						.append("<br>");
				String canExecute = getString(file.canExecute() ? R.string.yes : R.string.no);
				infoString.append(Utils.getBoldString(this, R.string.can_execute)).append(": ").append(canExecute)
						.append("<br>");

				Date lastModDate = new Date(file.lastModified());
				SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				String modified = dateFormat.format(lastModDate);
				infoString.append(Utils.getBoldString(this, R.string.modified)).append(": ").append(modified)
						.append("<br>");

				if (!TextUtils.isEmpty(fullPath)) {
					infoString.append(Utils.getBoldString(this, R.string.fullPath)).append(": ").append(fullPath)
							.append("<br>");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title + "");
				builder.setMessage(Html.fromHtml(infoString.toString()));

				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// In the fallback path, closing the dialog also closes the menu activity.
						MenuActivity.this.finish();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} finally {
				// Runs on both the success and the fallback path, so the retriever is released
				// after either dialog has been shown.
				if (mRetriever != null) {
					try {
						mRetriever.release();
						Log.i("mRetriever", "mRetriever release()");
					} catch (Exception e3) {
						e3.printStackTrace();
					}
				} else {
					Log.i("mRetriever", "mRetriever is null");
				}
			}

		}
	}

	/**
	 * Asks for confirmation and then deletes the media file through the DAO, using the track id
	 * and the path. The menu closes only when the DAO returns true. A false return or an exception
	 * shows a toast and leaves the menu open.
	 */
	protected void showDeleteDialog(final String title, final String pathMedia, final String deletedId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The trailing space lets the same string serve as the title and as the prefix of the
		// message, which also adds a newline and the full path.
		String head = getString(R.string.dialog_delete_from_media_title) + " ";
		builder.setTitle(head);
		// Kept as a named reference so the listener below can pass this activity as a Context to
		// the DAO and to Toast.
		final Activity activity = this;
		builder.setMessage(head + title + " ?" + "\n" + pathMedia);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					boolean deleteResult = FavoritesPlaylistDao.deleteMediaFile(activity, deletedId, pathMedia);
					if (deleteResult) {
						MenuActivity.this.finish();
					} else {
						Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 20 matches the startActivityForResult call for the move entry. A canceled move
		// leaves the menu open. A successful one broadcasts ACTION_UPDATE_MAIN_FAVORITE so
		// listeners can reload favorites, then closes.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuOpenVideo:
			Utils.playTrack(MenuActivity.this, track, fromLastView);
			finish();
			break;
		case R.id.menuAddToFavorite:
			// NEW_TASK together with CLEAR_TOP starts the playlist picker without a result. The
			// menu finishes immediately instead of waiting for it.
			startActivity(new Intent(this,
					MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.menuRemoveToFavorite:
			showRemoveFavoriteDialog(track);
			break;
		case R.id.moveFavorite:
			startActivityForResult(new Intent(this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK",
					(Parcelable) track), 20);
			break;
		case R.id.menuCategory:
			// Builds a stand-alone Track whose id and title are both the bucket name, with type
			// "media". FoldersVideoActivity receives it as EXTRA_TRACK to show that folder.
			Track tempTrack = new Track();
			tempTrack.setTrackId(track.getBucketName());
			tempTrack.setTitle(track.getBucketName());
			tempTrack.setType("media");
			startActivity(new Intent(this, FoldersVideoActivity.class).putExtra("EXTRA_TRACK", (Parcelable) tempTrack));
			finish();
			break;
		case R.id.menuInfo:
			// Does not finish here. The info dialog decides whether the menu closes.
			showFileInfo(track.getDisplayTitle(), track.getFilePath());
			break;
		case R.id.menuShareLink:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("video/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.getFilePath()));
			// The chooser is started only if some activity can handle the intent. Otherwise a
			// toast is shown, and the menu finishes in both cases.
			if (Utils.canHandleIntent(this, shareIntent)) {
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
			} else {
				Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
			}
			finish();
			break;
		case R.id.menuEditFavorite:
			showRenameDialog(track);
			break;
		case R.id.menuDelete:
			showDeleteDialog(track.getDisplayTitle(), track.getFilePath(), track.getTrackId());
			break;
		}
	}

}
