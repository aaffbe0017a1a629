/*
 * Holds the runtime permissions for reading and writing external storage as one array, so both can
 * be requested together.
 */
package lotus.studio.hdmaxplayer.helpers;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Permissions {

    public static String[] permissions = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE};
}
