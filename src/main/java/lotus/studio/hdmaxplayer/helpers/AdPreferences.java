/*
 * Lazily created single holder of the default shared preferences that stores whether ads are
 * shown.
 */
package lotus.studio.hdmaxplayer.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPreferences {

    private static AdPreferences instance;
    private SharedPreferences prefs;

    private String adRevenueKey = "is_revenew_ad";

    private AdPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AdPreferences getInstance(Context ctx) {
        // Built from the first context passed in; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new AdPreferences(ctx);
        }
        return instance;
    }

    public void setAdRevenue(boolean state) {
        prefs.edit().putBoolean(adRevenueKey, state).commit();
    }

    public boolean isAdRevenue() {
        // Defaults to true when the flag has never been stored.
        return prefs.getBoolean(adRevenueKey, true);
    }
}
