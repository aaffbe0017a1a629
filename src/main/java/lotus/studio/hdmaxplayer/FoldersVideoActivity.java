/*
 * Shows the videos of one Track passed in the "EXTRA_TRACK" extra. The track's title goes in the
 * header, and a PlaylistVideosFragment built from its id fills R.id.main. Tapping the title image
 * closes the activity.
 */
package lotus.studio.hdmaxplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lotus.studio.hdmaxplayer.Models.Track;
import lotus.studio.hdmaxplayer.fragments.PlaylistVideosFragment;
import lotus.studio.maxhdvideoplayer.R;

public class FoldersVideoActivity extends BaseActivity implements View.OnClickListener {

  private ImageView titleImage;
  private Intent intent;
  private Track track;
  private TextView titleView;

  /**
   * Overrides the BaseActivity hook so that fragments go into R.id.main of this layout. A null
   * fragment is ignored.
   */
  @Override
  protected void showFragment(Fragment newFragment) {

    if (newFragment != null) {
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.main, newFragment)
              .commit();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.titleImage:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_new_window_mplayer);

    intent = getIntent();
    // A missing extra leaves track null, and the getTitle call below then throws
    // NullPointerException.
    track = intent.getParcelableExtra("EXTRA_TRACK");

    titleView = findViewById(R.id.title);
    titleImage = findViewById(R.id.titleImage);
    titleImage.setOnClickListener(this);
    titleView.setText(track.getTitle());

    showFragment(PlaylistVideosFragment.newInstance(track.getTrackId()));

  }

}
