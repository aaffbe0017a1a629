/*
 * Plays a list of local video files handed in through the intent, starting from the picked item,
 * on a SurfaceView driven by one MediaPlayer that lives for the whole activity. The activity is
 * also the PlayerControl for a MediaController that is rebuilt for each track, and most control
 * calls map straight onto the player. Playback begins when the surface is created: the player is
 * reset, bound to the surface and given the current track, and onPrepared sizes the surface to the
 * video before starting. Switching tracks goes through stopPlayback then playTrack, and the
 * stopped flag keeps surface and completion callbacks from starting playback between onStop and
 * onResume.
 */
package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.adapters.TrackListAdapter;
import lotus.studio.hdmaxplayer.views.HorizontalListView;
import lotus.studio.maxhdvideoplayer.R;

/**
 * This activity plays videos from a playlist of local files.
 */
public class VideoPlayerActivity extends Activity implements
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
        MediaController.PlayerControl {
    private boolean initialized = false;
    private MediaController controller;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Index into the rotated playlist, where 0 is the track the user picked; playNext and
     * playPrevious move it even when the move ends the activity.
     */
    private int position;
    /**
     * Rotated copy of the intent's list, so the picked track comes first and the tracks before it
     * follow at the end.
     */
    private ArrayList<Track> playlist;
    private Track currentTrack;
    private boolean repeatOne;
    private HorizontalListView trackList;
    private TrackListAdapter adapter;
    /**
     * Read once in onCreate from the display's current size and used unchanged by onPrepared and
     * onConfigurationChanged.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean fromLastView;
    /**
     * Set in onStop and cleared in onResume.
     */
    private boolean stopped;

    /*
     * MediaController.PlayerControl implementation
     */

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
	public void rewind() {
        // seekTo takes milliseconds, so this jumps back 10 seconds from the current position.
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
	}

    @Override
	public void playNext() {
        // Moving past the last track stops playback and finishes the activity: with 3 tracks and
        // position 2, position becomes 3 and the activity closes.
        int newPosition = position + 1;
        position = newPosition;
        if (newPosition < playlist.size()) {
            stopPlayback();
            currentTrack = playlist.get(newPosition);
            playTrack(currentTrack);
            refreshTrackList();
        }
        else {
            stopPlayback();
            finish();
        }
    }

    @Override
	public void playPrevious() {
        // From the first track, position becomes -1 and the activity closes instead of wrapping
        // around.
        int newPosition = position - 1;
        position = newPosition;
        if (newPosition >= 0) {
            stopPlayback();
            currentTrack = playlist.get(newPosition);
            playTrack(currentTrack);
            refreshTrackList();
        }
        else {
            stopPlayback();
            finish();
        }
	}

    @Override
	public void fastForward() {
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
	}

    @Override
    public void toggleTrackList() {
        if (trackList.getVisibility() == View.VISIBLE) {
            trackList.setVisibility(View.GONE);
        }
        else {
            trackList.setVisibility(View.VISIBLE);
        }
    }

    @Override
	public int getBufferPercentage() {
        return 0;
	}

    @Override
	public void toggleFullScreen() {
    }

    @Override
	public void toggleRepeat(ImageView repeatView) {
        // The new repeat state is pushed to the player at once when one exists, so the current
        // track loops.
        repeatOne = !repeatOne;
        if (repeatOne) {
            repeatView.setImageResource(R.drawable.repeat_one);
        }
        else {
            repeatView.setImageResource(R.drawable.repeat_off);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatOne);
        }
	}

    @Override
	public void showTrackMenu(Track t) {
        // Marks the track type before it is sent as a Parcelable to PlayerMenuActivity, with
        // extras saying it comes from the player and is not a favorite.
        t.setType("media");
        startActivity(new Intent(this, PlayerMenuActivity.class)
                .putExtra("EXTRA_TRACK", (Parcelable)t)
                .putExtra("EXTRA_IS_FAVORITE", false)
                .putExtra("EXTRA_IS_FROM_PLAYER", true));
	}

    @Override
	public boolean canPause() {
        return true;
	}

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
	public boolean canSeekForward() {
        return true;
	}

    /**
     * Called when the video is ready to start.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Once the video is ready to play, set the video controls and start
        // playback
        controller.setMediaPlayer(this);
        // The controller attached here is the one playTrack built for this track.
        controller.setAnchorView(findViewById(R.id.videoSurfaceContainer));

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int orientation = getOrientation();
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        // Portrait example on a 1080x1920 screen: a 2000x800 video has ratio 2.5, above 1920/1080
        // (about 1.78), so the surface gets width 1920 and height 1920/2.5 = 768 divided by 1.5,
        // which is 512; a video whose ratio does not exceed the screen's gets the full screen
        // width and height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            float ratio = (float)videoWidth / videoHeight;
            if (ratio > (float)screenHeight / screenWidth) {
                layoutParams.width = screenHeight;
                layoutParams.height = (int)((int)(screenHeight / ratio) / 1.5);
            }
            else {
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
            }
        }
        // Landscape example with screenWidth 1920 and screenHeight 1080: a 1920x1080 video has
        // ratio 0.5625, 1080 * 0.5625 truncates to 607, and since 1920 > 607 the surface gets
        // width 1080 and height 607; only when screenHeight * ratio reaches screenWidth does the
        // other branch use screenWidth as the height and screenWidth / ratio as the width.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double ratio = (double)videoHeight / videoWidth;
            int newWidth;
            int newHeight;
            if (screenWidth > (int)(screenHeight * ratio)) {
                newWidth = screenHeight;
                newHeight = (int)(screenHeight * ratio);
            }
            else {
                newWidth = (int)(screenWidth / ratio);
                newHeight = screenWidth;
            }
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        }
        // Starting here rather than in playTrack means playback waits until the player reports it
        // is prepared.
        mediaPlayer.start();
    }

    /**
     * Called when the surface is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attach the surface to the media player and set the listeners
        try {
            // A surface created again after the user comes back finds the player still holding
            // its track, so the player goes back to idle before the track is set again.
            mediaPlayer.reset();
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Skipped between onStop and onResume, leaving the player idle with the surface
            // attached.
            if(!stopped){
                playTrack(currentTrack);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentTrack.getTitle(),
                           Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
            int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
    
    @Override
	public void setVolume(int volumePercent) {
        // Maps 0 to 100 percent onto the player's 0.0 to 1.0 gain, applied equally to both
        // channels; 50 becomes 0.5.
        float volume = (float)(volumePercent / 100.0);
        mediaPlayer.setVolume(volume, volume);
	}

    private void playTrack(Track current) {
        // A new controller built around this track replaces the previous one; onTouchEvent and
        // onBackPressed act on whichever is current.
        controller = new MediaController(this, current);
        try {
            // set the data source
            String path = current.getFilePath();
            // An empty path or one that names no existing file ends the activity after a toast and
            // never reaches the player.
            if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                mediaPlayer.setDataSource(path); 
                // prepare() is the blocking form, so the track is loaded on the main thread before
                // this method returns.
                mediaPlayer.prepare();
            } else {
                Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        catch (Exception e) {
            // Failures from setDataSource or prepare are reported with the current track's title,
            // and the activity stays open.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentTrack.getTitle(),
                           Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during playback regardless of BaseActivity.sleepModeOff, since this
        // class extends Activity rather than BaseActivity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readScreenSize();
        fromLastView = getIntent().getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        playlist = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        position = getIntent().getIntExtra("EXTRA_POSITION", 0);
        // Example: tracks A, B, C, D with EXTRA_POSITION 2 become C, D, A, B, after which position
        // is reset to 0 so it indexes the picked track; a list of one track is used as it arrives.
        if (playlist.size() > 1) {
            List<Track> fromPicked = playlist.subList(position, playlist.size());
            List<Track> beforePicked = playlist.subList(0, position);
            // Copied into a new list, because fromPicked and beforePicked are views of the intent's list.
            playlist = new ArrayList<Track>();
            playlist.addAll(fromPicked);
            playlist.addAll(beforePicked);
        }
        position = 0;
        // Load the media player
        setContentView(R.layout.activity_video_player_mplayer);
        surfaceView = findViewById(R.id.videoSurface);
        trackList = findViewById(R.id.hlv);
        adapter = new TrackListAdapter(this, playlist);
        trackList.setAdapter(adapter);
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The listener's own position parameter shadows the field, so the field is written
                // through the outer instance.
                VideoPlayerActivity.this.position = position;
                currentTrack = playlist.get(VideoPlayerActivity.this.position);
                stopPlayback();
                playTrack(currentTrack);
                trackList.setVisibility(View.GONE);
                refreshTrackList();
            }
        });
        trackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView,
                    View view, int position, long id) {
                // A long press opens the track menu without changing what is playing.
                Track track = playlist.get(position);
                showTrackMenu(track);
                return true;
            }
        });
        // surfaceCreated runs after onCreate returns and uses currentTrack and mediaPlayer, both
        // assigned below.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        currentTrack = playlist.get(position);
        mediaPlayer = new MediaPlayer();
        // The completion hook is installed only if the option was on when this activity was
        // created; changing it later does not affect an open player.
        if(BaseActivity.switchToNextVideo) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // do not switch to next video if activity is already stopped
                    if(!stopped) {
                        VideoPlayerActivity.this.playNext();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback first leaves the player idle, then release frees it; the player is not
        // usable after this.
        stopPlayback();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger's first contact toggles the bar; the lift that follows leaves it.
        MediaController currentController = event.getAction() == MotionEvent.ACTION_DOWN ? controller : null;
        if (currentController != null && !currentController.isShowing()) {
            currentController.show();
        }
        else if (currentController != null && currentController.isShowing()) {
            currentController.hide();
        }
        // Returns false, so the touch is not reported as consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes layers one at a time: a visible controller together with the track list,
        // then a visible track list, and only then the activity.
        MediaController currentController = controller;
        if (currentController != null && currentController.isShowing()) {
            currentController.hide();
            trackList.setVisibility(View.GONE);
        }
        else if (trackList.getVisibility() == View.VISIBLE) {
            trackList.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same sizing as onPrepared, but for the orientation reported here and with the screen
        // sizes from onCreate, which are not reread after rotation.
        super.onConfigurationChanged(newConfig);
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float ratio = (float)videoWidth / videoHeight;
            if (ratio > (float)screenHeight / screenWidth) {
                layoutParams.width = screenHeight;
                layoutParams.height = (int)((int)(screenHeight / ratio) / 1.5);
            }
            else {
                layoutParams.width = screenWidth;
                layoutParams.height = screenHeight;
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double ratio = (double)videoHeight / videoWidth;
            int newWidth;
            int newHeight;
            if (screenWidth > (int)(screenHeight * ratio)) {
                newWidth = screenHeight;
                newHeight = (int)(screenHeight * ratio);
            }
            else {
                newWidth = (int)(screenWidth / ratio);
                newHeight = screenWidth;
            }
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        }
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
    }

    private void  stopPlayback() {
        // stop then reset returns the player to the idle state, the state in which setDataSource
        // in playTrack is accepted.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    private void refreshTrackList() {
        // Highlights the current position in the strip and redraws it.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Read by the completion listener and surfaceCreated so that neither starts playback while
        // the activity is stopped.
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        stopped = false;
        super.onResume();
    }
}
