/*
 * Runs AppService once or twice on a fresh fake phone and checks three results. It writes a cover
 * file only for videos that have a frame, it reloads favourites into the application's in-memory
 * set, and it empties the last-watched table once that table exceeds 100 rows. Two tests then open
 * a screen to check that the screen uses the result.
 */
package lotus.studio.hdmaxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.Service.AppService;
import lotus.studio.hdmaxplayer.helpers.CoverImageLoader;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Screens.newPhone();
    }

    /**
     * One full service run: create, handle a single empty intent, then destroy.
     */
    private static void runService() {
        Robolectric.buildIntentService(AppService.class, new Intent()).create().handleIntent().destroy();
    }

    @Test
    public void writesACoverForEachVideoWithAFrameAndTheListShowsIt() throws Exception {
        Phone.addVideo("Movies/Alpha.mp4", "Alpha", "Movies", 4000, 640, 360, 100, 1);
        Phone.addVideo("Movies/Beta.mp4", "Beta", "Movies", 4000, 640, 360, 100, 2);
        String alpha = Phone.absolute("Movies/Alpha.mp4");
        // Only Alpha gets a frame, so only Alpha can get a cover.
        Phone.addFrame(alpha, 4000, Color.RED);

        runService();

        File covers = RuntimeEnvironment.getApplication().getDir("covers", 0);
        assertTrue(new File(covers, CoverImageLoader.coverFileName(alpha)).exists());
        // Beta has no frame and adds no file.
        assertEquals(1, covers.list().length);
        Phone.grantStorage();
        AllVideosActivity list = Screens.start(AllVideosActivity.class, new Intent().putExtra("value", 0));
        ListView grid = list.findViewById(R.id.grid);
        // Rows are sorted by name, so row 0 is Alpha with its cover and row 1 is Beta without one.
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable());
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void reloadsTheFavouritesSoTheVideoMenuKnowsThem() {
        ContentValues favourite = new ContentValues();
        favourite.put("track_id", "12");
        favourite.put("type", "media");
        resolver.insert(AppContentProvider.favoriteUri, favourite);
        Track track = new Track();
        track.setTrackId("12");
        // The row exists only in the provider until the service loads it.
        assertFalse(MaxHDVideoPlayerApplication.getInstance().containsTrack(track));

        runService();

        assertTrue(MaxHDVideoPlayerApplication.getInstance().containsTrack(track));
        MenuActivity menu = Screens.start(MenuActivity.class, new Intent().putExtra("EXTRA_TRACK", (android.os.Parcelable) track));
        // The menu offers removal because the track is now known as a favourite.
        assertTrue(menu.findViewById(R.id.menuRemoveToFavorite).isShown());
    }

    @Test
    public void emptiesLastWatchedOnceItHoldsMoreThanHundredRows() {
        for (int i = 0; i < 100; i++) {
            ContentValues view = new ContentValues();
            view.put("track_id", "" + i);
            resolver.insert(AppContentProvider.lastViewUri, view);
        }
        runService();
        // Exactly 100 rows are kept as they are.
        assertEquals(100, Screens.count(AppContentProvider.lastViewUri, null));

        ContentValues view = new ContentValues();
        view.put("track_id", "100");
        resolver.insert(AppContentProvider.lastViewUri, view);
        runService();
        // The 101st row makes the service delete every row, not just the oldest.
        assertEquals(0, Screens.count(AppContentProvider.lastViewUri, null));
    }
}
