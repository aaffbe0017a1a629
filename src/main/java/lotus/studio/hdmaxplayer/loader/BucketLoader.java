/*
 * Builds a background loader that returns the set of distinct folder names that hold external
 * videos.
 */
package lotus.studio.hdmaxplayer.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashSet;

public class BucketLoader {

    /**
     * Loader for the distinct folder (bucket) names of external videos.
     */
    public static Loader<HashSet<String>> create(final Context context) {

        return new AsyncTaskLoader<HashSet<String>>(context) {

            @Override
            public HashSet<String> loadInBackground() {
                // Runs on the loader's worker thread, so the query stays off the main thread.
                return loadBucketNames();
            }

            // Each row's bucket name is added to a HashSet, so a folder with many videos appears
            // once and a null name is kept as a single null entry. A null cursor, or one with no
            // rows, yields an empty set, and the cursor is closed either way.
            public HashSet<String> loadBucketNames() {
                HashSet<String> buckets = new HashSet<String>();
                final String[] columns = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
                Cursor cur = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    do {
                        final String bucket = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        buckets.add(bucket);
                    } while (cur.moveToNext());
                }
                if (cur != null) {
                    cur.close();
                }
                return buckets;
            }
        };
    }
}
