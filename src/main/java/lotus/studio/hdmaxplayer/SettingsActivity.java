/*
 * Shows the preference screen from R.xml.settings inside a platform PreferenceFragment and copies
 * each change into the static flags of BaseActivity so other classes read the new value. Changes
 * to layout, and real flips of the sleep and portrait options, set the shared static
 * settingsChanged flag, and when the activity is destroyed that flag makes it call
 * Utils.restartApp. The action bar shows an up arrow that simply finishes the activity.
 */
package lotus.studio.hdmaxplayer;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TextView;

import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Static, so the nested fragment's listeners can set it and onDestroy can read it; nothing in
     * this class sets it back to false.
     */
    private static boolean settingsChanged = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    @SuppressWarnings("deprecation")
    protected void onCreate(final Bundle savedInstanceState) {
        final ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            // The title view is looked up by the platform's id name; if that lookup or any styling
            // call throws, the exception is dropped and the bar keeps whatever was applied before
            // the failure.
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                int titleID = getResources()
                        .getIdentifier("action_bar_title", "id", "android");
                TextView titleView = findViewById(titleID);
                actionBar.setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));
                titleView.setTextColor(Color.BLACK);
            } catch (Exception ignored) {
            }
        }
        super.onCreate(savedInstanceState);
        // Uses the platform fragment manager because PreferenceFragment is a platform fragment,
        // not a support one.
        getFragmentManager().beginTransaction()
        .replace(android.R.id.content, new SettingsFragment())
        .commit();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A change made during this visit, or an earlier one in the same process, leads to a
        // restart when the screen closes.
        if(settingsChanged){
            Utils.restartApp(this);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow enabled in onCreate arrives as android.R.id.home.
	    case android.R.id.home:
		finish();
		return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

    @SuppressWarnings("deprecation")
    public static class SettingsFragment extends PreferenceFragment {
    	@Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            final String[] entries = getResources().getStringArray(R.array.entries_layout);
            ListPreference listPreferences = (ListPreference)findPreference("layout");
            // The stored value is an index string into entries_layout, so a stored "2" shows
            // entries[2] as the summary.
            listPreferences.setSummary(entries[Integer.valueOf(listPreferences.getValue())]);
            listPreferences.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the chosen stored string; it is parsed, copied into
                    // BaseActivity.layoutMode and used to refresh the summary, and any accepted
                    // choice marks settings as changed.
                    final Integer layout = Integer.valueOf(newValue.toString());
                    settingsChanged = true;
                    BaseActivity.layoutMode = layout;
                    listPreferences.setSummary(entries[layout]);
                    return true;
                }
            });
            CheckBoxPreference sleepModeCheckBox = (CheckBoxPreference)findPreference("sleep_mode_off");
            sleepModeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean sleep = (Boolean) newValue;
                    // settingsChanged is set only when the new value differs from the current
                    // flag.
                    if(BaseActivity.sleepModeOff != sleep){
                        settingsChanged = true;
                    }
                    BaseActivity.sleepModeOff = sleep;
                    return true;
                }
            });

            CheckBoxPreference switchToNextVideoCheckBox = (CheckBoxPreference)findPreference("switch_to_next_video");
            switchToNextVideoCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Copied without marking settings as changed, so no restart follows;
                    // VideoPlayerActivity reads this flag when it is created.
                    BaseActivity.switchToNextVideo = (Boolean)newValue;
                    return true;
                }
            });

            CheckBoxPreference portraitModeCheckBox = (CheckBoxPreference)findPreference("portrait_mode_off");
            portraitModeCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The checkbox state goes into BaseActivity.portraitModeOff, which
                    // BaseActivity.onCreate uses to lock portrait orientation; a differing value
                    // marks settings as changed.
                    boolean landscape = (Boolean) newValue;
                    if(BaseActivity.portraitModeOff != landscape){
                        settingsChanged = true;
                    }
                    BaseActivity.portraitModeOff = landscape;
                    return true;
                }
            });

	        CheckBoxPreference videoViewerCheckBox = (CheckBoxPreference)findPreference("main_video_viewer");
	        videoViewerCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	            @Override
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	                boolean viewer = (Boolean) newValue;
	                // Stored without marking settings as changed.
	                BaseActivity.mainVideoViewer = viewer;
	                return true;
	            }
	        });
	        videoViewerCheckBox.setSummary(new SpannableString(getString(R.string.settings_video_viewer_summary)));
	        
        }

    }
}
