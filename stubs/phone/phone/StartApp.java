// The phone's part, no test of the app: starts the app from its manifest under Robolectric, on the videos of a CSV,
// taps the views named in -Dtaps one after another, runs the services the app starts, and writes a PNG of the screen
// on top. The README gives the command and its options.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Application app;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Phone.install();
        Phone.addVideos(Paths.get(System.getProperty("csv", "stubs/videos.csv")));
        if (Boolean.getBoolean("grant")) {
            Phone.grantStorage();
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty() && top() != null) {
                System.out.println("tap " + tap.trim());
                tap(tap.trim());
                settle();
            }
        }
        if (top() == null) {
            System.out.println("the app closed");
            lastMessage();
            return;
        }
        String png = System.getProperty("png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        report(png);
    }

    /** Starts an activity of the app as the phone would; other apps' intents are only printed. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("handed to another app: " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < screens.size(); i++) {
                if (screens.get(i).get().getClass() == type) {
                    while (screens.size() > i) {
                        screens.remove(screens.size() - 1).pause().stop().destroy();
                    }
                }
            }
        }
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.pause();
        }
        screens.add(Robolectric.buildActivity(type, intent).setup());
        createSurfaces(top().get().getWindow().getDecorView());
        if (below != null) {
            below.stop();
        }
    }

    /** The phone gives each SurfaceView its surface once the screen is up. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                // Only surfaceCreated is called here, unlike a phone, which follows it with
                // surfaceChanged giving the surface's format, width and height, so a callback that
                // waits for that size gets nothing.
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Lets loaders and background threads finish, starts what the app started and closes what it
     * finished, a second at a time, until a second passes with nothing of that.
     */
    private void settle() throws Exception {
        for (boolean busy = true; busy; ) {
            Phone.settle();
            busy = false;
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; busy = true) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(s.getComponent().getClassName());
                Robolectric.buildIntentService(type, s).create().handleIntent().destroy();
            }
            for (Intent a; (a = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                open(a);
            }
            for (; top() != null && top().get().isFinishing(); busy = true) {
                ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
                // The finished screen is stopped and destroyed before the one below gets its
                // result and resumes, unlike a phone, where the one below restarts and resumes
                // right after the pause and the stop and destroy come afterwards.
                done.pause().stop().destroy();
                if (top() != null && !top().get().isFinishing()) {
                    shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                    top().restart().resume();
                }
            }
        }
    }

    /**
     * "name" taps the view of that id on the open dialog, else the popup menu's item, else the
     * screen on top; "name:N" taps item N of a list, or the Nth view of that id; "popup:N" the
     * popup item of id N; "back" presses back; "touch" touches the middle of the screen; "type=TEXT"
     * types into the text field; "allow" and "deny" answer the last permission request;
     * "drag:name:A:B" drags row A of a list to row B; "seek:name:V" moves a seek bar to V.
     */
    private void tap(String tap) {
        Activity activity = top().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && !shadowOf(popup).isShowing()) {
            popup = null;
        }
        if (tap.equals("back")) {
            // The dialog is cancelled even if it was made not cancelable, unlike a phone, whose
            // back key leaves such a dialog open; a showing popup menu is not closed by back here
            // either, though a phone would close it before the activity sees back.
            if (dialog != null) {
                dialog.cancel();
            } else {
                activity.onBackPressed();
            }
            return;
        }
        if (tap.equals("touch")) {
            View screen = activity.getWindow().getDecorView();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
            }
            return;
        }
        if (tap.equals("allow") || tap.equals("deny")) {
            // After a refusal the phone says that a reason should be shown on the next request.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            int[] answers = new int[asked.requestedPermissions.length];
            for (int i = 0; i < answers.length; i++) {
                if (tap.equals("allow")) {
                    shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
                } else {
                    answers[i] = PackageManager.PERMISSION_DENIED;
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[i], true);
                }
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
            return;
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        if (tap.startsWith("type=")) {
            find(root, view -> view instanceof EditText, found);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no text field for '" + tap + "' on " + activity.getClass().getSimpleName());
            }
            ((EditText) found.get(0)).setText(tap.substring("type=".length()));
            return;
        }
        String[] parts = tap.split(":");
        String gesture = parts[0].equals("drag") || parts[0].equals("seek") ? parts[0] : null;
        if (gesture != null) {
            parts = Arrays.copyOfRange(parts, 1, parts.length);
        }
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (parts[0].equals("popup")) {
            clickItem(popup, popup.getMenu().findItem(index));
            return;
        }
        // The app's id of that name, or the platform's (the app has its own select_dialog_listview).
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        int platformId = app.getResources().getIdentifier(parts[0], "id", "android");
        // A list without items, such as the settings screen's own list, is passed over.
        find(root, view -> (view.getId() == id || view.getId() == platformId) && !(view instanceof AdapterView && ((AdapterView<?>) view).getCount() == 0), found);
        if (found.isEmpty() && (gesture != null || popup == null || popup.getMenu().findItem(id) == null)) {
            throw new IllegalArgumentException("nothing to tap for '" + tap + "' on " + activity.getClass().getSimpleName());
        }
        if ("drag".equals(gesture)) {
            AdapterView<?> list = (AdapterView<?>) found.get(0);
            View from = list.getChildAt(index - list.getFirstVisiblePosition());
            View to = list.getChildAt(Integer.parseInt(parts[2]) - list.getFirstVisiblePosition());
            float x = list.getWidth() / 2f;
            finger(list, x, (from.getTop() + from.getBottom()) / 2f, x, (to.getTop() + to.getBottom()) / 2f);
        } else if ("seek".equals(gesture)) {
            // The finger goes down on the thumb and moves it to the value.
            SeekBar bar = (SeekBar) found.get(0);
            float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), y = bar.getHeight() / 2f;
            finger(bar, bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax(), y,
                    bar.getPaddingLeft() + width * index / bar.getMax(), y);
        } else if (found.isEmpty()) {
            clickItem(popup, popup.getMenu().findItem(id));
        } else if (found.get(0) instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found.get(0);
            list.performItemClick(list.getChildAt(index - list.getFirstVisiblePosition()), index,
                    list.getAdapter().getItemId(index));
        } else {
            found.get(index).performClick();
        }
    }

    /** A finger goes down on the view at (x0, y0), moves to (x1, y1) and lifts there. */
    private static void finger(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, action, x1, y1, 0));
        }
    }

    private static void clickItem(PopupMenu popup, MenuItem item) {
        popup.dismiss();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void find(View view, Predicate<View> wanted, List<View> found) {
        if (wanted.test(view) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), wanted, found);
            }
        }
    }

    /** The screens from the bottom up, each placed as its window asks, then the open dialog. */
    private Bitmap screenshot() {
        View first = screens.get(0).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> layers = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            layers.add(screen.get().getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            layers.add(dialog.getWindow().getDecorView());
        }
        // Only the activity windows and the latest showing dialog go into the picture, unlike a
        // phone's screen, which also shows an open popup menu, a toast and the status bar.
        for (View layer : layers) {
            canvas.save();
            int gravity = ((WindowManager.LayoutParams) layer.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float top = gravity == Gravity.BOTTOM ? bitmap.getHeight() - layer.getHeight() : (bitmap.getHeight() - layer.getHeight()) / 2f;
            canvas.translate((bitmap.getWidth() - layer.getWidth()) / 2f, top);
            layer.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private void report(String png) {
        Activity activity = top().get();
        System.out.println("screen: " + activity.getClass().getName() + " (" + png + ")");
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            texts.add("| popup:");
            for (int i = 0; i < popup.getMenu().size(); i++) {
                texts.add(popup.getMenu().getItem(i).getTitle().toString());
            }
        }
        System.out.println("texts: " + String.join(" | ", texts));
        lastMessage();
    }

    private static void lastMessage() {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("last message: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
