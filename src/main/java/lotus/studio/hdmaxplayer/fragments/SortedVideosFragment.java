/*
 * Shows the same video grid as AllVideosFragment2, but its query adds an ORDER BY clause chosen by
 * an integer that newInstance passes in and onCreate reads.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class SortedVideosFragment extends AllVideosFragment2 {

    private int sortOrder;

    public static SortedVideosFragment newInstance(int sortOrder) {
        Bundle args = new Bundle();
        // The sort code travels in the fragment arguments, so it survives the fragment being
        // recreated.
        args.putInt("EXTRA_ID", sortOrder);
        SortedVideosFragment fragment = new SortedVideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Loader<Cursor> buildLoader(int id, Bundle args) {
        String sortOrderDB = null;
        // Codes 0 to 7 sort by title, date added, duration or size, each ascending or descending;
        // for example, 5 gives "duration DESC", longest first. Any other value leaves sortOrderDB
        // null, so the provider's default order applies.
        switch (sortOrder) {
            case 0:
                sortOrderDB = MediaStore.Video.Media.TITLE + " ASC";
                break;
            case 1:
                sortOrderDB = MediaStore.Video.Media.TITLE + " DESC";
                break;
            case 2:
                sortOrderDB = MediaStore.Video.Media.DATE_ADDED + " DESC";
                break;
            case 3:
                sortOrderDB = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            case 4:
                sortOrderDB = MediaStore.Video.Media.DURATION + " ASC";
                break;
            case 5:
                sortOrderDB = MediaStore.Video.Media.DURATION + " DESC";
                break;
            case 6:
                sortOrderDB = MediaStore.Video.Media.SIZE + " ASC";
                break;
            case 7:
                sortOrderDB = MediaStore.Video.Media.SIZE + " DESC";
                break;
        }
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrderDB);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate; a missing key gives 0, which sorts by title ascending.
        sortOrder = getArguments().getInt("EXTRA_ID", 0);
        super.onCreate(savedInstanceState);
    }
}
