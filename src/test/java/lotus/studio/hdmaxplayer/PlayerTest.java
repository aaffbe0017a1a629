/*
 * Robolectric tests for the video player, reached the way a user would get there. The all-videos
 * list is opened, a row is tapped, the started VideoPlayerActivity is followed and its surface is
 * created. setUp loads three videos, which the list shows by name as Alpha, Beta and Gamma. The
 * bar appears when the video is touched, and most controls are read or pressed only after that.
 * Playback timing is driven by idling the main looper for set durations. play and touch are
 * package-visible so PlayerMenuTest can reuse them to reach the track menu.
 */
package lotus.studio.hdmaxplayer;

import static lotus.studio.hdmaxplayer.Screens.follow;
import static lotus.studio.hdmaxplayer.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.views.HorizontalListView;
import lotus.studio.maxhdvideoplayer.R;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        Screens.newPhone();
        Screens.threeVideos();
    }

    /** Taps a row of all videos (sorted by name) and lets the phone show the player. */
    static VideoPlayerActivity play(int row) {
        // A "value" of 0 is the extra the home screen's all-videos button sends, so the list holds
        // every video.
        AllVideosActivity list = Screens.start(AllVideosActivity.class, new Intent().putExtra("value", 0));
        Screens.tapRow(list, row);
        VideoPlayerActivity player = follow(VideoPlayerActivity.class);
        // Creates the video surface by hand after the player starts;
        // comingBackPlaysOnAndClosingLetsThePlayerGo repeats this step after a restart.
        Screens.createSurface(player, R.id.videoSurface);
        return player;
    }

    static void touch(View view, float x, float y) {
        // DOWN and UP at the same point and the same time make a tap rather than a drag or a long
        // press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches the video, which shows the bar, and reads the bar's title. */
    private static String playing(VideoPlayerActivity player) {
        touch(player.getWindow().getDecorView(), 10, 10);
        return ((TextView) player.findViewById(R.id.mediacontroller_title)).getText().toString();
    }

    private static MediaPlayer mediaPlayer(VideoPlayerActivity player) {
        // Reads the private mediaPlayer field by reflection, so renaming that field breaks these
        // tests.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private static void moveSeekBar(VideoPlayerActivity player, int id, int progress) {
        SeekBar bar = player.findViewById(id);
        // Calls the listener directly with fromUser set to true, as if the user had dragged the
        // thumb.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void tappedVideoPlaysFirstInTheRotatedList() {
        // play(1) taps Beta. The strip puts the tapped track first and wraps the earlier ones to
        // the end, giving Beta, Gamma, Alpha.
        VideoPlayerActivity player = play(1);
        assertTrue(player.isPlaying());
        assertEquals("Beta", playing(player));
        HorizontalListView strip = player.findViewById(R.id.hlv);
        ArrayList<String> order = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            order.add(((Track) strip.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), order);
    }

    @Test
    public void backFirstHidesTheBarThenCloses() {
        VideoPlayerActivity player = play(0);
        playing(player);
        // The first back only hides the bar and leaves the player running.
        player.onBackPressed();
        assertFalse(player.findViewById(R.id.mediacontroller_title).isShown());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void comingBackPlaysOnAndClosingLetsThePlayerGo() {
        Screens.tapRow(Screens.start(AllVideosActivity.class, new Intent().putExtra("value", 0)), 0);
        ActivityController<VideoPlayerActivity> screen = Screens.open(VideoPlayerActivity.class, nextStarted());
        VideoPlayerActivity player = screen.get();
        Screens.createSurface(player, R.id.videoSurface);
        // EMULATE makes the shadow player react to calls made in an illegal state the way a real
        // player does, instead of silently accepting them, across the lifecycle cycle below.
        shadowOf(mediaPlayer(player)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        screen.pause().stop().restart().start().resume();
        // The surface is created again after coming back, as a restarted window would supply a new
        // one.
        Screens.createSurface(player, R.id.videoSurface);
        assertTrue(player.isPlaying());
        assertEquals(null, Screens.toast());
        screen.pause().stop().destroy();
        // After destroy the media player must be in END, meaning it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer(player)).getState());
    }

    @Test
    public void touchShowsTheBarForAFewSeconds() {
        VideoPlayerActivity player = play(0);
        assertFalse(player.findViewById(R.id.mediacontroller_title).isShown());
        playing(player);
        assertTrue(player.findViewById(R.id.mediacontroller_title).isShown());
        // Four seconds of looper time go past the delay after which the bar hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(player.findViewById(R.id.mediacontroller_title).isShown());
    }

    @Test
    public void pauseAndPlay() {
        VideoPlayerActivity player = play(0);
        playing(player);
        player.findViewById(R.id.pause).performClick();
        assertFalse(player.isPlaying());
        // While paused, the pause button's label reads "Play".
        assertEquals("Play", ((TextView) player.findViewById(R.id.pause)).getText().toString());
        player.findViewById(R.id.pause).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void seekBarSeeks() {
        VideoPlayerActivity player = play(0);
        playing(player);
        // Pausing first stops the position from moving, so the expected positions below are exact.
        player.findViewById(R.id.pause).performClick();
        moveSeekBar(player, R.id.mediacontroller_progress, 500);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 500 must seek to 15000 ms. After one more second of looper time, the
        // current-time label shows that position as "00:15".
        assertEquals(15000, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:15", ((TextView) player.findViewById(R.id.time_current)).getText().toString());
    }

    @Test
    public void rewindAndFastForwardByTenSeconds() {
        VideoPlayerActivity player = play(2);
        playing(player);
        player.findViewById(R.id.pause).performClick();
        int start = player.getCurrentPosition();
        // Two fast-forwards add 2 × 10000 = 20000 ms, and one rewind then takes 10000 back, ending
        // at start + 10000.
        for (int i = 0; i < 2; i++) {
            player.findViewById(R.id.ffwd).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(start + 20000, player.getCurrentPosition());
        player.findViewById(R.id.rew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start + 10000, player.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousFinishAtEitherEnd() {
        VideoPlayerActivity player = play(0);
        // Starting from Alpha, next goes to Beta and then to Gamma.
        for (String next : new String[]{"Beta", "Gamma"}) {
            playing(player);
            player.findViewById(R.id.next).performClick();
            Phone.settle();
            assertEquals(next, playing(player));
        }
        // After two switches the container must still hold just the surface and the bar, so a
        // switch replaces views rather than adding them.
        assertEquals("one surface and one bar", 2, ((ViewGroup) player.findViewById(R.id.videoSurfaceContainer)).getChildCount());
        player.findViewById(R.id.prev).performClick();
        Phone.settle();
        assertEquals("Beta", playing(player));
        // From Beta, next reaches Gamma, and a further next past the last track finishes the
        // player.
        player.findViewById(R.id.next).performClick();
        playing(player);
        player.findViewById(R.id.next).performClick();
        assertTrue(player.isFinishing());

        // prev on the first track finishes the player as well.
        VideoPlayerActivity first = play(0);
        playing(first);
        first.findViewById(R.id.prev).performClick();
        assertTrue(first.isFinishing());
    }

    @Test
    public void trackStripOpensAndATapOnAnotherTrackPlaysIt() {
        VideoPlayerActivity player = play(0);
        playing(player);
        player.findViewById(R.id.track_list).performClick();
        Phone.settle();
        HorizontalListView strip = player.findViewById(R.id.hlv);
        assertTrue(strip.isShown());
        View third = strip.getChildAt(2);
        // Touches 5 px inside the third item's left edge, which is Gamma. The strip must close and
        // Gamma must play.
        touch(strip, third.getLeft() + 5, 5);
        Phone.settle();
        assertFalse(strip.isShown());
        assertEquals("Gamma", playing(player));
        player.findViewById(R.id.track_list).performClick();
        Phone.settle();
        // When the strip is reopened, the play marker sits on Gamma's item and not on Alpha's.
        assertTrue(strip.getChildAt(2).findViewById(R.id.play).isShown());
        assertFalse(strip.getChildAt(0).findViewById(R.id.play).isShown());
    }

    private static void drag(View view, float fromX, float toX) {
        // Sends DOWN, MOVE and UP along y = 5 over 100 ms, then settles so scrolling and layout
        // finish before any check.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 5, 0));
        Phone.settle();
    }

    @Test
    public void trackStripScrollsSidewaysByDragAndStopsAtItsEnds() {
        VideoPlayerActivity player = play(0);
        playing(player);
        player.findViewById(R.id.track_list).performClick();
        Phone.settle();
        HorizontalListView strip = player.findViewById(R.id.hlv);
        // overflow is how far the last item's right edge sticks out past the strip; for instance,
        // a right edge at 260 in a strip 200 wide gives 60.
        int overflow = strip.getChildAt(2).getRight() - strip.getWidth();
        assertTrue(overflow > 0);
        // A 200 px drag to the left must stop with the first item at -overflow and go no further.
        // Dragging back must stop it at 0.
        drag(strip, 250, 50);
        assertEquals(-overflow, strip.getChildAt(0).getLeft());
        drag(strip, 50, 250);
        assertEquals(0, strip.getChildAt(0).getLeft());
    }

    @Test
    public void longPressOnATrackOpensItsMenu() {
        VideoPlayerActivity player = play(0);
        playing(player);
        player.findViewById(R.id.track_list).performClick();
        Phone.settle();
        HorizontalListView strip = player.findViewById(R.id.hlv);
        long now = SystemClock.uptimeMillis();
        // Only DOWN is sent, on Beta (child 1). Settling lets the long-press time pass, which
        // opens Beta's menu marked as coming from the player.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, strip.getChildAt(1).getLeft() + 5, 5, 0));
        Phone.settle();
        Intent menu = nextStarted();
        assertEquals(PlayerMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Beta", ((Track) menu.getParcelableExtra("EXTRA_TRACK")).getTitle());
        assertTrue(menu.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false));
    }

    @Test
    public void repeatTogglesLooping() {
        VideoPlayerActivity player = play(0);
        playing(player);
        // Each press of repeat flips the media player's looping flag.
        player.findViewById(R.id.repeat).performClick();
        assertTrue(mediaPlayer(player).isLooping());
        player.findViewById(R.id.repeat).performClick();
        assertFalse(mediaPlayer(player).isLooping());
    }

    @Test
    public void volumeChangesThePlayerAndIsKeptForTheNextStart() {
        VideoPlayerActivity player = play(0);
        playing(player);
        // Progress 40 must set the volume to 40 / 100 = 0.4. The next player must start with its
        // bar at 40 and its volume at 0.4.
        moveSeekBar(player, R.id.volume, 40);
        assertEquals(0.4f, shadowOf(mediaPlayer(player)).getLeftVolume(), 0.001f);
        player.finish();

        VideoPlayerActivity next = play(1);
        playing(next);
        assertEquals(40, ((SeekBar) next.findViewById(R.id.volume)).getProgress());
        assertEquals(0.4f, shadowOf(mediaPlayer(next)).getLeftVolume(), 0.001f);
    }

    @Test
    public void atTheEndTheNextVideoStartsWhenSwitchingIsOn() {
        // switchToNextVideo is static and outlives a single test, so each end-of-video test sets
        // it explicitly.
        BaseActivity.switchToNextVideo = true;
        VideoPlayerActivity player = play(0);
        // 31 seconds of looper time carry Alpha past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Phone.settle();
        assertEquals("Beta", playing(player));
        assertTrue(player.isPlaying());
    }

    @Test
    public void atTheEndNothingStartsWhenSwitchingIsOff() {
        BaseActivity.switchToNextVideo = false;
        VideoPlayerActivity player = play(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Phone.settle();
        // With switching off, Alpha stays loaded but is no longer playing.
        assertEquals("Alpha", playing(player));
        assertFalse(player.isPlaying());
    }

    @Test
    public void aMissingFileSaysFileNotFoundAndCloses() {
        // Deleting Alpha's file before playing must make the player toast file_not_found and
        // close.
        new File(Phone.absolute("Camera/Alpha.mp4")).delete();
        VideoPlayerActivity player = play(0);
        assertEquals(Screens.text(R.string.file_not_found), Screens.toast());
        assertTrue(player.isFinishing());
    }
}
