/*
 * Tests AllVideosActivity over three videos: Alpha in Camera, and Beta and Gamma in Movies. The
 * value extra picks all videos, folders or last watched. The tests drive the sort and folder
 * popups, row taps and the layout setting. They check the titles shown, the intents started, the
 * toasts, and that replaced cursors are closed.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.click;
import static lotus.studio.hdmaxplayer.Screens.clickPopup;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static lotus.studio.hdmaxplayer.Screens.tapRow;
import static lotus.studio.hdmaxplayer.Screens.text;
import static lotus.studio.hdmaxplayer.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Before
    public void setUp() throws Exception {
        Screens.newPhone();
        Screens.threeVideos();
    }

    /**
     * Value 0 lists all videos, 1 filters by folder and 2 shows last watched, as the tests below
     * use them.
     */
    private static AllVideosActivity browse(int value) {
        return Screens.start(AllVideosActivity.class, new Intent().putExtra("value", value));
    }

    @Test
    public void allVideosListsEveryVideoSortedByName() {
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(browse(0)));
    }

    @Test
    public void sortPopupReordersTheListByEachOfItsEightOrders() {
        AllVideosActivity list = browse(0);
        // Each entry is a popup item id followed by the expected titles. Together they imply that
        // Beta was added newest, Gamma is the longest and Beta the largest.
        Object[][] orders = {
                {R.id.name_dece, "Gamma", "Beta", "Alpha"}, {R.id.name_asce, "Alpha", "Beta", "Gamma"},
                {R.id.date_added_new, "Beta", "Alpha", "Gamma"}, {R.id.date_added_old, "Gamma", "Alpha", "Beta"},
                {R.id.duration_short, "Alpha", "Beta", "Gamma"}, {R.id.duration_long, "Gamma", "Beta", "Alpha"},
                {R.id.size_small, "Alpha", "Gamma", "Beta"}, {R.id.size_large, "Beta", "Gamma", "Alpha"}};
        for (Object[] order : orders) {
            // The popup is opened again for every order.
            click(list, R.id.btn_settings);
            clickPopup((Integer) order[0]);
            assertEquals(Arrays.asList(order[1], order[2], order[3]), titles(list));
        }
    }

    @Test
    public void folderPopupListsAllAndEachFolderOnceAndPickingOneShowsItsVideos() {
        AllVideosActivity list = browse(1);
        assertEquals(3, titles(list).size());
        click(list, R.id.btn_settings);
        List<String> folders = Screens.popupTitles();
        // Three entries: All first, then each of the two folders once.
        assertEquals(3, folders.size());
        assertEquals(text(R.string.all), folders.get(0));
        assertTrue(folders.containsAll(Arrays.asList("Movies", "Camera")));
        Cursor allRows = shownRows(list);
        clickPopup(folders.indexOf("Movies"));
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(list));
        // Picking a folder closes the cursor behind the previous list.
        assertTrue("the grid before lets its rows go", allRows.isClosed());
        assertEquals("Movies", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
    }

    private static Cursor shownRows(AllVideosActivity list) {
        return ((CursorAdapter) ((AbsListView) list.findViewById(R.id.grid)).getAdapter()).getCursor();
    }

    @Test
    public void lastWatchedShowsTheVideosOpenedFromTheListsOnly() {
        // Opening Beta from the list is what puts it in last watched.
        tapRow(browse(0), 1);
        ActivityController<AllVideosActivity> screen = Screens.open(AllVideosActivity.class, new Intent().putExtra("value", 2));
        assertEquals(Arrays.asList("Beta"), titles(screen.get()));
        Cursor rows = shownRows(screen.get());
        // The recreated screen must load the same rows and close the old cursor.
        screen.recreate();
        Phone.settle();
        assertEquals(Arrays.asList("Beta"), titles(screen.get()));
        assertTrue("the list before lets its rows go", rows.isClosed());
    }

    @Test
    public void tappingAVideoPlaysItWithTheWholeList() {
        tapRow(browse(0), 2);
        Intent player = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        ArrayList<Track> videos = player.getParcelableArrayListExtra("EXTRA_VIDEOS");
        assertEquals(3, videos.size());
        // EXTRA_POSITION indexes the tapped row within the full EXTRA_VIDEOS list, so row 2 is
        // Gamma.
        assertEquals("Gamma", videos.get(player.getIntExtra("EXTRA_POSITION", -1)).getTitle());
    }

    @Test
    public void withTheViewerOffTappingHandsTheFileToAnotherApp() {
        BaseActivity.mainVideoViewer = false;
        File alpha = new File(Phone.absolute("Camera/Alpha.mp4"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(alpha), "video/mp4");
        // An app is registered for the ACTION_VIEW intent, so the tap has somewhere to go.
        Screens.registerHandler(view);
        tapRow(browse(0), 0);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(alpha), started.getData());
    }

    @Test
    public void withTheViewerOffAMissingFileOrNoAppGivesItsMessage() {
        BaseActivity.mainVideoViewer = false;
        AllVideosActivity list = browse(0);
        // With no registered app, row 0 gives the no-app message. Once Beta's file is deleted, row
        // 1 gives file-not-found instead.
        tapRow(list, 0);
        assertEquals(text(R.string.msg_no_app_to_launch_file), Screens.toast());
        new File(Phone.absolute("Movies/Beta.mp4")).delete();
        tapRow(list, 1);
        assertEquals(text(R.string.msg_file_not_found), Screens.toast());
    }

    @Test
    public void layoutSettingShowsAListOrAGridOfTwoThreeOrFourColumns() {
        BaseActivity.layoutMode = 0;
        // Mode 0 gives a plain list.
        assertTrue(browse(0).findViewById(R.id.grid) instanceof ListView);
        for (int mode = 1; mode <= 3; mode++) {
            BaseActivity.layoutMode = mode;
            GridView grid = browse(0).findViewById(R.id.grid);
            // Modes 1 to 3 give grids of mode + 1 columns, so mode 3 has 4. Each grid still holds
            // all three videos.
            assertEquals(mode + 1, grid.getNumColumns());
            assertEquals(3, titles((AllVideosActivity) grid.getContext()).size());
        }
    }
}
