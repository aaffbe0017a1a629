/*
 * Shows one of four video fragments full screen, chosen by the integer "value" extra, after
 * starting AppService. onCreate reads the extra into tabIndex, selectFragment maps that number to
 * a fragment, and replaceFragment swaps it into R.id.container. MainActivity sends codes 0 to 3 in
 * this extra.
 */
package lotus.studio.hdmaxplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import lotus.studio.hdmaxplayer.Service.AppService;
import lotus.studio.hdmaxplayer.fragments.AllVideosFragment;
import lotus.studio.hdmaxplayer.fragments.CategoriesFragment;
import lotus.studio.hdmaxplayer.fragments.CategoryFragment;
import lotus.studio.hdmaxplayer.fragments.FavoriteFragment;
import lotus.studio.maxhdvideoplayer.R;

public class AllVideosActivity extends FragmentActivity  {

    /**
     * Copied from the "value" extra, and 0 when the extra is absent.
     */
    int tabIndex;
    Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_video);

        // The service is started again on every creation of this activity. A repeated start of a
        // running service delivers another start command rather than a second instance.
        startService(new Intent(AllVideosActivity.this, AppService.class));

        Intent i = getIntent();

        tabIndex = i.getIntExtra("value", 0);
        selectFragment();
    }


    private void selectFragment() {

        // Cases 2 and 3 sit out of order, but each code has its own fragment. Any other value
        // leaves currentFragment null.
        switch (tabIndex) {

            case 0:
                currentFragment = new CategoriesFragment();
                break;
            case 1:
                currentFragment = new CategoryFragment();
                break;
            case 3:
                currentFragment = new FavoriteFragment();
                break;
            case 2:
                currentFragment = new AllVideosFragment();
                break;
        }

        replaceFragment(currentFragment);
    }

    protected void replaceFragment(Fragment fragment) {
        // A null fragment from an unmatched tabIndex is skipped, so the container stays empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

}
