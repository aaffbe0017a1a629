/*
 * Lists the videos from MediaStore whose ids appear in the app's last-viewed records, with an ad
 * banner above the list. onCreateView finds the grid, sets up the ad, then calls initList, which
 * attaches an adapter with no cursor and restarts a loader on the activity's LoaderManager with
 * this fragment as callbacks. buildLoader reads the last-viewed track ids and turns them into an
 * "_id IN (...)" selection for a CursorLoader. The loader id comes from a static counter shared by
 * every instance, and onDestroyView destroys that loader.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.adapters.VideoCursorAdapter;
import lotus.studio.hdmaxplayer.helpers.AdPreferences;
import lotus.studio.hdmaxplayer.helpers.AppUtils;
import lotus.studio.maxhdvideoplayer.R;

public class AllVideosFragment extends SimpleCursorFragment
{
    /**
     * Shared by all instances and subclasses; it starts at a string hash and goes up by one for
     * each list created.
     */
    protected static int lastViewId = "MainLastView".hashCode();


    protected AbsListView listView;

    /**
     * The id of this view's loader, which is destroyed with the view.
     */
    private int listLoaderId;

    /**
     * The ad is requested only when both AppUtils.checkInstaller and AdPreferences.isAdRevenue
     * return true; otherwise the same adView is hidden, so every layout used here must contain
     * R.id.adView.
     */
    private void setupAds(View rootView)
    {
        AdPreferences adPreferences = AdPreferences.getInstance(getContext());
        if (AppUtils.checkInstaller(getContext()) && adPreferences.isAdRevenue())
        {
            AdView mAdView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            AdView mAdView = rootView.findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }

    }

    protected void initList()
    {
        String[] from = new String[]{MediaStore.Video.Media.TITLE};
        int[] to = new int[]{R.id.title};

        // The adapter starts with a null cursor; rows appear only once the loader delivers its
        // cursor through this fragment's callbacks.
        adapter = new VideoCursorAdapter(getActivity(), R.layout.adapter_all_video_list, null, from, to);
        listView.setAdapter(adapter);
        // A fresh id on every call, and restartLoader drops any loader already under that id, so a
        // recreated view never gets a stale cursor.
        listLoaderId = nextLoaderId();
        getActivity().getLoaderManager().restartLoader(listLoaderId, null, this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With a cursor adapter the item is the adapter's cursor, already moved to the
                // clicked row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                openVideoFromCursor(getActivity(), cursor, position, false);


            }


        });
    }

    /**
     * Post-increment: returns the current value and then advances the shared counter.
     */
    protected int nextLoaderId() {
        return lastViewId++;
    }

    @Override
    protected Loader<Cursor> buildLoader(int id, Bundle args)
    {
        String selection = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Newest first, so ids are joined in last-viewed order, e.g. track_id rows 12 then 7 give
        // "12,7".
        Cursor cr = getActivity().getContentResolver().query(AppContentProvider.lastViewUri, null, null, null, "date_added DESC");
        if (cr != null && cr.moveToFirst()) {
            do {
                String trackId = cr.getString(cr.getColumnIndex("track_id"));
                stringBuilder.append(trackId);
                // A comma goes after every id but the last, so the list has no trailing separator.
                if (!cr.isLast())
                    stringBuilder.append(",");
            }
            while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        String ids = stringBuilder.toString();
        selection = MediaStore.Video.Media._ID + " IN (" + ids + ")";
        // No sort order is passed, so rows come back in MediaStore's default order, not in the
        // last-viewed order built above.
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentLayout = inflater.inflate(layoutResId(), container, false);
        listView = fragmentLayout.findViewById(R.id.grid);
        setupAds(fragmentLayout);
        initList();
        return fragmentLayout;
    }

    @Override
    public void onDestroyView()
    {
        // The loader belongs to the activity's LoaderManager and would outlive this view, so it is
        // destroyed by id before the view goes away.
        getActivity().getLoaderManager().destroyLoader(listLoaderId);
        super.onDestroyView();
    }
}
