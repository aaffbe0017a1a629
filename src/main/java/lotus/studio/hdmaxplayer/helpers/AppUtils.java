/*
 * Static helpers that scale a bitmap against the screen width, read the app version name, test an
 * int array for zeros and check the installing package.
 */
package lotus.studio.hdmaxplayer.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class AppUtils {

    /**
     * context must be an Activity, since it is cast to one to reach the display. The target width
     * is the screen width less a sixth, scaled by the bitmap's share of coverWidth, and the height
     * keeps the aspect ratio. For a 1080-pixel screen dX is 900, so a 600x400 bitmap with
     * coverWidth 1200 becomes 450x300. All the math is integer, and a zero coverWidth or a zero
     * intrinsic width divides by zero.
     */
    public static Bitmap scaleBitmapToScreen(Bitmap bitmap, Context context, int coverWidth) {
        Activity activity = (Activity) context;
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int refit = size.x;
        int sX, sY, nX, dX, dY;

        dX = refit - refit / 6;

        Drawable realImage = new BitmapDrawable(context.getResources(), bitmap);

        // do calculations
        sX = realImage.getIntrinsicWidth();
        sY = realImage.getIntrinsicHeight();
        nX = (dX * sX / coverWidth);
        dY = (nX * sY / sX);

        // scale Bitmap
        bitmap = Bitmap.createScaledBitmap(bitmap, nX, dY, true);


        return bitmap;
    }

    public static String getAppVersion(Context context){
        PackageInfo pInfo = null;
        try {
            // Flags of 0 request only the basic package info, which includes versionName.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public static boolean allZero(int[] arr) {
        // An empty array counts as not all zero: {} gives false, {0, 0} gives true and {0, 3}
        // gives false.
        if (arr.length < 1) {
            return false;
        }
        for (int i : arr) {
            if (i != 0)
                return false;
        }

        return true;
    }

    public static boolean checkInstaller(Context context) {
        try {
            String pkgName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(pkgName) && pkgName.contains("com.android.vending")) {
                return true;
            }
        } catch (Throwable tr) {
        }

        return true;
    }
}
