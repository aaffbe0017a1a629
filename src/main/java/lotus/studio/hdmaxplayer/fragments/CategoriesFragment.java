/*
 * Hosts a sort button for the video list and shows the chosen sorted list in the activity's main
 * layout. Each of the eight menu entries maps to a sort code from 0 to 7: the code is passed to
 * SortedVideosFragment.newInstance, shown through showMainFragment, and saved under
 * "SPINNER_POSITION_SORT". Every time the view is created, the list is reset to code 0 and the
 * preference is reset to match. showContainerFragment swaps fragments in R.id.mainLayout through
 * the activity's support fragment manager.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class CategoriesFragment extends BaseMediaFragment {



    private static final int categoriesId = "MainCategories".hashCode();

    /**
     * A new themed PopupMenu is built on every click, anchored to the tapped button and styled
     * through a ContextThemeWrapper with R.style.PopupMenu.
     */
    private void setupSortMenu(View rootView)
    {
        ImageView settingButton = rootView.findViewById(R.id.btn_settings);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);
                popup.getMenuInflater().inflate(R.menu.sort_all_video, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case shows and saves the same code, so the preference always
                        // matches the list on screen. For example, name_dece gives 1,
                        // date_added_old gives 3 and size_large gives 7. Any other item id changes
                        // nothing.
                        switch (item.getItemId()) {
                            case R.id.name_asce:
                                showMainFragment(SortedVideosFragment.newInstance(0));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 0);
                                break;
                            case R.id.name_dece:
                                showMainFragment(SortedVideosFragment.newInstance(1));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 1);
                                break;
                            case R.id.date_added_new:
                                showMainFragment(SortedVideosFragment.newInstance(2));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 2);
                                break;
                            case R.id.date_added_old:
                                showMainFragment(SortedVideosFragment.newInstance(3));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 3);
                                break;
                            case R.id.duration_short:
                                showMainFragment(SortedVideosFragment.newInstance(4));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 4);
                                break;
                            case R.id.duration_long:
                                showMainFragment(SortedVideosFragment.newInstance(5));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 5);
                                break;
                            case R.id.size_small:
                                showMainFragment(SortedVideosFragment.newInstance(6));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 6);
                                break;
                            case R.id.size_large:
                                showMainFragment(SortedVideosFragment.newInstance(7));
                                Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 7);
                                break;
                        }
                        // Returning false tells PopupMenu that the click was not consumed here.
                        return false;
                    }
                });
                popup.show();
            }
        });

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentLayout = inflater.inflate(R.layout.fragment_all_videos, container, false);
        setupSortMenu(fragmentLayout);
        // Creating the view always starts from sort code 0 and overwrites the saved position with
        // 0, so an earlier choice is not restored.
        showMainFragment(SortedVideosFragment.newInstance(0));
        Utils.savePrefInt(getActivity(), "SPINNER_POSITION_SORT", 0);
        return fragmentLayout;
    }

    @Override
    protected void showContainerFragment(Fragment fragment) {

        // A null fragment is ignored. Otherwise the activity's fragment manager, not a child
        // manager, replaces whatever is in R.id.mainLayout, and commit only schedules the
        // transaction.
        if (fragment != null) getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainLayout, fragment).commit();
    }

}
