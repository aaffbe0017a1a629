/*
 * Dialog-style screen that asks for a playlist name and returns it to the caller as an activity
 * result. onCreate sets up the window, brings up the keyboard on the input and wires the two
 * buttons. createClickListener checks the text and finishes with RESULT_OK. Cancel finishes
 * without setting a result, which the caller receives as RESULT_CANCELED.
 */
package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lotus.studio.maxhdvideoplayer.R;

public class CreatePlaylistActivity extends Activity {

    private Button createButton;
    private EditText playlistInput;
    private TextView promptView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Volume keys adjust the music stream while this screen is up.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The no-title feature has to be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_playlist_mplayer);
        // The window fills the width and wraps its content in height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promptView = findViewById(R.id.prompt);
        playlistInput = findViewById(R.id.playlist);
        // The keyboard request is posted to run 200 ms later instead of at once, after the layout
        // set above is in place.
        playlistInput.postDelayed(new Runnable() {
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(playlistInput, 0);
            }
        }, 200);
        createButton = findViewById(R.id.create);
        createButton.setOnClickListener(createClickListener);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The prompt template is formatted with an empty name, so any placeholder in it comes out
        // empty.
        String template = getString(R.string.create_playlist);
        String playlistName = "";
        String promptStr = String.format(template, playlistName);
        promptView.setText(promptStr);
    }

    private View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String playlistName = playlistInput.getText().toString();
            // An empty name shows a toast and returns without finishing. The user stays on this
            // screen to try again.
            if (playlistName == null || playlistName.length() <= 0) {
                Toast.makeText(CreatePlaylistActivity.this, R.string.empty_field, Toast.LENGTH_LONG).show();
                return;
            }
            // The caller reads the name from "EXTRA_ALBUM_TITLE" and gets RESULT_OK.
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", playlistName));
            finish();
        }
    };
}
