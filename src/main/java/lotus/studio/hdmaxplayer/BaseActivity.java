/*
 * Holds process-wide volatile settings flags that SettingsActivity writes and other screens read,
 * and applies two of them when a subclass is created: portraitModeOff locks the screen to portrait
 * and sleepModeOff keeps it on, after which the action bar is hidden. showFragment swaps a
 * fragment into R.id.container and ignores null.
 */
package lotus.studio.hdmaxplayer;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import lotus.studio.maxhdvideoplayer.R;

public class BaseActivity extends FragmentActivity {
    public static volatile boolean mainVideoViewer;
    public static volatile boolean portraitModeOff = false;
    public static volatile boolean sleepModeOff = false;
    public static volatile boolean switchToNextVideo = false;
    public static volatile int savedPosition = 0;
    public static volatile int layoutMode;

    protected void showFragment(Fragment fragment) {
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The flags are read only here, so a changed value affects activities created afterwards,
        // not ones already open.
        if(portraitModeOff) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (sleepModeOff) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
	}

}
