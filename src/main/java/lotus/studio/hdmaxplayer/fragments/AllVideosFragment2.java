/*
 * Shows every external video in a grid with a banner ad that is either loaded or hidden.
 * onCreateView inflates the layout, sets up the ad, then setupGrid binds an adapter with no cursor
 * yet and restarts a loader on the activity's LoaderManager, with this fragment as the callbacks.
 * Each new view gets a fresh loader id, and onDestroyView destroys that loader.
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
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import lotus.studio.hdmaxplayer.adapters.VideoCursorAdapter;
import lotus.studio.hdmaxplayer.helpers.AdPreferences;
import lotus.studio.hdmaxplayer.helpers.AppUtils;
import lotus.studio.maxhdvideoplayer.R;

public class AllVideosFragment2 extends AbsListCursorFragment {

    /**
     * Shared by this class and its subclasses; nextLoaderId returns the current value and then
     * increments it, so grids in one process never reuse an id.
     */
    protected static int loaderIdBase = "VideoMedia".hashCode();

    private int nextLoaderId() {
        return loaderIdBase++;
    }

    /**
     * The id of this view's loader, which is destroyed with the view.
     */
    private int gridLoaderId;

    @Override
    protected Loader<Cursor> buildLoader(int id, Bundle args) {
        // Queries all columns of every external video with no filter and no sort order, so rows
        // come in the provider's default order; subclasses replace this to sort.
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutResId(), container, false);
        listView = v.findViewById(R.id.grid);

        initAdView(v);

        setupGrid();

        return v;
    }

    private void initAdView(View v) {
        AdPreferences prefs = AdPreferences.getInstance(getContext());
        boolean isInstalledByPlayStore = AppUtils.checkInstaller(getContext());
        if (isInstalledByPlayStore && prefs.isAdRevenue()) {
            AdView adView = v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            AdView adView = v.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    protected void setupGrid() {
        String[] from = {MediaStore.Video.Media.TITLE};
        int[] to = {R.id.title};
        // The cursor starts as null; rows appear once the loader delivers one.
        adapter = new VideoCursorAdapter(getActivity(), R.layout.adapter_all_video_list, null, from, to);
        listView.setAdapter(adapter);
        gridLoaderId = nextLoaderId();
        // restartLoader discards any existing loader with this id and starts a new query.
        getActivity().getLoaderManager().restartLoader(
                gridLoaderId,
                null,
                this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                openVideoFromCursor(getActivity(), cursor, position, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The loader belongs to the activity's LoaderManager, so it would outlive this view unless
        // it were destroyed here, before the base class tears the view down.
        getActivity().getLoaderManager().destroyLoader(gridLoaderId);
        super.onDestroyView();
    }
}
