/*
 * Robolectric tests for the track menu that the player's bar opens for the playing video. Each
 * action is checked through started intents, dialogs, toasts and content-provider row counts.
 * setUp creates a fresh phone with three videos and keeps the media id of the first one, Alpha,
 * which the counts use to find its rows. menu() drives the whole path from the video list through
 * the player to PlayerMenuActivity. Where a test needs them, the favourites helpers seed playlists
 * and favourite rows before the menu is read.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.click;
import static lotus.studio.hdmaxplayer.Screens.clickDialog;
import static lotus.studio.hdmaxplayer.Screens.follow;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static lotus.studio.hdmaxplayer.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Media id of Alpha, the first of the three videos, used as a selection argument in the row
     * counts.
     */
    private String alphaId;

    @Before
    public void setUp() throws Exception {
        Screens.newPhone();
        alphaId = Screens.threeVideos()[0];
    }

    /** The menu that the bar's menu button of the playing Alpha opens. */
    private static PlayerMenuActivity menu() {
        // Plays row 0 (Alpha) and taps the video so the bar with its menu button appears, then
        // follows the resulting start to the menu screen.
        VideoPlayerActivity player = PlayerTest.play(0);
        PlayerTest.touch(player.getWindow().getDecorView(), 10, 10);
        player.findViewById(R.id.track_menu).performClick();
        return follow(PlayerMenuActivity.class);
    }

    private static Track alpha(PlayerMenuActivity menu) {
        // The menu receives the playing track in EXTRA_TRACK, and tests reuse this Track to seed
        // favourites for the same video.
        return menu.getIntent().getParcelableExtra("EXTRA_TRACK");
    }

    private static int favouriteImage(PlayerMenuActivity menu) {
        // Reads which drawable resource the favourite icon was built from, which tells the
        // selected state apart from the deselected one.
        return shadowOf(((ImageView) menu.findViewById(R.id.imgfav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteAddsTheVideoThroughThePlaylistPicker() {
        PlayerMenuActivity menu = menu();
        assertEquals(R.drawable.favourite_video_deselected, favouriteImage(menu));
        // Alpha is not a favourite yet, so tapping favourite hands its track to the playlist
        // picker and closes the menu.
        click(menu, R.id.linfav);
        Intent pick = nextStarted();
        assertEquals(MoveToPlaylistActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Alpha", ((Track) pick.getParcelableExtra("EXTRA_TRACK")).getTitle());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void favouriteRemovesTheVideoAfterTheConfirmDialog() {
        // This first menu only supplies Alpha's Track. The favourite is added before a second menu
        // opens, so that second menu must show the selected icon.
        Track track = alpha(menu());
        FavoritesPlaylistDao.addFavorite(RuntimeEnvironment.getApplication(), track, "Road");
        PlayerMenuActivity menu = menu();
        assertEquals(R.drawable.favourite_video_selected, favouriteImage(menu));
        click(menu, R.id.linfav);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog must leave no favourite row for Alpha at all.
        assertEquals(0, Screens.count(AppContentProvider.favoriteUri, "track_id = ?", alphaId));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void moveToAnotherPlaylist() {
        PlayerMenuActivity menu = menu();
        FavoritesPlaylistDao.addPlaylist(menu, "Road");
        FavoritesPlaylistDao.addPlaylist(menu, "Gym");
        FavoritesPlaylistDao.addFavorite(menu, alpha(menu), "Road");
        click(menu, R.id.lintransfer);
        Intent request = nextStarted();
        MoveToOtherPlaylistActivity move = Screens.start(MoveToOtherPlaylistActivity.class, request);
        // Playlists are listed in the order they were added, so row 1 is Gym.
        assertEquals(Arrays.asList("Road", "Gym"), titles(move));
        Screens.tapRow(move, 1);
        // After the tap, exactly one row must tie Alpha to Gym.
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND playlist_name = ?", alphaId, "Gym"));
        // Passes the picker's result code and intent back to the menu as an activity result, and
        // receiving it must make the menu finish.
        shadowOf(menu).receiveResult(request, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void openFolderShowsTheVideosOfItsFolder() {
        click(menu(), R.id.lingall);
        // The folder screen must be titled with Alpha's folder name and list only Alpha.
        FoldersVideoActivity folder = follow(FoldersVideoActivity.class);
        assertEquals("Camera", ((TextView) folder.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Alpha"), titles(folder));
    }

    @Test
    public void fileInfoShowsTheFileSize() {
        click(menu(), R.id.lininfo);
        // Reads the info dialog's text from the platform message view; the file size must appear
        // in it.
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Size: 100 B"));
    }

    @Test
    public void shareHandsTheFileToAChooserOrSaysItCannot() {
        PlayerMenuActivity menu = menu();
        click(menu, R.id.linshare);
        // While no app accepts a video ACTION_SEND, the menu shows cannot_share as a toast and
        // closes.
        assertEquals(Screens.text(R.string.cannot_share), Screens.toast());
        assertTrue(menu.isFinishing());

        // Once a handler is registered, share on a fresh menu starts a chooser instead of showing
        // the toast.
        Screens.registerHandler(new Intent(Intent.ACTION_SEND).setType("video/*"));
        click(menu(), R.id.linshare);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void renameChangesTheTitleInMediaStoreAndFavourites() {
        PlayerMenuActivity menu = menu();
        FavoritesPlaylistDao.addFavorite(menu, alpha(menu), "");
        click(menu, R.id.linrename);
        ((EditText) Screens.dialog().findViewById(R.id.titleEdit)).setText("Airport");
        // Confirms the rename with the new title typed into the dialog's field.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The new title must reach both the MediaStore row and Alpha's favourite row.
        assertEquals(1, Screens.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ? AND title = ?", alphaId, "Airport"));
        assertEquals(1, Screens.count(AppContentProvider.favoriteUri, "track_id = ? AND track_name = ?", alphaId, "Airport"));
    }

    @Test
    public void deleteRemovesTheFile() {
        PlayerMenuActivity menu = menu();
        click(menu, R.id.lindelete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Delete must remove both the file on disk and its MediaStore row, then close the menu.
        assertFalse(new File(Phone.absolute("Camera/Alpha.mp4")).exists());
        assertEquals(0, Screens.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", alphaId));
        assertTrue(menu.isFinishing());
    }
}
