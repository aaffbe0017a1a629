/*
 * Loads video cover images, saved as PNG files in the app's private "covers" directory, into
 * ImageViews through Picasso. coverFileName derives each file name from a hash of the video path,
 * and loadCover goes from path to file name to file. The concurrent map returned by getCache holds
 * file names that loadCoverIfExists skips.
 */
package lotus.studio.hdmaxplayer.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import lotus.studio.maxhdvideoplayer.R;

public class CoverImageLoader {

    /**
     * Static and shared by all instances; each constructor call sets the same fields again.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private Context context;
    private File coverDir;
    private Bitmap placeholder;
    private ConcurrentHashMap<String, Object> cache;

    public CoverImageLoader(Context context) {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inDither = false;

        cache = new ConcurrentHashMap<String, Object>();

        this.context = context;

        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop_shadow_image, decodeOptions);
        coverDir = context.getDir("covers", Context.MODE_PRIVATE);
    }

    public static String coverFileName(String path) {
        // Distinct paths with equal hash codes map to the same file name.
        return "video_" + String.valueOf(path.hashCode()) + ".png";
    }

    public ConcurrentHashMap<String, Object> getCache() {
        return cache;
    }

    public void loadCover(String path, ImageView view) {
        loadCoverIfExists(coverFileName(path), view);
    }

    public File getCoverFile(String fileName) {
        return new File(coverDir, fileName);
    }

    public void loadCoverIfExists(String fileName, ImageView imageView) {
        // A name already in the cache starts no load, and a missing or unreadable file leaves the
        // ImageView unchanged.
        if (!cache.containsKey(fileName)) {
            File file = getCoverFile(fileName);
            if (file.exists() && file.canRead()) {

                Picasso.with(context).load("file:///" + file.getAbsolutePath())
                .into(imageView);
            }
        }
    }

}
