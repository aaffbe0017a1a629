/*
 * Robolectric tests of small app rules: duration and file-size text, the permission-answer check,
 * the favourites provider refusing unknown tables and matching item URIs by track id, and the
 * playlist DAO's unique names and removal across playlists. Each test starts from a fresh phone,
 * so provider rows from one test never reach another.
 */
package lotus.studio.hdmaxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.AppUtils;
import lotus.studio.hdmaxplayer.helpers.Utils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * JUnit builds a new instance for each test, so these are taken from that test's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        // Installs the MediaStore provider and clears the AppRate, Picasso and settings-changed
        // statics, so no test sees state another left.
        Screens.newPhone();
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAnyAndPadTheRest() {
        // 3725 s is 1 h 2 min 5 s; with no hours, as in 125 s = 2 min 5 s, the hour field is
        // dropped and minutes are padded to two digits.
        assertEquals("1:02:05", Utils.formatDuration(3725));
        assertEquals("02:05", Utils.formatDuration(125));
        assertEquals("00:00", Utils.formatDuration(0));
    }

    @Test
    public void fileSizesUseTheLargestWholeUnit() {
        // 1023 stays in bytes because it is below 1024; 1536 / 1024 = 1.5 KB, and 5 * 1024 * 1024
        // = 5242880 is 5.0 MB.
        assertEquals("1023 B", Utils.formatFileSize(1023));
        assertEquals("1.5 KB", Utils.formatFileSize(1536));
        assertEquals("5.0 MB", Utils.formatFileSize(5 * 1024 * 1024));
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenEveryAnswerIsAGrant() {
        // 0 is Android's granted answer and -1 its denied one; an empty answer list counts as not
        // granted.
        assertTrue(AppUtils.allZero(new int[]{0, 0}));
        assertFalse(AppUtils.allZero(new int[]{0, -1}));
        assertFalse(AppUtils.allZero(new int[0]));
    }

    @Test
    public void providerRefusesUnknownTables() {
        Uri unknown = Uri.parse("content://lotus.studio.maxcontentprovidern c/table_other");
        // fail() runs only when the call returns without the IllegalArgumentException, so both
        // query and delete must throw for a table the provider does not know.
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(unknown, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void playlistNamesAreUnique() {
        assertTrue(FavoritesPlaylistDao.addPlaylist(context, "Road"));
        // A second playlist with the same name is refused, and the call returns false.
        assertFalse(FavoritesPlaylistDao.addPlaylist(context, "Road"));
    }

    @Test
    public void removingAFavouriteWithoutAPlaylistRemovesItFromEveryPlaylist() {
        Track track = new Track();
        track.setTrackId("5");
        for (String playlist : new String[]{"Road", "Gym", "Trip"}) {
            FavoritesPlaylistDao.addFavorite(context, track, playlist);
        }
        // Removing from "Gym" deletes one of the three rows, leaving the Road and Trip rows.
        assertTrue(FavoritesPlaylistDao.removeFavoriteFromPlaylist(context, track, "Gym"));
        assertEquals(2, Screens.count(AppContentProvider.favoriteUri, null));
        // An empty playlist name removes the track from every playlist, so no rows remain and the
        // application no longer reports the track.
        assertTrue(FavoritesPlaylistDao.removeFavoriteFromPlaylist(context, track, ""));
        assertEquals(0, Screens.count(AppContentProvider.favoriteUri, null));
        assertFalse(MaxHDVideoPlayerApplication.getInstance().containsTrack(track));
    }

    @Test
    public void favouriteItemUrisMatchTheTrackId() {
        ContentValues values = new ContentValues();
        values.put("track_id", "42");
        resolver.insert(AppContentProvider.favoriteUri, values);
        // The segment after the favourites URI is read as a track id, so "1" matches nothing,
        // while "42" matches the one inserted row.
        assertEquals(0, resolver.delete(Uri.withAppendedPath(AppContentProvider.favoriteUri, "1"), null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(AppContentProvider.favoriteUri, "42"), null, null));
    }
}
