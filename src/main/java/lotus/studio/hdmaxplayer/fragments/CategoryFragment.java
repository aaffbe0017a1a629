/*
 * Shows a category picker. When the view is created, an activity-level loader collects category
 * names from BucketLoader. The result builds a popup menu with "All" first and then each name.
 * Each load, and each pick from the menu, puts a PlaylistVideosFragment for that label into the
 * main container, stores the menu index as SPINNER_POSITION_CATEGORIES, and sets the title text.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.hdmaxplayer.loader.BucketLoader;
import lotus.studio.maxhdvideoplayer.R;

public class CategoryFragment extends BaseMediaFragment {
    /**
     * Fixed per class, so a recreated view finds the same loader in the activity's LoaderManager
     * instead of adding a new one.
     */
    private static final int loaderId = "MainCategories".hashCode();
    ImageView settingsButton;
    TextView titleView;
    private HashSet<String> categories = new HashSet<String>();

    private void populateCategories(final HashSet<String> categories) {


        final ArrayList<String> items = new ArrayList<String>();

        String allText = getString(R.string.all);

        items.add(allText);

        // HashSet iteration order is unspecified, so menu order, and the indexes 1 to n stored on
        // a pick, can differ between loads.
        for (String category : categories) {
            items.add(category);
        }

        // Each finished load resets the screen to index 0, the "All" entry, and replaces the main
        // fragment even if another category was chosen before.
        final String defaultLabel = items.get(0);
        showMainFragment(PlaylistVideosFragment.newInstance(defaultLabel));
        Utils.savePrefInt(getActivity(), "SPINNER_POSITION_CATEGORIES", 0);
        titleView.setText(defaultLabel);


        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, v);
                for (int i = 0; i < items.size(); i++) {
                    // The item id equals the list index, so the id saved on a click is the entry's
                    // position, with 0 meaning "All".
                    popup.getMenu().add(Menu.NONE, i, Menu.NONE, items.get(i));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final String label = item.getTitle().toString();
                        showMainFragment(PlaylistVideosFragment.newInstance(label));
                        Utils.savePrefInt(getActivity(), "SPINNER_POSITION_CATEGORIES", item.getItemId());
                        titleView.setText(label);
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    private LoaderManager.LoaderCallbacks<HashSet<String>> categoryCallbacks = new LoaderManager.LoaderCallbacks<HashSet<String>>() {
        public void onCategoriesLoaded(Loader<HashSet<String>> loader, HashSet<String> data) {
            // The loader belongs to the activity, so its result can come after this fragment left.
            if (data != null && isAdded()) {
                CategoryFragment.this.categories = data;
                CategoryFragment.this.populateCategories(data);
            }
        }

        @Override
        public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
            // The loader gets the application context, so it holds no reference to the activity or
            // this fragment.
            return BucketLoader.create(CategoryFragment.this.getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<HashSet<String>> loader, HashSet<String> data) {
            onCategoriesLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<HashSet<String>> loader) {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all_videos, container, false);

        titleView = view.findViewById(R.id.txt_title);
        settingsButton = view.findViewById(R.id.btn_settings);
        // initLoader reuses an existing loader with this id and only creates one the first time.
        // forceLoad then starts a new load each time the view is created, even when an earlier
        // result exists.
        getActivity().getLoaderManager().initLoader(loaderId, savedInstanceState, categoryCallbacks).forceLoad();


        return view;
    }

}
