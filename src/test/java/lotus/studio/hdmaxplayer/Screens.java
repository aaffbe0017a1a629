package lotus.studio.hdmaxplayer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

/** Test helpers: screens started and followed as the phone does, and what they show. */
class Screens {

    /** A fresh phone with the app in a new process: its libraries' singletons start anew too. */
    static void newPhone() {
        Phone.install();
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(SettingsActivity.class, "settingsChanged", false);
    }

    /**
     * Alpha (Camera, 30 s, 100 B, added 2nd), Beta (Movies, 60 s, 300 B, added 3rd) and Gamma
     * (Movies, 90 s, 200 B, added 1st), with storage granted. Returns their MediaStore ids.
     */
    static String[] threeVideos() throws java.io.IOException {
        Phone.grantStorage();
        return new String[]{
                Phone.addVideo("Camera/Alpha.mp4", "Alpha", "Camera", 30000, 640, 360, 100, 2),
                Phone.addVideo("Movies/Beta.mp4", "Beta", "Movies", 60000, 640, 360, 300, 3),
                Phone.addVideo("Movies/Gamma.mp4", "Gamma", "Movies", 90000, 640, 360, 200, 1)};
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return open(type, intent).get();
    }

    /** Starts the screen and keeps its controller, for a test that stops or rebuilds it. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        Phone.settle();
        return screen;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Phone.settle();
    }

    static void clickPopup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Phone.settle();
    }

    static ArrayList<String> popupTitles() {
        ArrayList<String> titles = new ArrayList<>();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Another app on the phone takes intents of this one's action and type. */
    static void registerHandler(Intent intent) {
        ComponentName handler = new ComponentName("com.example.handler", "Handler");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(handler);
        packages.addIntentFilterForActivity(handler, IntentFilter.create(intent.getAction(), intent.getType()));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        Phone.settle();
    }

    /** How many rows the provider holds for the selection. */
    static int count(android.net.Uri uri, String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null).getCount();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Texts of the shown TextViews under root, in layout order. */
    static ArrayList<String> texts(View root) {
        ArrayList<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The titles of the rows that the screen's list shows, in order. */
    static ArrayList<String> titles(Activity activity) {
        AbsListView list = activity.findViewById(R.id.grid);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static void tapRow(Activity activity, int position) {
        AbsListView list = activity.findViewById(R.id.grid);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Phone.settle();
    }

    /** What the phone does once a SurfaceView is on screen. */
    static void createSurface(Activity activity, int surfaceId) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
                (android.view.SurfaceView) activity.findViewById(surfaceId)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Phone.settle();
    }
}
