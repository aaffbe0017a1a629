/*
 * Robolectric tests that drive the home screen through taps, back presses and permission results,
 * then check what it starts or shows. Each test begins on a fresh simulated phone from setUp and
 * opens MainActivity through home(). Started intents are read back with nextStarted, which yields
 * the next recorded start and returns null once none are left. Permission flows are completed by
 * hand: the test reads the request the shadow activity recorded and feeds a result to
 * onRequestPermissionsResult. Dialogs, popups and snackbars are reached through the Screens
 * helpers and ShadowDialog.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.click;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static lotus.studio.hdmaxplayer.Screens.text;
import static lotus.studio.hdmaxplayer.Screens.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import lotus.studio.hdmaxplayer.helpers.Permissions;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A permission request shows up among the recorded starts with this action, so a started
     * intent carrying it means the screen asked for permissions instead of opening a screen.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the phone state newPhone sets up rather
        // than from whatever an earlier test left behind.
        Screens.newPhone();
    }

    private static MainActivity home() {
        return Screens.start(MainActivity.class, new Intent());
    }

    @Test
    public void launcherFromTheManifestShowsSixButtons() throws Exception {
        // Resolves the launcher activity through the package manager instead of naming
        // MainActivity, so the test also checks that the manifest declares a launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Screens.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        int[] buttons = {R.id.btn_all_video, R.id.btn_folder, R.id.btn_favourite, R.id.btn_last_watched,
                R.id.btn_rate, R.id.btn_setting};
        for (int id : buttons) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void browsingButtonsOpenTheirScreensWhenStorageIsGranted() {
        Phone.grantStorage();
        MainActivity home = home();
        // Each pair is a button and the "value" extra it must send. All four buttons open
        // AllVideosActivity and differ only in that number; for example, the folder button sends
        // 1.
        int[][] buttons = {{R.id.btn_all_video, 0}, {R.id.btn_folder, 1}, {R.id.btn_last_watched, 2}, {R.id.btn_favourite, 3}};
        for (int[] button : buttons) {
            click(home, button[0]);
            Intent started = nextStarted();
            assertEquals(AllVideosActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(button[1], started.getIntExtra("value", -1));
        }
    }

    @Test
    public void browsingAsksForStorageAndOpensWhenBothAreGranted() {
        MainActivity home = home();
        click(home, R.id.btn_all_video);
        assertEquals(REQUEST_PERMISSIONS, nextStarted().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(Permissions.permissions, request.requestedPermissions);
        // Both entries are 0, which is PERMISSION_GRANTED, so the result counts as fully granted
        // and the pending browse goes on into AllVideosActivity.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(AllVideosActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedStorageShowsPermissionsNotGranted() {
        MainActivity home = home();
        click(home, R.id.btn_folder);
        assertEquals(REQUEST_PERMISSIONS, nextStarted().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The second entry is -1, which is PERMISSION_DENIED. One refusal is enough to start
        // nothing, and the refusal text appears once the phone settles.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        Phone.settle();
        assertNull(nextStarted());
        assertTrue(texts(home.getWindow().getDecorView()).contains(text(R.string.permissions_not_granted)));
    }

    @Test
    public void rationaleSnackbarOkAsksForStorage() {
        // When the system reports that a rationale should be shown, the click takes another path:
        // the rationale snackbar appears first, and no request is recorded until its action is
        // tapped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity home = home();
        click(home, R.id.btn_folder);
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertTrue(texts(home.getWindow().getDecorView()).contains(text(R.string.permission_contacts_rationale)));
        click(home, android.support.design.R.id.snackbar_action);
        assertArrayEquals(Permissions.permissions, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void ratePromptOnTheSecondLaunchOpensTheStorePage() {
        // The first launch is closed without any prompt; the rate dialog is expected only on the
        // second launch.
        home().finish();
        assertNull(Screens.dialog());
        home();
        assertTrue(Screens.dialog().isShowing());
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        boolean storeOpened = false;
        // Drains every start the positive button caused and passes if any one of them targets the
        // store page, so other starts in between do not fail the test.
        for (Intent started; (started = nextStarted()) != null; ) {
            storeOpened |= ("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName())
                    .equals(String.valueOf(started.getData()));
        }
        assertTrue(storeOpened);
    }

    @Test
    public void rateButtonOpensTheStorePage() {
        click(home(), R.id.btn_rate);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=lotus.studio.maxhdvideoplayer", started.getDataString());
    }

    @Test
    public void privacyPolicyLinkOpensItsPage() {
        click(home(), R.id.txt_pricy_policy);
        assertEquals("http://privacy-policy.example", nextStarted().getDataString());
    }

    @Test
    public void popupSharesTheStoreLink() {
        click(home(), R.id.btn_setting);
        Screens.clickPopup(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT, and the text of that inner
        // intent must end with the store details path.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=lotus.studio.maxhdvideoplayer"));
    }

    @Test
    public void aboutShowsTheManifestVersionAndOkCloses() {
        click(home(), R.id.btn_setting);
        Screens.clickPopup(R.id.about_us);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog text must contain the version string that the manifest declares.
        assertTrue(texts(about.getWindow().getDecorView()).contains("V 1.0"));
        about.findViewById(R.id.txt_dialog_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void popupOpensSettings() {
        click(home(), R.id.btn_setting);
        Screens.clickPopup(R.id.setting);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOpensTheExitDialogWhereNoStaysAndYesCloses() {
        MainActivity home = home();
        // Back does not close the screen directly but opens an exit dialog. A later back opens a
        // fresh dialog, which is why getLatestDialog is read again below.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.txt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void deliveredAdsFillTheBannerAndTheExitDialogAndStopWithTheScreen() {
        ActivityController<MainActivity> screen = Screens.open(MainActivity.class, new Intent());
        MainActivity home = screen.get();
        // Feeds one ad straight to deliverAds. Its strings are what the later checks look for: the
        // name in the banner, the package in the install link and the description in the exit
        // grid.
        ArrayList<com.a.a.b> ads = new ArrayList<>();
        ads.add(new com.a.a.b("7", "Chess", "com.example.chess", "Play chess", "icon.png", "banner.png"));
        home.adManager.deliverAds(ads);
        // Settles the phone four times before the banner check, so that follow-up work queued by
        // earlier passes also gets its turn.
        for (int i = 0; i < 4; i++) {
            Phone.settle();
        }
        View banner = home.findViewById(R.id.rl_ads);
        assertTrue(banner.isShown());
        assertTrue(texts(banner).contains("Chess"));
        click(home, R.id.img_install);
        assertEquals("market://details?id=com.example.chess", nextStarted().getDataString());

        // The same single ad must show again in the exit dialog's grid as one item carrying its
        // description.
        home.onBackPressed();
        Phone.settle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.findViewById(R.id.ll_ad_list).isShown());
        GridView grid = (GridView) exit.findViewById(R.id.lv_app);
        assertEquals(1, grid.getCount());
        assertTrue(texts(grid.getChildAt(0)).contains("Play chess"));

        exit.findViewById(R.id.txt_ok).performClick();
        // After the full teardown the handler must hold no pending adRotator posts, so ad rotation
        // does not outlive the screen.
        screen.pause().stop().destroy();
        assertFalse(home.handler.hasCallbacks(home.adRotator));
    }
}
