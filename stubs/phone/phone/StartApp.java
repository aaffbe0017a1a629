// The phone's part, no test of the app: starts the app from its manifest under Robolectric, on the videos of a CSV,
// taps the views named in -Dtaps one after another, runs the services the app starts, and writes a PNG of the screen
// on top. The README gives the command and its options.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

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
            if (!tap.trim().isEmpty()) {
                System.out.println("tap " + tap.trim());
                tap(tap.trim());
                settle();
            }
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
     * popup item of id N; "back" presses back; "touch" touches the middle of the screen.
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
        String[] parts = tap.split(":");
        int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (parts[0].equals("popup")) {
            clickItem(popup, popup.getMenu().findItem(index));
            return;
        }
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(parts[0], "id", "android");
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        find(root, id, found);
        if (found.isEmpty() && (popup == null || popup.getMenu().findItem(id) == null)) {
            throw new IllegalArgumentException("nothing to tap for '" + tap + "' on " + activity.getClass().getSimpleName());
        }
        if (found.isEmpty()) {
            clickItem(popup, popup.getMenu().findItem(id));
        } else if (found.get(0) instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found.get(0);
            list.performItemClick(list.getChildAt(index - list.getFirstVisiblePosition()), index,
                    list.getAdapter().getItemId(index));
        } else {
            found.get(index).performClick();
        }
    }

    private static void clickItem(PopupMenu popup, MenuItem item) {
        popup.dismiss();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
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
