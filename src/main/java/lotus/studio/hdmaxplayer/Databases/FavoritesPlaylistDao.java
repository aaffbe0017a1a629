/*
 * Static helpers that read and change the favorites, playlists and last-viewed tables through the
 * ContentResolver and AppContentProvider's URIs, and also the video rows of MediaStore. Favorites
 * are tied to playlists only by the playlist_name text stored on each favorite row. Renaming or
 * removing a playlist therefore runs one call on the playlist table and a second on the favorite
 * table, and the second depends on the first call's count. Methods that add or remove favorites
 * also update the in-memory cache held by MaxHDVideoPlayerApplication and send the
 * ACTION_UPDATE_MAIN_FAVORITE broadcast. Many methods catch exceptions and report failure as
 * false.
 */
package lotus.studio.hdmaxplayer.Databases;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import lotus.studio.hdmaxplayer.MaxHDVideoPlayerApplication;
import lotus.studio.hdmaxplayer.Models.Track;

public class FavoritesPlaylistDao {

    public FavoritesPlaylistDao() {
    }

    /**
     * The track's id is used both as track_id in the favorite table and as the MediaStore _ID, so
     * it names the same video in both places. An empty newName skips all work and returns false.
     */
    public static boolean renameTrack(Context context, Track track, String trackUrl, String newName) {
        try {
            if (!TextUtils.isEmpty(newName)) {
                String[] selectionArgs = new String[]{track.getTrackId()};
                ContentValues contentValues = new ContentValues();
                contentValues.put("track_name", newName);
                ContentResolver contentResolver = context.getContentResolver();
                int affectedRows = contentResolver.update(AppContentProvider.favoriteUri,
                        contentValues,
                        "track_id = ?", selectionArgs);
                if (affectedRows > 0) {
                    // The broadcast goes out only when at least one favorite row changed.
                    context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
                }
                // Rename in contentResolver
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Video.Media.TITLE, newName);
                // The count of this update is ignored. An exception here is caught below and the
                // method returns false, while the favorite rename already made stays in place.
                contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Video.Media._ID + " = ?", selectionArgs);
                // Success depends only on the favorite table update
                if (affectedRows > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Steps run in order: the file is removed from disk first, then the MediaStore row only if
     * that worked, then favorites only if both worked. An empty or missing path returns false
     * without touching MediaStore or favorites. Exceptions from the resolver are not caught here.
     */
    public static boolean deleteMediaFile(Context context, String id, String mediaPath) {
        Uri targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        boolean isDeleted = deleteFile(mediaPath);
        if (isDeleted) {
            isDeleted = context.getContentResolver().
                    delete(targetUri, MediaStore.Video.Media._ID + "=?", new String[]{id}) > 0;
        }
        if (isDeleted) {
            // remove favorite related to deleted media
            removeFavoriteById(context, id);
        }
        return isDeleted;
    }

    /**
     * Returns false for an empty path, a file that does not exist, or a File.delete that returns
     * false.
     */
    private static boolean deleteFile(String url) {
        boolean isDeleted = false;
        if (!TextUtils.isEmpty(url)) {
            File mediaFile = new File(url);
            if (mediaFile.exists()) {
                isDeleted = mediaFile.delete();
            }
        }
        return isDeleted;
    }

    /**
     * Each id's index in the list becomes its new position, stored as text. Example: ids [7, 3]
     * with type ---inc--- set position_video to 0 on _id 7 and to 1 on _id 3. Any other non-empty
     * type writes position_playlist, and an empty or null type writes a column named position.
     */
    public static void setPositions(Context context, LinkedList<String> favorite_ids, String type) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        for (int i = 0; i < favorite_ids.size(); i++) {
            String id = favorite_ids.get(i);
            String col = "position";
            if (!TextUtils.isEmpty(type)) {
                col = (type.equals("---inc---")) ? "position_video" : "position_playlist";
            }
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(AppContentProvider.favoriteUri)
                    .withValue(col, String.valueOf(i))
                    .withSelection("_id = ?", new String[]{id})
                    .build();
            operations.add(operation);
        }
        try {
            // The provider does not override applyBatch, so the default implementation runs each
            // update through AppContentProvider.update in list order. favoriteUri matches the list
            // case, so the _id selection is used as given. Exceptions are only printed, and the
            // caller gets no result.
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch("lotus.studio.maxcontentprovidern c", operations);
            for (ContentProviderResult result :
                    results) {
                // Logs the row count of each update.
                Log.e("setNewPosition()", result.count + "");
            }
        } catch (RemoteException exception) {
            exception.printStackTrace();
        } catch (OperationApplicationException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Reads only the current row, so the caller must position the cursor. The cursor must also
     * carry every column named here, as a favorite-table query with a null projection does. The
     * returned track is always marked favorite, with stream as its file path, the channel fields
     * as bucket and publishedAt as date added.
     */
    public static Track cursorToTrack(Cursor cursor) {
        Track track = new Track();
        String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
        String track_id = cursor.getString(cursor.getColumnIndex("track_id"));
        String track_name = cursor.getString(cursor.getColumnIndex("track_name"));
        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
        String track_duration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
        String channel_title = cursor.getString(cursor.getColumnIndex("channel_title"));

        track.setTrackId(track_id);
        track.setFavorite(true);
        track.setDuration(track_duration);
        track.setFilePath(stream);
        track.setType(type);
        track.setArtwork(artwork);
        track.setTitle(track_name);
        track.setBucketId(channel_id);
        track.setBucketName(channel_title);
        track.setDateAdded(publishedAt);
        return track;
    }

    /**
     * An empty name returns false without touching the resolver.
     */
    public static boolean removePlaylist(Context context, String playlist_name) {
        if (!TextUtils.isEmpty(playlist_name)) {
            ContentResolver contentResolver = context.getContentResolver();
            String[] selectionArgs = new String[]{playlist_name};

            int status = contentResolver.delete(AppContentProvider.playlistUri,
                    "playlist_name = ? ", selectionArgs);

            // Favorites are deleted only if a playlist row was removed. The result is the count of
            // this second delete, so a playlist that existed but held no favorites is removed and
            // the method still returns false.
            if (status > 0) {
                // Xoa playlist thi delete luon trong db
                status = contentResolver
                        .delete(AppContentProvider.favoriteUri,
                                "playlist_name = ? ",
                                selectionArgs);
            }
            return status > 0;
        }
        return false;
    }

    /**
     * Keeps the playlist's favorites but clears their playlist_name, then removes the playlist
     * row.
     */
    public static boolean detachPlaylistTracks(Context context, String playlist_name) {
        boolean success = false;
        if (!TextUtils.isEmpty(playlist_name)) {
            ContentResolver contentResolver = context.getContentResolver();
            String[] selectionArgs = new String[]{playlist_name};
            int status;
            // The favorite update runs once per row this query returns, before the playlist row is
            // deleted. Each run sets playlist_name to an empty string on every favorite of the
            // playlist. success ends as the result of the playlist delete. Exceptions inside the
            // loop are ignored.
            Cursor cursor = contentResolver.query(AppContentProvider.playlistUri,
                    null,
                    "playlist_name = ? ",
                    selectionArgs,
                    null);

            // playlist_name is UNIQUE in the playlist table, so the cursor holds at most one row
            // and the loop runs at most once.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        do {
                            ContentValues values = new ContentValues();
                            values.put("playlist_name", "");
                            status = contentResolver
                                    .update(AppContentProvider.favoriteUri,
                                            values,
                                            "playlist_name = ? ",
                                            selectionArgs);
                            success = (status > 0);
                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                    }
                }
                cursor.close();
            }
            status = contentResolver.delete(AppContentProvider.playlistUri,
                    "playlist_name = ? ",
                    selectionArgs);
            success = (status > 0);
        }
        return success;
    }

    /**
     * The name is not checked here. A name already in the table makes SQLiteDatabase.insert return
     * -1, the provider then returns null, and this method returns false. An empty string is
     * accepted as a name if it is not yet taken.
     */
    public static boolean addPlaylist(Context context, String playlist_name) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("playlist_name", playlist_name);
        try {

            Uri uri = contentResolver.insert(AppContentProvider.playlistUri, values);
            return uri != null;
        } catch (Exception exception) {
            return false;
        }
    }

    // Renames a playlist in the playlist table and in the favorite table.
    public static boolean renamePlaylist(Context context, String oldName, String newName) {
        // The provider's update uses CONFLICT_IGNORE, so renaming onto a name already taken
        // changes nothing and returns false before favorites are touched. Example: renaming a
        // playlist with no favorites gives 1 then 0, so the method returns false although the
        // playlist was renamed.
        if (newName != null && newName.length() > 0) {
            Uri uri = AppContentProvider.playlistUri;
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("playlist_name", newName);
            String[] selectionArgs = new String[]{oldName};
            //rename in playlist table
            int result = resolver.update(uri, values,
                    "playlist_name = ?", selectionArgs);
            // rename in favorite table
            if (result > 0) {
                result = resolver.update(AppContentProvider.favoriteUri, values,
                        "playlist_name = ?", selectionArgs);
            }
            return result > 0;
        }
        return false;
    }

    /**
     * Moves every favorite row of the track, in any playlist, to toPlaylist; returns true when at
     * least one row changed.
     */
    public static boolean updateFavoritePlaylist(Context context, Track track, String toPlaylist) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", toPlaylist);
        String[] selectionArgs = new String[]{track.getTrackId()};
        try {
            int count = contentResolver.update(AppContentProvider.favoriteUri, values,
                    "track_id = ?", selectionArgs);
            return count > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each call inserts a new row holding only the track id, with date_added set by SQLite. The
     * table has no unique column besides _id, so repeated views add repeated rows.
     */
    public static boolean addLastView(Context context, Track track) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("track_id", track.getTrackId());
        try {
            Uri uri = contentResolver.insert(AppContentProvider.lastViewUri, values);
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the track's favorite rows in every playlist. A null id becomes the string null
     * through concatenation. Failures in the cache or broadcast step are printed, and the method
     * still returns true because the rows were already deleted.
     */
    public static boolean removeFavoriteById(Context context, String track_id) {
        try {
            Log.i("removeFavorite", track_id + "");
            String[] selectionArgs = new String[]{track_id + ""};
            int status = context.getContentResolver().delete(AppContentProvider.favoriteUri,
                    "track_id = ?", selectionArgs);
            if (status > 0) {
                // remove from cache mem.
                try {
                    MaxHDVideoPlayerApplication.getInstance().removeEntry(track_id);
                    context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
                }catch (Exception exception){
                    exception.printStackTrace();
                }
                return true;
            } else
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With a non-empty playlist name, only rows in that playlist are removed, e.g. track_id = 42
     * AND playlist_name = Rock. With an empty or null name every favorite row of the track goes,
     * as in removeFavoriteById.
     */
    public static boolean removeFavoriteFromPlaylist(Context context, Track track, String from_playlist) {
        try {
            Log.i("removeFavorite", track.getTrackId());
            String whereClause = "track_id = ?";
            String[] selectionArgs = new String[]{track.getTrackId()};
            if (!TextUtils.isEmpty(from_playlist)) {
                whereClause += " AND playlist_name = ?";
                selectionArgs = new String[]{track.getTrackId(), from_playlist};
            }
            int status = context.getContentResolver().delete(AppContentProvider.favoriteUri,
                    whereClause, selectionArgs);
            if (status > 0) {
                // remove from cache mem.
                try {
                    // The cache removal takes the track object here, whereas removeFavoriteById
                    // passes only the id.
                    MaxHDVideoPlayerApplication.getInstance().removeTrack(track);
                    context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
                }catch (Exception exception){
                    exception.printStackTrace();
                }
                return true;
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    // Adds a track to the favorites of the given playlist and updates the cache.
    public static boolean addFavorite(Context context, Track track, String toPlayList) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Track fields map onto columns: the display title to track_name, the file path to stream,
        // the bucket to the channel columns and the date added to publishedAt. The position
        // columns and date_added take their SQLite defaults.
        values.put("playlist_name", toPlayList);
        values.put("track_id", track.getTrackId());
        values.put("track_name", track.getDisplayTitle());
        values.put("stream", track.getFilePath());
        values.put("artwork", track.getArtwork());
        values.put("channel_id", track.getBucketId());
        values.put("channel_title", track.getBucketName());
        values.put("type", track.getType());
        values.put("publishedAt", track.getDateAdded());
        values.put("track_duration", track.getDuration());

        try {
            // track_id is not unique in the favorite table, so adding the same track twice, or to
            // two playlists, stores separate rows.
            Uri uri = contentResolver.insert(AppContentProvider.favoriteUri, values);
            boolean status = uri != null;
            if (status) {
                // notify data changed.
                try {
                    // The cache is updated only after the insert returned a URI.
                    MaxHDVideoPlayerApplication.getInstance().addTrack(track);
                    context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return status;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

}
