/*
 * Background job that handles each intent in three phases. It first creates missing cover
 * thumbnails for the videos the media store lists, then reloads the application's favorites
 * entries from the favorites provider, then trims the recent-views table. The phases run in order
 * on the IntentService worker thread, each inside its own try block, so a failure in one does not
 * stop the next. Thumbnail state is shared with the application's CoverImageLoader: its cache map
 * and cover files are the ones this service reads and fills. A static flag makes a new intent do
 * nothing while a run is marked in progress.
 */
package lotus.studio.hdmaxplayer.Service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;

public class AppService extends IntentService {

	/**
	 * Static, so it spans service instances; it is set for the length of a run in onHandleIntent
	 * and is cleared there and in onDestroy.
	 */
	private static AtomicBoolean running = new AtomicBoolean();


	/**
	 * Taken from the CoverImageLoader's getCache() in onCreate; createThumb depends on it having
	 * been set.
	 */
	private ConcurrentHashMap<String, Object> thumbCache;
	/**
	 * Sentinel value stored in the cache under cover names whose thumbnail could not be made; only
	 * the presence of the key matters.
	 */
	private Object lock = new Object();
    private CoverImageLoader coverImageLoader;

    public AppService() {
		super("AppService");
	}

	public AppService(String name) {
		super("AppService");
	}

	/**
	 * Queries only the DATA (file path) column for external-storage videos and hands each path to
	 * createThumb. An exception on one row is printed and the loop moves on, so one bad file does
	 * not stop the rest. A null cursor means nothing is done.
	 */
	private void loadVideoThumbs() {
		String[] proj = {MediaStore.Video.Media.DATA};
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						createThumb(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Encodes the bitmap as PNG in memory (PNG is lossless, so the quality value of 100 is
	 * ignored) and then writes the bytes to the file in one call. Errors are printed rather than
	 * thrown, so a caller cannot tell whether the file was saved.
	 */
	public static void saveBitmap(Bitmap bitmap, File filename) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] b = out.toByteArray();


		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			fos.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Returns at once for names already in the cache, which is where earlier failures are
	 * recorded. Otherwise, if no cover file exists yet, it asks ThumbnailUtils for a MINI_KIND
	 * frame. A null result puts the name in the cache so later runs do not retry it, and a bitmap
	 * is saved to the cover file. If the file already exists, nothing is done.
	 */
	private void createThumb(String path) {
		String name = CoverImageLoader.coverFileName(path);
		if (thumbCache.containsKey(name)) {
			Log.i("initThumb()", "fail");
			return;
		}
		File file = coverImageLoader.getCoverFile(name);
		if (!file.exists()) {
			Bitmap pic = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if (pic == null) {
				thumbCache.put(name, lock);
			} else {
				saveBitmap(pic, file);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both fields come from the application singleton, so thumbnails made here land in the
		// place CoverImageLoader reads from.
		coverImageLoader = MaxHDVideoPlayerApplication.getInstance().getCoverImageLoader();
		thumbCache = coverImageLoader.getCache();
	}

	@Override
	public void onDestroy() {
		running.set(false);
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// While running is true, an incoming intent is dropped without doing any of the work.
		if (!running.get()) {
			running.set(true);

			try {
				loadVideoThumbs();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Cursor favCursor = getContentResolver().query(AppContentProvider.favoriteUri,
						new String[]{"track_id", "type"}, null, null,
						null);

				MaxHDVideoPlayerApplication app = MaxHDVideoPlayerApplication.getInstance();
				// clearTracks runs before the rows are read; each favorite row is then passed to
				// putEntry as a track_id and type pair.
				app.clearTracks();

				if (favCursor != null && favCursor.moveToFirst()) {

					do {
						app.putEntry(favCursor.getString(favCursor.getColumnIndex("track_id")),
								favCursor.getString(favCursor.getColumnIndex("type")));

					} while (favCursor.moveToNext());
				}
				if (favCursor != null) {
					favCursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ContentResolver resolver = getContentResolver();
				Cursor c = resolver.query(AppContentProvider.lastViewUri,
						new String[]{"_id"}, null, null, null);
				// More than 100 rows triggers a delete on lastViewUri with no selection; 100 rows
				// or fewer leaves the table alone.
				if (c != null && c.getCount() > 100) {
					resolver.delete(AppContentProvider.lastViewUri, null, null);
				}
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			running.set(false);
		}
	}

}
