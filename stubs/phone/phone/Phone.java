// The phone's part under Robolectric, for the launcher and the tests: the MediaStore stand-in, the videos on the
// phone (a file, a MediaStore row, the player's and the retriever's media info, one frame each) and the storage grant.
package phone;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /**
     * Lets the main thread's work, its delayed work (the clock moves on a second) and the
     * background threads' work finish.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Puts a video on the phone; a relative path lies under the external storage. The file is
     * made with the given size when missing. Returns the video's MediaStore id.
     */
    public static String addVideo(String path, String title, String folder, int durationMs, int width, int height,
                                  long size, long dateAdded) throws IOException {
        File file = new File(absolute(path));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        }
        String data = file.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, data);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder);
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        return row.getLastPathSegment();
    }

    /**
     * Hands the retriever a small frame of one colour from the middle of the video, where thumbnails
     * are taken. Robolectric scales no frame, so the retriever gives the frame's size as the video's.
     */
    public static void addFrame(String data, int durationMs, int color) {
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(data, durationMs * 1000L / 2, frame);
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
    }

    /**
     * Reads a CSV of videos, one a line: path, title, folder, duration in ms, width, height, size in
     * bytes, date added in seconds. Each video gets a frame.
     */
    public static void addVideos(Path csv) throws IOException {
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW};
        int line = 0;
        for (String row : Files.readAllLines(csv)) {
            if (row.trim().isEmpty()) {
                continue;
            }
            String[] f = row.split(",");
            int duration = Integer.parseInt(f[3].trim());
            addVideo(f[0].trim(), f[1].trim(), f[2].trim(), duration, Integer.parseInt(f[4].trim()),
                    Integer.parseInt(f[5].trim()), Long.parseLong(f[6].trim()), Long.parseLong(f[7].trim()));
            addFrame(absolute(f[0].trim()), duration, colors[line++ % colors.length]);
        }
    }

    public static String absolute(String path) {
        File file = new File(path);
        return file.isAbsolute() ? path : new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
    }
}
