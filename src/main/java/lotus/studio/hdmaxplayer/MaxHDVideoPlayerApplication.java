/*
 * Application object that keeps a static reference to itself, a CoverImageLoader and an in-memory
 * map from track id to track type. At startup it loads saved player settings into static
 * BaseActivity fields. The volume is read from and written to default shared preferences on each
 * call.
 */
package lotus.studio.hdmaxplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import java.util.concurrent.ConcurrentHashMap;

import lotus.studio.hdmaxplayer.Models.PrefKeys;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.hdmaxplayer.helpers.Utils;

public class MaxHDVideoPlayerApplication extends Application {

    /**
     * Set in loadSettings during onCreate, so getInstance returns null before then.
     */
    private static MaxHDVideoPlayerApplication instance;
    private CoverImageLoader coverImageLoader;
    /**
     * Keys are track ids and values are track types. ConcurrentHashMap rejects a null key or value
     * with NullPointerException.
     */
    private ConcurrentHashMap<String, String> trackMap = new ConcurrentHashMap<>();

    public static MaxHDVideoPlayerApplication getInstance() {
        return instance;
    }

    private void loadSettings() {

        instance = this;

        coverImageLoader = new CoverImageLoader(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        BaseActivity.mainVideoViewer = prefs.getBoolean("main_video_viewer", true);
        BaseActivity.switchToNextVideo = prefs.getBoolean("switch_to_next_video", true);
        BaseActivity.portraitModeOff = prefs.getBoolean("portrait_mode_off", false);
        BaseActivity.sleepModeOff = prefs.getBoolean("sleep_mode_off", false);
        // savedPosition comes through Utils.getIntPref under PrefKeys.searchOrdersKey, not from
        // prefs directly.
        BaseActivity.savedPosition = Utils.getIntPref(this, PrefKeys.searchOrdersKey, 0);
        // The layout preference is stored as a string. A value that is not an integer makes
        // Integer.valueOf throw NumberFormatException during startup.
        BaseActivity.layoutMode = Integer.valueOf(prefs.getString("layout", "0"));
    }

    public CoverImageLoader getCoverImageLoader() {
        return coverImageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadSettings();
    }

    public void addTrack(Track data) {
        // putIfAbsent keeps the first type stored for an id, so adding the same id again does not
        // update it.
        trackMap.putIfAbsent(data.getTrackId(), data.getType());
    }

    public void removeTrack(Track data) {
        trackMap.remove(data.getTrackId());
    }

    public void clearTracks() {
        trackMap.clear();
    }

    public boolean containsTrack(Track data) {
        return trackMap.containsKey(data.getTrackId());
    }

    public void setVolume(int volume) {
        // commit writes synchronously and returns only after the write has finished.
        getPreferences(this).edit().putInt("player_volum_video", volume).commit();
    }

    public int getVolume() {
        // Returns 100 until setVolume has stored a value.
        return getPreferences(this).getInt("player_volum_video", 100);
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void removeEntry(String trackId) {
        trackMap.remove("" + trackId);
    }

    public void putEntry(String trackId, String type) {
        trackMap.putIfAbsent(trackId, type);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // before any other app code runs.
        MultiDex.install(this);
    }
}
