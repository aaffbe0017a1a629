/*
 * Static helpers for preferences, for formatting sizes, durations and dates, and for opening
 * videos. playTrack either starts VideoPlayerActivity with a one-item list or falls back to
 * openFile. openFile checks the path and then hands a file-view intent to another app if
 * canHandleIntent finds one. saveTrack records a last-viewed track on a background thread.
 */
package lotus.studio.hdmaxplayer.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lotus.studio.hdmaxplayer.BaseActivity;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.VideoPlayerActivity;
import lotus.studio.maxhdvideoplayer.R;

public class Utils {


    public static int getIntPref(Context context, String key, int def) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the default shared preferences file and returns def when the key is absent.
        return prefs.getInt(key, def);
    }

    private static Intent buildViewFileIntent(Context context, File file) {
        Uri uri = Uri.fromFile(file);

        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        // The MIME type is guessed from the file name's extension and may be null when the
        // extension is unknown.
        viewIntent.setDataAndType(uri, URLConnection.guessContentTypeFromName(uri.toString()));
        return viewIntent;
    }

    public static String formatFileSize(long size) {
        final int unit = 1024;

        if (size < unit) return size + " B";

        // exp is the floor of the base-1024 logarithm and picks the prefix letter: 1536 gives exp
        // 1 and "1.5 KB", and 5000000 gives exp 2 and "4.8 MB". Any size below 1024, negatives
        // included, is printed as plain bytes.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = ("" + "KMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    //formatting with some bold
    public static String getBoldString(Context context, int title) {
        String boldTag = "b";
        // Wraps the string resource in b tags for HTML rendering.
        return "<" + boldTag + ">" + context.getString(title) + "</" + boldTag + ">";
    }

    public static void restartApp(Activity activity) {
        Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    public static void savePrefInt(Activity activity, String prefKey, int prefValue) {
        // Writes to this activity's own preference file, not the default file that getIntPref
        // reads; commit writes synchronously.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putInt(prefKey, prefValue).commit();
    }

    public static void playTrack(Activity activity, Track video, boolean saveVideo) {

        if (BaseActivity.mainVideoViewer) {
            ArrayList<Track> videos = new ArrayList<>();
            video.setPublishedAt("600_300");
            videos.add(video);
            // The player gets a one-item list, starts at index 0 and is told the track came from
            // the last-viewed list.
            activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", videos)
                    .putExtra("EXTRA_POSITION", 0)
                    .putExtra("EXTRA_FROM_LAST_VIEW", true));
        } else openFile(activity, video.getFilePath());
    }

    public static void openFile(Context context, String filePath) {
        // Checks run in order: empty path, missing file, unreadable file, then no app able to view
        // it. Each failure shows its own short toast instead of launching anything.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(filePath);

            if (!file.exists()) {
                Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            } else if (!file.canRead()) {
                Toast.makeText(context, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            } else {
                Intent viewFileIntent = buildViewFileIntent(context, file);
                if (canHandleIntent(context, viewFileIntent)) {
                    context.startActivity(viewFileIntent);
                } else {
                    Toast.makeText(context, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void saveTrack(final Context context, final Track track) {
        if (track != null) {
            // The database write runs off the calling thread; a null track does nothing, and any
            // exception is only printed.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        FavoritesPlaylistDao.addLastView(context, track);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> all = context.getPackageManager().queryIntentActivities(intent, 0);
        return all.size() > 0;
    }

    public static String formatDuration(long duration) {

        int hour, minute, second;

        StringBuilder sDuration = new StringBuilder();
        // duration is in seconds: 3725 gives 1 h, 2 min and 5 s, printed "1:02:05", while 65 gives
        // "01:05" with no hour field. Minutes and seconds are zero-padded to two digits; hours are
        // not.
        hour = (int) duration / 3600;
        minute = (int) (duration - hour * 3600) / 60;
        second = (int) (duration - hour * 3600 - minute * 60);

        if (hour > 0)
            sDuration.append(String.valueOf(hour)).append(":");
        sDuration.append(minute < 10 ? "0" + minute : "" + minute).append(":");
        sDuration.append(second < 10 ? "0" + second : "" + second);

        return sDuration.toString();
    }


    public static String formatDate(long timeStampSeconds){
        // Seconds become milliseconds for Date, and formatting in UTC gives the same day whatever
        // the device's time zone.
        Date date = new Date(timeStampSeconds * 1000);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
