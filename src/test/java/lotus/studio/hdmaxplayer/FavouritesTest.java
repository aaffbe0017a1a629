/*
 * Tests the favourites screen, which is AllVideosActivity with value 3, over three favourite
 * videos: Alpha outside any playlist, and Beta and Gamma in Road. The tests cover the saved order,
 * the playlist popup, playing a favourite, the drag-sort reorder dialog, renaming and deleting
 * playlists, the per-row video menu and playlist creation. Each checks both the screen and the
 * rows in the provider.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.click;
import static lotus.studio.hdmaxplayer.Screens.clickDialog;
import static lotus.studio.hdmaxplayer.Screens.clickPopup;
import static lotus.studio.hdmaxplayer.Screens.follow;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static lotus.studio.hdmaxplayer.Screens.popupTitles;
import static lotus.studio.hdmaxplayer.Screens.text;
import static lotus.studio.hdmaxplayer.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Dragsortlist.DragSortListView;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Track ids returned by Phone.addVideo for the three videos.
     */
    private String alphaId, betaId, gammaId;

    @Before
    public void setUp() throws Exception {
        Screens.newPhone();
        Phone.grantStorage();
        // An empty playlist name keeps Alpha outside any playlist. The Road playlist row is added
        // after its videos.
        alphaId = favourite("Camera/Alpha.mp4", "Alpha", "");
        betaId = favourite("Movies/Beta.mp4", "Beta", "Road");
        gammaId = favourite("Movies/Gamma.mp4", "Gamma", "Road");
        FavoritesPlaylistDao.addPlaylist(context, "Road");
    }

    /** A video on the phone, made a favourite as the video menu does it. */
    private String favourite(String path, String title, String playlist) throws Exception {
        Track track = new Track();
        track.setTrackId(Phone.addVideo(path, title, "Movies", 60000, 640, 360, 100, 1));
        track.setTitle(title);
        track.setFilePath(Phone.absolute(path));
        track.setType("media");
        // The favourite is added under the given playlist name.
        FavoritesPlaylistDao.addFavorite(context, track, playlist);
        return track.getTrackId();
    }

    private static AllVideosActivity favourites() {
        return Screens.start(AllVideosActivity.class, new Intent().putExtra("value", 3));
    }

    /**
     * Favourite rows have their own _id, which setPositions takes instead of the track id. The
     * query must find one row for the track.
     */
    private String rowId(String trackId) {
        Cursor cursor = resolver.query(AppContentProvider.favoriteUri, null, "track_id = ?", new String[]{trackId}, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex("_id"));
    }

    /** Opens the settings popup and picks the playlist of that name. */
    private static void pick(AllVideosActivity screen, String playlist) {
        click(screen, R.id.img_setting);
        clickPopup(popupTitles().indexOf(playlist));
    }

    @Test
    public void listShowsEveryFavouriteInItsSavedOrder() {
        // Positions saved under "---inc---" set the order of the unfiltered favourites list.
        FavoritesPlaylistDao.setPositions(context, new LinkedList<>(Arrays.asList(rowId(gammaId), rowId(alphaId), rowId(betaId))), "---inc---");
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(favourites()));
    }

    @Test
    public void popupListsEveryPlaylistAndPickingOneShowsItsVideosInPlaylistOrder() {
        FavoritesPlaylistDao.setPositions(context, new LinkedList<>(Arrays.asList(rowId(gammaId), rowId(betaId))), "Road");
        AllVideosActivity screen = favourites();
        click(screen, R.id.img_setting);
        // The popup holds the all-videos entry first, then each playlist.
        assertEquals(Arrays.asList(text(R.string.all_videos), "Road"), popupTitles());
        clickPopup(1);
        assertEquals(Arrays.asList("Gamma", "Beta"), titles(screen));
        // Rename and delete appear once a playlist is chosen. assertShowsAllFavourites checks that
        // rename is hidden again once the playlist is gone.
        assertTrue(screen.findViewById(R.id.favoriteRename).isShown());
        assertTrue(screen.findViewById(R.id.favoriteDelete).isShown());
    }

    @Test
    public void tappingAFavouritePlaysItAndRecordsItAsLastWatched() {
        // Row 1 is Beta, both in the started intent and in the last-watched row the tap adds.
        Screens.tapRow(favourites(), 1);
        Intent player = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("EXTRA_POSITION", -1));
        assertEquals(1, Screens.count(AppContentProvider.lastViewUri, "track_id = ?", betaId));
    }

    @Test
    public void reorderDialogSavesTheNewOrderAndTheListShowsIt() {
        AllVideosActivity screen = favourites();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(screen));
        click(screen, R.id.favoriteDrag);
        DragSortListView list = Screens.dialog().findViewById(R.id.grid);
        // Pressing the first row and moving onto the third makes DragSortListView move Alpha from
        // 0 to 1 and then from 1 to 2. Each y is five pixels inside its row, so pointToPosition
        // finds that row.
        View first = list.getChildAt(0), last = list.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, last.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, last.getTop() + 5, 0));
        // The positive button saves the order, and the screen then shows Beta, Gamma, Alpha.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), titles(screen));
    }

    private static void renameTo(AllVideosActivity screen, String name) {
        click(screen, R.id.favoriteRename);
        ((EditText) Screens.dialog().findViewById(R.id.titleEdit)).setText(name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.settle();
    }

    /** After its playlist is renamed or deleted, the screen shows all favourites again. */
    private static void assertShowsAllFavourites(AllVideosActivity screen, String... titles) {
        assertEquals(text(R.string.all_videos), ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(screen.findViewById(R.id.favoriteRename).isShown());
        assertEquals(Arrays.asList(titles), titles(screen));
    }

    @Test
    public void renamePlaylistRenamesItForItsVideosToo() {
        AllVideosActivity screen = favourites();
        pick(screen, "Road");
        renameTo(screen, "Trip");
        // Both Road videos carry the new name.
        assertEquals(2, Screens.count(AppContentProvider.favoriteUri, "playlist_name = ?", "Trip"));
        assertShowsAllFavourites(screen, "Alpha", "Beta", "Gamma");
        click(screen, R.id.img_setting);
        assertEquals(Arrays.asList(text(R.string.all_videos), "Trip"), popupTitles());
        // Index 1 is Trip, and a renamed playlist can be renamed again.
        clickPopup(1);
        renameTo(screen, "Tour");
        assertEquals(2, Screens.count(AppContentProvider.favoriteUri, "playlist_name = ?", "Tour"));
    }

    @Test
    public void renameWithTheSameOrAnEmptyNameGivesItsMessageAndATakenNameChangesNothing() {
        AllVideosActivity screen = favourites();
        pick(screen, "Road");
        // The same name gives the nothing-to-update message, and a blank name of one space gives
        // the empty-field message. Neither changes the playlist.
        String[][] cases = {{"Road", text(R.string.msg_nothing_update)}, {" ", text(R.string.msg_cannot_edit_empty_filed)}};
        for (String[] rename : cases) {
            click(screen, R.id.favoriteRename);
            ((EditText) Screens.dialog().findViewById(R.id.titleEdit)).setText(rename[0]);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(rename[1], Screens.toast());
        }
        assertEquals(1, Screens.count(AppContentProvider.playlistUri, "playlist_name = ?", "Road"));
        FavoritesPlaylistDao.addPlaylist(context, "Gym");
        // Renaming to a name another playlist already has returns false and leaves the videos
        // under Road.
        assertFalse(FavoritesPlaylistDao.renamePlaylist(context, "Road", "Gym"));
        assertEquals(2, Screens.count(AppContentProvider.favoriteUri, "playlist_name = ?", "Road"));
    }

    /**
     * Deletes Road through its dialog, with the checkbox choosing whether its videos go too. It
     * then checks that no playlist remains in the table or the popup.
     */
    private AllVideosActivity deleteRoad(boolean withVideos) {
        AllVideosActivity screen = favourites();
        pick(screen, "Road");
        click(screen, R.id.favoriteDelete);
        ((CheckBox) Screens.dialog().findViewById(R.id.checkboxIsRemoveItems)).setChecked(withVideos);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.settle();
        assertEquals(0, Screens.count(AppContentProvider.playlistUri, null));
        click(screen, R.id.img_setting);
        assertEquals(Arrays.asList(text(R.string.all_videos)), popupTitles());
        return screen;
    }

    @Test
    public void deletePlaylistWithItsVideos() {
        assertShowsAllFavourites(deleteRoad(true), "Alpha");
        // With videos: the Beta and Gamma rows are gone, and Alpha, never in Road, stays.
        assertEquals(0, Screens.count(AppContentProvider.favoriteUri, "track_id IN (?, ?)", betaId, gammaId));
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ?", alphaId));
    }

    @Test
    public void deletePlaylistWithoutItsVideosKeepsThemOutsideAnyPlaylist() {
        assertShowsAllFavourites(deleteRoad(false), "Alpha", "Beta", "Gamma");
        // Without videos: all three rows now have an empty playlist name, Alpha's having been
        // empty from the start.
        assertEquals(3, Screens.count(AppContentProvider.favoriteUri, "playlist_name = ''"));
        FavoritesPlaylistDao.addPlaylist(context, "Road");
        AllVideosActivity screen = favourites();
        pick(screen, "Road");
        // A new playlist called Road does not pick up its former videos.
        assertEquals(0, titles(screen).size());
    }

    /** The video menu of the Beta row while the Road playlist is shown. */
    private static MenuActivity rowMenu() {
        AllVideosActivity screen = favourites();
        pick(screen, "Road");
        ((ListView) screen.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.menuButton).performClick();
        return follow(MenuActivity.class);
    }

    @Test
    public void rowMenuRemovesTheVideoFromThisPlaylist() {
        MenuActivity menu = rowMenu();
        assertTrue(menu.findViewById(R.id.menuRemoveToFavorite).isShown());
        click(menu, R.id.menuRemoveToFavorite);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Only Beta's row goes, and Gamma stays in Road.
        assertEquals(0, Screens.count(AppContentProvider.favoriteUri, "track_id = ?", betaId));
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND playlist_name = ?", gammaId, "Road"));
    }

    @Test
    public void rowMenuMovesTheVideoToAnotherPlaylist() {
        FavoritesPlaylistDao.addPlaylist(context, "Gym");
        click(rowMenu(), R.id.moveFavorite);
        MoveToOtherPlaylistActivity move = follow(MoveToOtherPlaylistActivity.class);
        // Tapping row 1 moves Beta into Gym and closes the move screen, as the asserts below
        // check.
        Screens.tapRow(move, 1);
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND playlist_name = ?", betaId, "Gym"));
        assertTrue(move.isFinishing());
    }

    @Test
    public void createPlaylistRefusesAnEmptyName() {
        CreatePlaylistActivity create = Screens.start(CreatePlaylistActivity.class, new Intent());
        // Create with no name entered shows the empty-field toast and keeps the screen open.
        click(create, R.id.create);
        assertEquals(text(R.string.empty_field), Screens.toast());
        assertFalse(create.isFinishing());
    }
}
