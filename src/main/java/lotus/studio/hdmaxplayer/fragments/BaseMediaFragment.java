/*
 * Shared base for the media fragments. It picks a list or grid layout from a global mode and turns
 * Cursor rows into Track objects. Those Tracks are either handed as a whole list to
 * VideoPlayerActivity or used to open the single selected item with Utils.openFile, depending on
 * BaseActivity.mainVideoViewer. Both open methods can also store the chosen Track through
 * Utils.saveTrack. The two show methods swap fragments into fixed containers of the hosting
 * activity.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import lotus.studio.hdmaxplayer.BaseActivity;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.VideoPlayerActivity;
import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class BaseMediaFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();

    /**
     * Mode 1, 2 and 3 select fragment_grid_2, fragment_grid_3 and fragment_grid_4. Any other
     * value, including 0, keeps the list layout.
     */
    protected int layoutResId() {
        int resId = R.layout.fragment_list_mplayer;

        switch (BaseActivity.layoutMode) {

            case 1:
                resId = R.layout.fragment_grid_2;
                break;
            case 2:
                resId = R.layout.fragment_grid_3;
                break;
            case 3:
                resId = R.layout.fragment_grid_4;
                break;
        }

        return resId;

    }


    /**
     * Precondition: the cursor is positioned on the tapped row, and position is that row's index.
     * In the player branch the list is built in cursor order, so position must point at the same
     * entry.
     */
    protected void openVideoFromCursor(Context context, Cursor cursor, int position, boolean saveTrack) {

        // Read before anything moves the cursor, so it is the selected row's path. The else branch
        // opens this value.
        String trackPathValue = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

        // The built-in player gets the whole list; otherwise only the selected file is opened
        if (BaseActivity.mainVideoViewer) {
            // One Track per row, in cursor order, so index position in this list is the tapped
            // video.
            ArrayList<Track> tracks = new ArrayList<Track>();

            // moveToFirst rewinds to row 0. When the loop ends, moveToNext has returned false and
            // the cursor sits past the last row, not on the selected one.
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String categoryId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String categoryName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    long trackDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long trackDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

                    Track track = new Track();
                    // Width and height are read only on API 16 and later; on older devices
                    // publishedAt stays unset. For example, 1920 and 1080 give "1920_1080".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        String videoWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)) + "";
                        String videoHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)) + "";
                        String videoQuality = videoWidth + "_" + videoHeight;

                        track.setPublishedAt(videoQuality);
                    }
                    // MediaStore reports DURATION in milliseconds, so 125000 becomes 125 before
                    // formatting.
                    track.setDuration(Utils.formatDuration(trackDuration / 1000));
                    track.setDateAdded(Utils.formatDate(trackDate));
                    track.setTrackId(trackId);
                    track.setTitle(trackName);
                    track.setBucketName(categoryName);
                    track.setBucketId(categoryId);
                    track.setFilePath(trackPath);
                    track.setType("media");

                    tracks.add(track);

                } while (cursor.moveToNext());

            }

            // The player receives the whole list plus the start index, so it can move to
            // neighbouring videos.
            Intent intent = new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", tracks)
                    .putExtra("EXTRA_POSITION", position);

            startActivity(intent);

            // The player is started before this point. If position is outside the list, for
            // example on an empty cursor, get throws, the catch only prints it, and nothing is
            // saved.
            try {
                Track track = tracks.get(position);
                if (saveTrack) {
                    Utils.saveTrack(context, track);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {


            // The cursor has not moved since the first read, so every column here comes from the
            // selected row.
            String categoryId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
            String categoryName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));


            String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            long trackDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            long trackDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

            Track track = new Track();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                String videoWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)) + "";
                String videoHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)) + "";
                String videoQuality = videoWidth + "_" + videoHeight;

                track.setPublishedAt(videoQuality);
            }
            track.setDuration(Utils.formatDuration(trackDuration / 1000));
            track.setDateAdded(Utils.formatDate(trackDate));
            track.setTrackId(trackId);
            track.setTitle(trackName);
            track.setBucketName(categoryName);
            track.setBucketId(categoryId);
            track.setFilePath(trackPath);
            track.setType("media");

            // A failed save is printed and does not stop the file from opening.
            if (saveTrack) {
                try {
                    Utils.saveTrack(context, track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Opens the path captured at the start of the method.
            Utils.openFile(getActivity(), trackPathValue);


        }


    }

    /**
     * Same two paths as openVideoFromCursor, but rows use the custom column names read below
     * instead of MediaStore columns, and values are stored as read, without formatting.
     */
    protected void openStreamFromCursor(Context context, Cursor cursor, int position, boolean saveTrack) {

        if (BaseActivity.mainVideoViewer) {

            ArrayList<Track> tracks = new ArrayList<Track>();
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String trackPublishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
                    String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                    String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
                    String trackStream = cursor.getString(cursor.getColumnIndex("stream"));
                    String trackType = cursor.getString(cursor.getColumnIndex("type"));
                    String trackArtwork = cursor.getString(cursor.getColumnIndex("artwork"));
                    String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
                    String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));


                    Track track = new Track();
                    // This "media" type is overwritten a few lines later by the row's own type
                    // column.
                    track.setType("media");
                    track.setTrackId(trackId);
                    // Every Track built from these rows is marked favorite.
                    track.setFavorite(true);
                    track.setDuration(trackDuration);
                    track.setFilePath(trackStream);
                    track.setType(trackType);
                    track.setArtwork(trackArtwork);
                    track.setTitle(trackName);
                    // The channel id and title go into the bucket fields that MediaStore rows fill
                    // with the folder id and name.
                    track.setBucketId(channelId);
                    track.setBucketName(channelTitle);
                    track.setDateAdded(trackPublishedAt);

                    tracks.add(track);

                } while (cursor.moveToNext());

            }

            Intent intent = new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", tracks)
                    .putExtra("EXTRA_POSITION", position);
            startActivity(intent);

            // As in the video path, an out-of-range position only prints the exception after the
            // player has started.
            try {
                Track track = tracks.get(position);
                if (saveTrack) {
                    Utils.saveTrack(context, track);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            String trackPublishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
            String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
            String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
            String trackStream = cursor.getString(cursor.getColumnIndex("stream"));
            String trackType = cursor.getString(cursor.getColumnIndex("type"));
            String trackArtwork = cursor.getString(cursor.getColumnIndex("artwork"));
            String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
            String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
            String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));


            Track track = new Track();
            track.setType("media");
            track.setTrackId(trackId);
            track.setFavorite(true);
            track.setDuration(trackDuration);
            track.setFilePath(trackStream);
            track.setType(trackType);
            track.setArtwork(trackArtwork);
            track.setTitle(trackName);
            track.setBucketId(channelId);
            track.setBucketName(channelTitle);
            track.setDateAdded(trackPublishedAt);
            if (saveTrack) {
                try {
                    Utils.saveTrack(context, track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Opens the row's stream value rather than a MediaStore file path.
            Utils.openFile(getActivity(), trackStream);

        }

    }

    /**
     * Replaces whatever is in R.id.mainLayout; null is ignored. commit schedules the change and
     * throws if the activity has already saved its state.
     */
    protected void showMainFragment(Fragment frag) {
        if (frag != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainLayout, frag)
                    .commit();
        }
    }

    /**
     * Same as showMainFragment, but targets R.id.container.
     */
    protected void showContainerFragment(Fragment frag) {
        if (frag != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, frag)
                    .commit();
        }
    }
}
