/*
 * Home screen with launcher buttons, a settings popup, a rating prompt, Google banner and
 * interstitial ads, and a rotating cross-promotion panel fed by adManager callbacks. A launcher
 * tap stores a code in menuSelection and shows the interstitial if one is loaded. When the ad
 * closes, or if it is skipped, storage permissions are checked before AllVideosActivity opens with
 * that code. onCreate must run setupInterstitial before initAdManager, because a status callback
 * writes through adStatus. The ad list from a callback is shared by adRotator, the install button,
 * the exit dialog and ExitAdAdapter, which read the entry at adIndex or at a row position.
 */
package lotus.studio.hdmaxplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.c;
import com.a.a.e;
import com.a.b.b;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Random;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import lotus.studio.hdmaxplayer.helpers.AdPreferences;
import lotus.studio.hdmaxplayer.helpers.AppUtils;
import lotus.studio.hdmaxplayer.helpers.Permissions;
import lotus.studio.maxhdvideoplayer.R;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Written by a callback in initAdManager and never read in this class. Other classes can reach
     * it through this static field.
     */
    public static ArrayList<e> adItems = null;
    InterstitialAd interstitialAd;
    TextView privacyPolicyView;
    ImageView bannerImage;
    ImageView iconImage;
    TextView installButton;
    TextView shortDescView;
    TextView nameView;
    RelativeLayout rootLayout;
    /**
     * Created in initAdManager. The install button and each adapter row call it before opening the
     * store.
     */
    b adManager;
    AdPreferences adStatus;
    /**
     * A new dialog is built on each back press and on each About menu choice.
     */
    Dialog exitDialog, aboutDialog;
    /**
     * Null until the list callback runs. It then holds whatever that callback receives, even null
     * or an empty list.
     */
    ArrayList<com.a.a.b> adList = null;
    /**
     * Picked each time an ad list arrives, and again on every run of the rotator.
     */
    int adIndex = 0;
    /**
     * Milliseconds between rotator runs. It rises from 3000 to 10000 once adShownCount reaches 5.
     */
    int adDelay = 3000;
    /**
     * Counts only the rotator runs that found a non-empty list.
     */
    int adShownCount = 0;
    Random random = new Random();
    Handler handler = new Handler();
    /**
     * Launcher code passed on as the "value" extra: 0 for the all-videos button, 1 for folder, 2
     * for last watched, 3 for favourite. It is set before showInterstitial, so openAllVideos can
     * read it after the ad has finished.
     */
    int menuSelection = 0;
    /**
     * Reposts itself on every run until onDestroy removes it. It is first posted only after a
     * non-empty list arrives, so adList is set when it runs.
     */
    final Runnable adRotator = new Runnable() {
        @Override
        public void run() {

            if (adList.size() > 0) {
                adShownCount++;
                // Example: the first post fires 3000 ms after the list arrives, so runs fall at 3,
                // 6, 9, 12 and 15 s. The fifth run sets 10000 before reposting, so the sixth comes
                // at 25 s and then every 10 s.
                if (adShownCount == 5) {
                    adDelay = 10000;
                }
                // A new random index is picked each run, so the same ad can show twice in a row.
                adIndex = random.nextInt(adList.size());
                showExitAd();
            }
            handler.postDelayed(this, adDelay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_all_video).setOnClickListener(this);
        findViewById(R.id.btn_favourite).setOnClickListener(this);
        findViewById(R.id.btn_folder).setOnClickListener(this);
        findViewById(R.id.btn_last_watched).setOnClickListener(this);

        rootLayout = findViewById(R.id.activity_main);
        privacyPolicyView = findViewById(R.id.txt_pricy_policy);
        String underlinedText = privacyPolicyView.getText().toString();
        SpannableString underlineString = new SpannableString(underlinedText);
        // The underline span covers the view's whole text, from 0 to its length.
        underlineString.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
        privacyPolicyView.setText(underlineString);
        privacyPolicyView.setOnClickListener(this);

        showRateDialog();
        // setupInterstitial assigns adStatus, which the status callback set up in initAdManager
        // writes to. This call must stay ahead of initAdManager.
        setupInterstitial();

        iconImage = findViewById(R.id.img_icon);
        bannerImage = findViewById(R.id.img_banner);
        nameView = findViewById(R.id.txt_name);
        shortDescView = findViewById(R.id.txt_short_desc);
        installButton = findViewById(R.id.img_install);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same entry that showExitAd last displayed, since both use adIndex. The
                // click is passed to adManager before the store opens.
                String adId = adList.get(adIndex).a();
                adManager.a(getResources().getString(R.string.las_app_id), adId, "Exit");
                String appPackageName = adList.get(adIndex).c();
                // The market-scheme intent targets the Play Store app. If no app handles it,
                // ActivityNotFoundException falls back to the store's web page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        initAdManager();
    }

    /**
     * Sends this package's store web page as plain text, with name as the subject, through a
     * system chooser.
     */
    private void shareApp(String name) {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "send"));
    }

    private void initAdManager() {

        // Only three of the listener's methods do anything here. One keeps an ArrayList of e in
        // adItems, one writes the ad revenue flag, and one takes the ArrayList of com.a.a.b and
        // starts the rotator.
        adManager = new b(this, new b.a_2() {
            @Override
            public void a(String appId) {

            }

            @Override
            public void a(String appId, ArrayList<e> adList, String type) {
                adItems = adList;
            }

            @Override
            public void b(String appId, ArrayList<com.a.a.a_2> adStatusList) {

                // The first status entry decides the flag: "0" turns ad revenue off and any other
                // value turns it on. An empty list throws IndexOutOfBoundsException.
                // setupInterstitial already read the flag earlier in onCreate, so this write does
                // not change the ads already set up on this screen.
                if (adStatusList.get(0).a().equals("0")) {
                    adStatus.setAdRevenue(false);
                } else {
                    adStatus.setAdRevenue(true);
                }
            }

            @Override
            public void a(String appId, c result, String type) {

            }

            @Override
            public void a(String appId, ArrayList<com.a.a.b> ads) {

                // adList is assigned even when ads is null or empty. In that case the panel is not
                // made visible and no rotation starts.
                adList = ads;

                if (ads != null && ads.size() > 0) {

                    findViewById(R.id.rl_ads).setVisibility(View.VISIBLE);
                    adIndex = random.nextInt(adList.size());

                    // Each non-empty list that arrives posts another adRotator. removeCallbacks in
                    // onDestroy clears all pending posts of it.
                    handler.postDelayed(adRotator, adDelay);
                }
            }

            @Override
            public void a(boolean admob) {

            }

            @Override
            public void b(String categoryName) {

            }
        });
        adManager.a(getResources().getString(R.string.las_app_id));
        adManager.b(getResources().getString(R.string.las_app_id));
        adManager.c(getResources().getString(R.string.las_app_id));
    }

    private void showExitDialog() {

        // A full-screen dialog without a title, which a touch outside cannot dismiss. Yes
        // dismisses it and finishes the activity; No only dismisses it.
        exitDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(R.layout.dialog_exit);
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window dialogWindow = exitDialog.getWindow();

        TextView yesButton = dialogWindow.findViewById(R.id.txt_ok);

        TextView noButton = dialogWindow.findViewById(R.id.txt_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        GridView adListView = dialogWindow.findViewById(R.id.lv_app);

        // The ad grid stays hidden unless the list exists and has entries, so this path never
        // gives ExitAdAdapter a null or empty list.
        if (adList != null) {
            if (adList.size() > 0) {
                dialogWindow.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
                ExitAdAdapter adapter = new ExitAdAdapter(MainActivity.this);
                adListView.setAdapter(adapter);
            }
        }

        exitDialog.show();
    }

    /**
     * The banner and icon load asynchronously through Picasso targets, while the name and
     * description are set at once. The text can therefore sit briefly beside the previous ad's
     * images. A failed load leaves the old image in place.
     */
    private void showExitAd() {

        String bannerUrl = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adList.get(adIndex).f() + "&Type=Exit";

        Picasso.with(this).load(bannerUrl).into(new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                if (bitmap != null) {
                    bannerImage.setImageBitmap(AppUtils.scaleBitmapToScreen(bitmap, MainActivity.this, 720));
                }
            }
        });

        String iconUrl = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + adList.get(adIndex).e() + "&Type=Exit";

        Picasso.with(this).load(iconUrl).into(new Target() {

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                if (bitmap != null) {
                    iconImage.setImageBitmap(AppUtils.scaleBitmapToScreen(bitmap, MainActivity.this, 1620));
                }
            }
        });

        nameView.setText(adList.get(adIndex).b());
        shortDescView.setText(adList.get(adIndex).d());
    }

    private void showRateDialog() {

        // The prompt can appear from the second launch, with no wait after install and a two-day
        // remind interval, and it has no later button. monitor records this launch before the
        // conditions are checked.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(2)
                .setShowLaterButton(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        // Only the positive button opens the store page. Every other choice does
                        // nothing here.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    }
                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {

        // interstitialAd stays null when setupInterstitial hid the ads. In that case this method
        // opens the chosen screen without any ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // The interstitial wasn't loaded yet.
            checkPermissionsAndOpen();
        }
    }

    private void setupInterstitial() {

        adStatus = AdPreferences.getInstance(MainActivity.this);

        // Ads are hidden when AppUtils.checkInstaller returns false or the stored ad revenue flag
        // is off. interstitialAd then stays null.
        if (AppUtils.checkInstaller(this) == false || !adStatus.isAdRevenue()) {
            NativeExpressAdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        } else {

            NativeExpressAdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Prepare the Interstitial Ad
            interstitialAd = new InterstitialAd(MainActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            // Closing the interstitial loads the next one for later taps and then continues to the
            // chosen screen, so the ad sits between the tap and the navigation.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                    checkPermissionsAndOpen();
                }
            });
            loadInterstitial();
        }
    }

    private void openAllVideos() {

        // Each case passes menuSelection unchanged as "value", and AllVideosActivity picks its
        // fragment from that number.
        switch (menuSelection) {

            case 0:
                Intent intentAllVideo = new Intent(MainActivity.this, AllVideosActivity.class);
                intentAllVideo.putExtra("value", 0);
                startActivity(intentAllVideo);
                break;

            case 1:
                Intent intent = new Intent(MainActivity.this, AllVideosActivity.class);
                intent.putExtra("value", 1);
                startActivity(intent);
                break;

            case 2:
                Intent intentLast = new Intent(MainActivity.this, AllVideosActivity.class);
                intentLast.putExtra("value", 2);
                startActivity(intentLast);
                break;

            case 3:
                Intent intentFav = new Intent(MainActivity.this, AllVideosActivity.class);
                intentFav.putExtra("value", 3);
                startActivity(intentFav);
                break;
        }
    }

    private void checkPermissionsAndOpen() {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both read
        // and write are granted. One denial gives -1 and two give -2.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                "android.permission.READ_EXTERNAL_STORAGE") + ContextCompat.checkSelfPermission(
                MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            openAllVideos();
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {

        // If the user denied before, a Snackbar explains first and the request runs from its OK
        // action; otherwise the request runs at once. Both paths use request code 3, which
        // onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                "android.permission.READ_EXTERNAL_STORAGE")
                || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Snackbar.make(rootLayout, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(MainActivity.this, Permissions.permissions, 3);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(MainActivity.this, Permissions.permissions, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 3) {
            // When AppUtils.allZero accepts the results, the saved menuSelection opens its screen.
            // Otherwise only a message is shown and nothing opens.
            if (AppUtils.allZero(grantResults)) {
                Snackbar.make(rootLayout, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                openAllVideos();
            } else {
                Snackbar.make(rootLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void showAboutDialog() {

        aboutDialog = new Dialog(this);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.dialog_about_us);

        TextView okButton = aboutDialog.findViewById(R.id.txt_dialog_ok);
        TextView versionView = aboutDialog.findViewById(R.id.txt_version);
        String version = AppUtils.getAppVersion(this);

        // The version is shown as "V " followed by the string from AppUtils.getAppVersion.
        versionView.setText("V " + version);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                aboutDialog.dismiss();
            }
        });

        aboutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes every pending adRotator post, so it stops reposting itself once the activity is
        // gone.
        handler.removeCallbacks(adRotator);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; the exit dialog asks first.
        showExitDialog();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_rate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.btn_setting:
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.share:

                                shareApp("Let's try : ");
                                break;

                            case R.id.about_us:
                                showAboutDialog();
                                break;

                            case R.id.setting:

                                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                                startActivity(i);

                                break;
                        }
                        // Returning false marks the click as not consumed. Each handled item has
                        // already acted by then.
                        return false;
                    }
                });
                popup.show();
                break;

            case R.id.btn_all_video:
                menuSelection = 0;
                showInterstitial();
                break;

            case R.id.btn_folder:
                menuSelection = 1;
                showInterstitial();
                break;

            case R.id.btn_favourite:
                menuSelection = 3;
                showInterstitial();
                break;

            case R.id.btn_last_watched:
                menuSelection = 2;
                showInterstitial();
                break;

            case R.id.txt_pricy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example")));
                break;
        }
    }

    /**
     * Grid adapter over the outer adList. Each row shows an ad's icon, name and description, and
     * opens that app's store page when tapped.
     */
    public class ExitAdAdapter extends BaseAdapter {

        Context context;

        ExitAdAdapter(Context ct) {
            context = ct;
        }

        public com.a.a.b getAd(int position) {
            return adList.get(position);
        }

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAd(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.dialog_exit_ad_single_item, null);

            com.a.a.b ad = getAd(position);
            LinearLayout appItem = view.findViewById(R.id.ll_app_item);

            TextView nameView = view.findViewById(R.id.txt_name);
            TextView descView = view.findViewById(R.id.txt_dec);
            final ImageView iconImage = view.findViewById(R.id.img_icon);

            String url = "http://ads.example/APICall/GetImageData.aspx?ImageName=" + ad.e() + "&Type=Exit";

            Picasso.with(MainActivity.this).load(url).into(new Target() {
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                    if (bitmap != null) {
                        iconImage.setImageBitmap(AppUtils.scaleBitmapToScreen(bitmap, MainActivity.this, 1080));
                    }
                }
            });

            nameView.setText(ad.b());
            descView.setText(ad.d());

            // The row position is stored in the tag and parsed back on click. The click then reads
            // the current adList at that position.
            appItem.setTag(position);
            appItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    String adId = adList.get(position).a();
                    adManager.a(getResources().getString(R.string.las_app_id), adId, "Exit");
                    String appPackageName = adList.get(position).c();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            return view;
        }
    }
}
