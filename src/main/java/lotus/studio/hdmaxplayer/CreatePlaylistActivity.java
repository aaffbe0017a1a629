package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
        // Volume keys adjust stream 3 (the music stream) while this screen is up.
        setVolumeControlStream(3);
        // Feature 1 (no title) has to be requested before setContentView, or the request fails.
        requestWindowFeature(1);
        setContentView(R.layout.activity_make_playlist_mplayer);
        // -1 and -2 make the window fill the width and wrap its content in height.
        getWindow().setLayout(-1, -2);
        promptView = findViewById(R.id.prompt);
        playlistInput = findViewById(R.id.playlist);
        // The 200 ms delay gives the field time to attach before the soft keyboard is asked for
        // it.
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
        String template = getString(R.string.create_playlist);
        String playlistName = "";
        String promptStr = String.format(template, playlistName);
        promptView.setText(promptStr);
    }

    private View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String playlistName = playlistInput.getText().toString();
            // Empty input keeps the activity open and sets no result. Whitespace-only names are
            // accepted.
            if (playlistName == null || playlistName.length() <= 0) {
                Toast.makeText(CreatePlaylistActivity.this, R.string.empty_field, 1).show();
                return;
            }
            // The caller reads the name from "EXTRA_ALBUM_TITLE" and gets result code -1.
            setResult(-1, new Intent().putExtra("EXTRA_ALBUM_TITLE", playlistName));
            finish();
        }
    };
}
