/*
 * Control bar for one track. setAnchorView puts it at the bottom of a container in place of any
 * earlier bar, and setMediaPlayer binds the PlayerControl and applies the saved volume. show makes
 * the bar visible for SHOW_TIME while an updater refreshes the progress, the times and the buttons
 * every second. Button clicks and seek-bar drags go to the player, and each one calls show again
 * so the bar stays up. Nothing is shown until a player is bound, and hide or detaching from the
 * window stops both timed tasks.
 */
package lotus.studio.hdmaxplayer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

/**
 * Control bar for the one track it was made for. It sits at the bottom of the video container,
 * shows itself for a few seconds at a time and drives the player through PlayerControl.
 */
public class MediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * What the bar calls on the player. Positions are divided by 1000 before they are formatted,
     * so times are in milliseconds, and the buffer is read as a percentage.
     */
    public interface PlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void rewind();

        void fastForward();

        void playNext();

        void playPrevious();

        void toggleTrackList();

        void toggleRepeat(ImageView repeatView);

        void showTrackMenu(Track track);

        void toggleFullScreen();

        void setVolume(int volumePercent);
    }

    /**
     * How long, in milliseconds, the bar stays up after the last show.
     */
    private static final int SHOW_TIME = 3000;
    /**
     * Marks the bar in its container, so the bar of the next track can take its place.
     */
    private static final String BAR_TAG = "MediaController";

    private final Track track;
    private PlayerControl player;
    /**
     * The handler is bound to the looper of the thread that builds the bar, so hider and updater
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private final SeekBar progressBar, volumeBar;
    private final TextView currentTime, endTime;
    private final Button pauseButton, rewindButton, forwardButton;
    private final ImageView repeatView;
    /**
     * True while the user holds a seek-bar thumb, so updateProgress does not pull the thumb away
     * from the finger.
     */
    private boolean dragging;

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Keeps the seek bar, the times and the play/pause state current while the bar is shown.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            updatePausePlay();
            // Reposts itself every second until hide removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public MediaController(Context context, Track track) {
        super(context);
        this.track = track;
        // The tag lets setAnchorView find and replace this bar. The bar stays GONE until show is
        // called.
        setTag(BAR_TAG);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        ((TextView) findViewById(R.id.mediacontroller_title)).setText(track.getDisplayTitle());
        currentTime = findViewById(R.id.time_current);
        endTime = findViewById(R.id.time);
        progressBar = findViewById(R.id.mediacontroller_progress);
        volumeBar = findViewById(R.id.volume);
        pauseButton = findViewById(R.id.pause);
        rewindButton = findViewById(R.id.rew);
        forwardButton = findViewById(R.id.ffwd);
        repeatView = findViewById(R.id.repeat);
        // Both bars share one listener, and onProgressChanged tells them apart by identity.
        progressBar.setOnSeekBarChangeListener(this);
        volumeBar.setOnSeekBarChangeListener(this);
        int[] buttons = {R.id.pause, R.id.rew, R.id.ffwd, R.id.prev, R.id.next, R.id.repeat,
                R.id.track_list, R.id.track_menu, R.id.fullscreen};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Binds the bar to the player, which gets the volume kept from earlier sessions.
     */
    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
        int volume = MaxHDVideoPlayerApplication.getInstance().getVolume();
        volumeBar.setProgress(volume);
        player.setVolume(volume);
    }

    /**
     * Places the bar at the bottom of the container, in place of the bar of an earlier track.
     */
    public void setAnchorView(ViewGroup container) {
        // The tagged view is cast to MediaController, so no other view in the container may carry
        // this tag.
        View oldBar = container.findViewWithTag(BAR_TAG);
        if (oldBar != null) {
            ((MediaController) oldBar).hide();
            container.removeView(oldBar);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom rule only takes effect when the container is a RelativeLayout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(this, params);
    }

    /**
     * Shows the bar for SHOW_TIME ms; a bar not yet bound to a player stays hidden.
     */
    public void show() {
        if (player == null) {
            return;
        }
        setVisibility(VISIBLE);
        // Removing each task before posting it keeps a single updater loop however often show is
        // called. Restarting the hider gives every call a fresh SHOW_TIME from now.
        handler.removeCallbacks(updater);
        handler.post(updater);
        handler.removeCallbacks(hider);
        handler.postDelayed(hider, SHOW_TIME);
    }

    public void hide() {
        handler.removeCallbacks(updater);
        handler.removeCallbacks(hider);
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The player is released with its screen, so a detached bar stops reading it.
        hide();
        super.onDetachedFromWindow();
    }

    private void updateProgress() {
        if (dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // A zero duration leaves the thumb where it is rather than dividing by zero. The progress
        // scale runs from 0 to 1000: 30000 ms of 120000 gives 250. The long multiply keeps
        // positions past about 35 minutes from overflowing int.
        if (duration > 0) {
            progressBar.setProgress((int) (1000L * position / duration));
        }
        // A buffer of 45 percent becomes 450 on the same 0 to 1000 scale.
        progressBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(Utils.formatDuration(position / 1000));
        endTime.setText(Utils.formatDuration(duration / 1000));
    }

    private void updatePausePlay() {
        pauseButton.setText(player.isPlaying() ? R.string.pause : R.string.play);
        pauseButton.setEnabled(player.canPause());
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
    }

    @Override
    public void onClick(View view) {
        // Shown again first: the next and previous tracks replace this bar with their own.
        show();
        switch (view.getId()) {
            case R.id.pause:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePausePlay();
                break;
            case R.id.rew:
                player.rewind();
                // The progress is refreshed at once rather than at the next updater tick.
                updateProgress();
                break;
            case R.id.ffwd:
                player.fastForward();
                updateProgress();
                break;
            case R.id.prev:
                player.playPrevious();
                break;
            case R.id.next:
                player.playNext();
                break;
            case R.id.repeat:
                player.toggleRepeat(repeatView);
                break;
            case R.id.track_list:
                player.toggleTrackList();
                break;
            case R.id.track_menu:
                player.showTrackMenu(track);
                break;
            case R.id.fullscreen:
                player.toggleFullScreen();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress, here and in setMediaPlayer, are ignored, so only the user's
        // drags seek or set the volume.
        if (!fromUser) {
            return;
        }
        if (seekBar == volumeBar) {
            player.setVolume(progress);
            // The volume is also stored with the application, where setMediaPlayer reads it for
            // the next bar.
            MaxHDVideoPlayerApplication.getInstance().setVolume(progress);
        } else {
            // Progress 250 of a 120000 ms track seeks to 30000 ms and shows 30 seconds.
            int position = (int) ((long) player.getDuration() * progress / 1000);
            player.seekTo(position);
            currentTime.setText(Utils.formatDuration(position / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Each touch restarts the hide timer and the update loop. While dragging is set, the thumb
        // is not updated until the touch stops.
        dragging = true;
        show();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing dragging lets the next update move the thumb back to the real position.
        dragging = false;
        show();
    }
}
