/*
 * Lists MediaStore videos from one bucket, named by the "EXTRA_ID" argument, or every video when
 * that argument equals the localized R.string.all label. newInstance stores the argument, onCreate
 * reads it together with the label before the parent's setup runs, and buildLoader uses both to
 * build the CursorLoader query.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import lotus.studio.maxhdvideoplayer.R;

public class PlaylistVideosFragment extends AllVideosFragment2 {
    private String playlistId;
    private String allLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they hold values before any parent setup
        // that may build the loader; the arguments must come from newInstance or getArguments() is
        // null.
        playlistId = getArguments().getString("EXTRA_ID");
        allLabel = getString(R.string.all);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Loader<Cursor> buildLoader(int id, Bundle args) {
        String selection = null;
        String[] selectionArgs = null;
        // For example, "Camera" gives the selection bucket_display_name = ? with args {"Camera"},
        // while a value equal to the "all" label leaves both null and so queries every external
        // video.
        if (!allLabel.equals(playlistId)) {
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[] { playlistId };
        }
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, selection, selectionArgs, null);
    }

    /**
     * The bucket name travels in the fragment's arguments under "EXTRA_ID", the key that onCreate
     * reads back.
     */
    public static PlaylistVideosFragment newInstance(String playlistId)
    {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", playlistId);
        PlaylistVideosFragment fragment = new PlaylistVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
