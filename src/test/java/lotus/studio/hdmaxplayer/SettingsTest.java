/*
 * Robolectric tests of the settings screen. They check that a layout pick and check-box taps are
 * stored and read back into BaseActivity's static fields when the application is created again.
 * They also check that leaving the screen restarts MainActivity only after a layout, sleep or
 * portrait change, and that the summary and up arrow behave. Taps and picks go through the
 * preferences' own listeners, and leaving is driven through the kept activity controller.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so a test can pause, stop and destroy the screen, which is when a restart is asked for.
     */
    private ActivityController<SettingsActivity> settings;
    private PreferenceFragment fragment;

    @Before
    public void setUp() {
        Screens.newPhone();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The screen places its PreferenceFragment in android.R.id.content, where the helpers
        // below find preferences by key.
        fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A tap on a check box, as the settings list does it. */
    private void tap(String key) {
        // Preference.onClick is not public. For a check box it flips the value and runs the change
        // listener, as a real tap does.
        ReflectionHelpers.callInstanceMethod(fragment.findPreference(key), "onClick");
    }

    /** Picking an entry of the layout list, as its dialog does it. */
    private void pickLayout(String value) {
        ListPreference layout = (ListPreference) fragment.findPreference("layout");
        // As the list dialog does, the value is stored only when the change listener accepts it,
        // so a refused pick leaves the old value.
        if (layout.getOnPreferenceChangeListener().onPreferenceChange(layout, value)) {
            layout.setValue(value);
        }
    }

    private boolean restartedOnLeaving() {
        // The restart, if any, is the next activity started as the screen is destroyed; only an
        // intent naming MainActivity counts.
        settings.pause().stop().destroy();
        Intent started = nextStarted();
        return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void preferencesAreKeptAndReadAtTheNextStart() {
        pickLayout("3");
        for (String key : new String[]{"main_video_viewer", "switch_to_next_video", "portrait_mode_off", "sleep_mode_off"}) {
            tap(key);
        }
        settings.pause().stop().destroy();
        // Each static is set opposite to what the taps stored, so the assertions below pass only
        // if onCreate reads the saved preferences again.
        BaseActivity.layoutMode = 0;
        BaseActivity.mainVideoViewer = true;
        BaseActivity.switchToNextVideo = true;
        BaseActivity.portraitModeOff = false;
        BaseActivity.sleepModeOff = false;

        // Running the application's onCreate again takes the place of the app's next start.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(3, BaseActivity.layoutMode);
        assertFalse(BaseActivity.mainVideoViewer);
        assertFalse(BaseActivity.switchToNextVideo);
        assertTrue(BaseActivity.portraitModeOff);
        assertTrue(BaseActivity.sleepModeOff);
    }

    @Test
    public void layoutSleepAndPortraitRestartTheAppOnLeaving() {
        pickLayout("1");
        assertTrue(restartedOnLeaving());
        for (String key : new String[]{"sleep_mode_off", "portrait_mode_off"}) {
            // A fresh phone clears SettingsActivity.settingsChanged, so each key must cause the
            // restart on its own and not ride on the previous change.
            Screens.newPhone();
            settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
            tap(key);
            assertTrue(key, restartedOnLeaving());
        }
    }

    @Test
    public void viewerAndNextVideoDoNotRestartTheApp() {
        tap("main_video_viewer");
        tap("switch_to_next_video");
        assertFalse(restartedOnLeaving());
        // restartedOnLeaving already took the first started intent, so null here means nothing at
        // all was started, not just no MainActivity.
        assertNull(nextStarted());
    }

    @Test
    public void layoutSummaryShowsTheChosenEntry() {
        ListPreference layout = (ListPreference) fragment.findPreference("layout");
        // The summary shows the entry text, not the stored value: "2" shows as "Grid 3".
        assertEquals("List", layout.getSummary());
        pickLayout("2");
        assertEquals("Grid 3", layout.getSummary());
    }

    @Test
    public void upArrowClosesSettings() {
        // The home id is handled, so it returns true and the screen finishes.
        assertTrue(settings.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.get().isFinishing());
    }
}
