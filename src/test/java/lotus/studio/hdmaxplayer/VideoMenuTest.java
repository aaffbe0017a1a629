/*
 * Robolectric tests of the per-video menu, each opened from the Beta row of the all-videos list on
 * a phone holding three videos. The tests drive each menu action: play, add to a playlist
 * (existing or new), open folder, file info, share, rename and delete. They follow each started
 * activity by hand and check the effects in MediaStore, the favourites provider, the file on disk
 * and the menu's finishing state.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.click;
import static lotus.studio.hdmaxplayer.Screens.clickDialog;
import static lotus.studio.hdmaxplayer.Screens.follow;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static lotus.studio.hdmaxplayer.Screens.text;
import static lotus.studio.hdmaxplayer.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {

    /**
     * threeVideos returns ids in Alpha, Beta, Gamma order, so index 1 is Beta's MediaStore id.
     */
    private String betaId;

    @Before
    public void setUp() throws Exception {
        Screens.newPhone();
        betaId = Screens.threeVideos()[1];
    }

    /** The menu of the Beta row of all videos. */
    private static MenuActivity menu() {
        // The extra value 0 opens the list of all videos.
        AllVideosActivity list = Screens.start(AllVideosActivity.class, new Intent().putExtra("value", 0));
        ((ListView) list.findViewById(R.id.grid)).getChildAt(1).findViewById(R.id.menuButton).performClick();
        // follow checks that the menu button started MenuActivity and starts it with that intent,
        // which carries the track as EXTRA_TRACK.
        return follow(MenuActivity.class);
    }

    @Test
    public void playOpensThePlayerOnTheVideo() {
        click(menu(), R.id.menuOpenVideo);
        Intent player = nextStarted();
        ArrayList<Track> videos = player.getParcelableArrayListExtra("EXTRA_VIDEOS");
        // The player gets the list of videos, with the chosen one first.
        assertEquals("Beta", videos.get(0).getTitle());
    }

    @Test
    public void addToFavouritesPutsTheVideoInTheChosenPlaylist() {
        // The playlist must exist before the pick screen opens, so that its list shows "Road".
        FavoritesPlaylistDao.addPlaylist(RuntimeEnvironment.getApplication(), "Road");
        click(menu(), R.id.menuAddToFavorite);
        MoveToPlaylistActivity pick = follow(MoveToPlaylistActivity.class);
        assertEquals(Arrays.asList("Road"), titles(pick));
        Screens.tapRow(pick, 0);
        // Tapping the row stores one favourite keyed by Beta's id and the playlist name, then
        // closes the pick screen.
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND playlist_name = ?", betaId, "Road"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void addToFavouritesCanMakeANewPlaylist() {
        click(menu(), R.id.menuAddToFavorite);
        MoveToPlaylistActivity pick = follow(MoveToPlaylistActivity.class);
        click(pick, R.id.newButton);
        Intent request = nextStarted();
        // Robolectric does not run started activities. The create screen is started here with the
        // very intent the pick screen asked for, so its result can be handed back against that
        // request.
        CreatePlaylistActivity create = Screens.start(CreatePlaylistActivity.class, request);
        ((EditText) create.findViewById(R.id.playlist)).setText("Gym");
        click(create, R.id.create);
        // This delivers the create screen's result to the pick screen as the system would on
        // return; settling then lets the list reload with "Gym".
        shadowOf(pick).receiveResult(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Phone.settle();
        assertEquals(Arrays.asList("Gym"), titles(pick));
        Screens.tapRow(pick, 0);
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND playlist_name = ?", betaId, "Gym"));
    }

    @Test
    public void openFolderShowsItsVideosAndTheBackImageCloses() {
        MenuActivity menu = menu();
        // The folder row shows the video's folder name, which is "Movies" for Beta.
        assertEquals("Movies", ((TextView) menu.findViewById(R.id.menuCategory)).getText().toString());
        click(menu, R.id.menuCategory);
        FoldersVideoActivity folder = follow(FoldersVideoActivity.class);
        assertEquals("Movies", ((TextView) folder.findViewById(R.id.title)).getText().toString());
        // Beta and Gamma lie in Movies, and Alpha lies in Camera, so only the first two appear.
        assertEquals(Arrays.asList("Beta", "Gamma"), titles(folder));
        click(folder, R.id.titleImage);
        assertTrue(folder.isFinishing());
    }

    @Test
    public void fileInfoShowsTheFileSizeAndPath() {
        click(menu(), R.id.menuInfo);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Beta's 300 bytes are below 1024, so the size shows in bytes.
        assertTrue(message, message.contains("Size: 300 B"));
        assertTrue(message, message.contains(Phone.absolute("Movies/Beta.mp4")));
    }

    @Test
    public void shareHandsTheFileToAChooserOrSaysItCannot() {
        MenuActivity menu = menu();
        click(menu, R.id.menuShareLink);
        // No app handles a video share yet, so the menu shows cannot_share in a toast and closes.
        assertEquals(text(R.string.cannot_share), Screens.toast());
        assertTrue(menu.isFinishing());

        Screens.registerHandler(new Intent(Intent.ACTION_SEND).setType("video/*"));
        click(menu(), R.id.menuShareLink);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void renameChangesTheTitleInMediaStoreAndFavourites() {
        MenuActivity menu = menu();
        Track beta = menu.getIntent().getParcelableExtra("EXTRA_TRACK");
        // An empty playlist name puts Beta in favourites, so the rename can be checked there as
        // well as in MediaStore.
        FavoritesPlaylistDao.addFavorite(menu, beta, "");
        click(menu, R.id.menuEditFavorite);
        ((EditText) Screens.dialog().findViewById(R.id.titleEdit)).setText("Beach");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The new title reaches both MediaStore's title column and the favourite's track_name.
        assertEquals(1, Screens.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title = ?", "Beach"));
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_name = ?", "Beach"));
    }

    @Test
    public void renameWithAnEmptyNameSaysSoAndKeepsTheMenu() {
        MenuActivity menu = menu();
        click(menu, R.id.menuEditFavorite);
        ((EditText) Screens.dialog().findViewById(R.id.titleEdit)).setText("  ");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.empty_field), Screens.toast());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileFromDiskMediaStoreAndFavourites() {
        MenuActivity menu = menu();
        // Putting Beta in favourites beforehand lets the test check that delete removes the
        // favourite row too.
        FavoritesPlaylistDao.addFavorite(menu, (Track) menu.getIntent().getParcelableExtra("EXTRA_TRACK"), "");
        click(menu, R.id.menuDelete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(Phone.absolute("Movies/Beta.mp4")).exists());
        assertEquals(0, Screens.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", betaId));
        assertEquals(0, Screens.count(AppContentProvider.favoriteUri, "track_id = ?", betaId));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aFileThatCannotBeDeletedSaysSoAndKeepsTheMenu() {
        MenuActivity menu = menu();
        // With the file already gone, the delete fails, so the MediaStore row stays and the menu
        // remains open.
        new File(Phone.absolute("Movies/Beta.mp4")).delete();
        click(menu, R.id.menuDelete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.cannot_delete_file), Screens.toast());
        assertEquals(1, Screens.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", betaId));
        assertFalse(menu.isFinishing());
    }
}
