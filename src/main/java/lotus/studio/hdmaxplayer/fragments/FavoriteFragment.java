/*
 * Shows favorite tracks from the app's content provider, either all favorites or one named
 * playlist, and offers reorder, rename and delete actions for the list. currentPlaylist holds the
 * shown playlist's name, or the marker "---inc---" for all favorites, and the menu handler,
 * dialogs and loadPlaylists all read it. Rename and delete run on worker threads and then
 * broadcast ACTION_UPDATE_MAIN_FAVORITE. A receiver registered in onCreate catches that broadcast
 * and calls loadPlaylists, which restarts the fragment if the shown playlist no longer exists.
 * Order of calls: onCreate registers the receiver, onCreateView runs setupViews and then
 * loadPlaylists, and onDestroy unregisters the receiver.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import lotus.studio.hdmaxplayer.BaseActivity;
import lotus.studio.hdmaxplayer.Databases.AppContentProvider;
import lotus.studio.hdmaxplayer.Databases.FavoritesPlaylistDao;
import lotus.studio.hdmaxplayer.Dragsortlist.DragSortListView;
import lotus.studio.hdmaxplayer.adapters.FavoritesCursorAdapter;
import lotus.studio.hdmaxplayer.adapters.ReorderableCursorAdapter;
import lotus.studio.hdmaxplayer.helpers.Utils;
import lotus.studio.maxhdvideoplayer.R;

public class FavoriteFragment extends BaseMediaFragment
{
    protected static int favoriteAllId = "FavoriteAll".hashCode();

    private AbsListView listView;
    private FavoritesCursorAdapter videoAdapter;
    private TextView titleView;
    private ImageView dragButton, renameButton, deleteButton, settingsButton;

    /**
     * The action string must stay the same as the one sent by the rename and delete threads, or
     * the list never reloads after those changes.
     */
    private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Waits one second, then retries every second until isAdded() returns true; only then are
            // the playlist names reloaded. Each broadcast starts its own chain.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run() {

                    if (isAdded()) loadPlaylists();
                    else  handler.postDelayed(this, 1000);

                }
            }, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout depends on the activity-wide layout mode; each choice must contain R.id.grid
        // and the button and title ids that setupViews looks up.
        View fragmentLayout = inflater.inflate(getLayoutId(), container, false);
        listView = fragmentLayout.findViewById(R.id.grid);
        setupViews(fragmentLayout);
        return fragmentLayout;
    }



    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment; the
     * receiver's delayed reloads run there.
     */
    private Handler handler = new Handler();

    /**
     * BaseActivity.layoutMode 1, 2 and 3 select the 2-, 3- and 4-column grids; any other value,
     * such as 0, keeps the list layout.
     */
    private int getLayoutId()
    {
        int newLayout = R.layout.fragment_favorite_list_mplayer;

        switch (BaseActivity.layoutMode)
        {
            case 1:
                newLayout = R.layout.fragment_favorite_grid_2;
                break;
            case 2:
                newLayout = R.layout.fragment_favorite_grid_3;
                break;
            case 3:
                newLayout = R.layout.fragment_favorite_grid_4;
                break;
        }
        return newLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy(); the two must stay paired, or the receiver is
        // registered twice or left registered.
        super.onCreate(savedInstanceState);

        getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    /**
     * The three option buttons share one listener that dispatches on view id. settingsButton gets
     * its listener later, from loadPlaylists, because its menu needs the playlist names.
     */
    protected void setupViews(View rootView)
    {
        View.OnClickListener optionListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.favoriteDrag:
                        showReorderDialog();
                        break;
                    case R.id.favoriteRename:
                        showRenameDialog();
                        break;
                    case R.id.favoriteDelete:
                        showDeleteDialog();
                        break;
                }
            }
        };


        dragButton = rootView.findViewById(R.id.favoriteDrag);
        renameButton = rootView.findViewById(R.id.favoriteRename);
        deleteButton = rootView.findViewById(R.id.favoriteDelete);
        settingsButton = rootView.findViewById(R.id.img_setting);
        titleView = rootView.findViewById(R.id.txt_title);

        dragButton.setOnClickListener(optionListener);
        renameButton.setOnClickListener(optionListener);
        deleteButton.setOnClickListener(optionListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The clicked row's cursor is passed on with true as the last argument.
                openStreamFromCursor(getActivity(), cursor, position, true);
            }
        });

        // track_name and publishedAt fill the title and date views of each row.
        String[] from = new String[]{"track_name", "publishedAt"};
        int[] to = new int[]{R.id.title, R.id.titlePublishedAt};

        ArrayList<String> playlistNames = new ArrayList<>();
        String[] mProjection = {"playlist_name"};
        // Index 0 is always the all-videos label; that entry becomes the title shown here.
        playlistNames.add(getString(R.string.all_videos));

        Cursor cr = getActivity().getContentResolver().query(AppContentProvider.playlistUri, mProjection, null, null, null);
        if (cr != null && cr.moveToFirst()) {
            do {
                playlistNames.add(cr.getString(cr.getColumnIndex("playlist_name")));
            }
            while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }

        // The first view is every favorite with no selection, ordered by position_video, matching
        // what the "All" menu entry loads later.
        cr = getActivity().getContentResolver().query(AppContentProvider.favoriteUri, null, null, null, "position_video");
        // An empty playlist name gives the adapter the all-favorites case, the same value the menu
        // passes for entry 0.
        videoAdapter = new FavoritesCursorAdapter(getActivity(), R.layout.adapter_all_video_list, cr, from, to, "");
        listView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        // Resets the saved favorites position to 0 so it agrees with the all-favorites view shown.
        Utils.savePrefInt(getActivity(), "SPINNER_POSITION_FAVORITE", 0);
        titleView.setText(playlistNames.get(0));
        renameButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // The marker must be set before loadPlaylists, which compares currentPlaylist against the
        // list of real names.
        currentPlaylist = "---inc---";
        loadPlaylists();
    }

    /**
     * Either a playlist name chosen from the menu or "---inc---"; rename, delete and reorder all
     * act on this value.
     */
    private String currentPlaylist;

    /**
     * Called from setupViews and again from the broadcast receiver, so it re-reads the names each
     * time and rebuilds the settings menu from them.
     */
    private void  loadPlaylists()
    {
        final ArrayList<String> playlistNames = new ArrayList<>();
        String[] mProjection = {"playlist_name"};
        playlistNames.add(getString(R.string.all_videos));

        Cursor cr = getActivity().getContentResolver().query(AppContentProvider.playlistUri, mProjection, null, null, null);
        if (cr != null && cr.moveToFirst()) {
            do {
                playlistNames.add(cr.getString(cr.getColumnIndex("playlist_name")));
            }
            while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }
        // A rename or delete took away the playlist on show, so the screen starts again from
        // all favorites.
        if (!currentPlaylist.equals("---inc---") && !playlistNames.contains(currentPlaylist)) {
            // Replacing this fragment with a new instance brings back the all-favorites view along
            // with a freshly read name list.
            showContainerFragment(new FavoriteFragment());
            return;
        }

        // The listener is replaced on each reload, so the menu always shows the names read by the
        // latest call.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Context wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, view);

                for (int i = 0; i < playlistNames.size(); i++){
                    // Each item's id is its list index; Menu.NONE is 0, so the all-videos entry
                    // has id 0 and every playlist has an id from 1 upward.
                    popup.getMenu().add(Menu.NONE, i, Menu.NONE, playlistNames.get(i));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem)
                    {
                        String[] from = new String[]{"track_name", "publishedAt"};
                        int[] to = new int[]{R.id.title, R.id.titlePublishedAt};
                        String playlistName = "";
                        String sortOrderFromPlaylist = null;
                        String selectFromPlaylist = null;
                        String title = menuItem.getTitle().toString();
                        String[] selectionArgs = null;
                        // A playlist entry: rows are filtered on playlist_name, with the menu
                        // title used as the name, and ordered by position_playlist. Rename and
                        // delete become visible because a real name is now current.
                        if (menuItem.getItemId() != Menu.NONE)
                        {
                            sortOrderFromPlaylist = "position_playlist";
                            selectFromPlaylist = "playlist_name = ?";
                            selectionArgs = new String[]{title};
                            currentPlaylist = title;
                            playlistName = title;
                            renameButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                        // Click on "All Video"
                        else if (menuItem.getItemId() == Menu.NONE)
                        {
                            // Every favorite is shown again, with no selection, in position_video
                            // order. The playlist name stays empty and rename and delete are
                            // hidden.
                            sortOrderFromPlaylist = "position_video";
                            currentPlaylist = "---inc---";
                            renameButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                        Cursor cursor = getActivity().getContentResolver().query(AppContentProvider.favoriteUri, null, selectFromPlaylist, selectionArgs, sortOrderFromPlaylist);
                        // The list's earlier cursor is closed before the new adapter takes its place.
                        videoAdapter.changeCursor(null);
                        videoAdapter = new FavoritesCursorAdapter(getActivity(), R.layout.adapter_all_video_list, cursor, from, to, playlistName);
                        listView.setAdapter(videoAdapter);
                        videoAdapter.notifyDataSetChanged();
                        // Saves the menu id, 0 for all favorites or the playlist's index, as the
                        // favorites spinner position.
                        Utils.savePrefInt(getActivity(), "SPINNER_POSITION_FAVORITE", menuItem.getItemId());
                        titleView.setText(title);
                        return false;
                    }
                });
                popup.show();
            }
        });



    }



    /**
     * The dialog opens filled with the current name. On OK the text is trimmed, so " Trips "
     * becomes "Trips". An unchanged name or an empty one only shows a toast. Otherwise a worker
     * thread renames the playlist and then broadcasts the update. The reload triggered by that
     * broadcast no longer finds the old name, which is still in currentPlaylist, so loadPlaylists
     * restarts the fragment.
     */
    private void showRenameDialog()
    {
        final Activity activity = getActivity();

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_video_mplayer, null);
        final EditText titleEdit = dialogView.findViewById(R.id.titleEdit);
        titleEdit.setText(currentPlaylist);
        titleEdit.setSelection(currentPlaylist.length());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(R.string.dialog_edit_playlist);

        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                final String newName = titleEdit.getText().toString().trim();
                if (newName.equals(currentPlaylist)) {
                    Toast.makeText(activity, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(newName)) {
                        Toast.makeText(activity, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
                    } else {
                        Thread rename = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The rename is done before the broadcast, so the reload it
                                // triggers reads the new names.
                                FavoritesPlaylistDao.renamePlaylist(activity, currentPlaylist, newName);
                                activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                            }
                        });
                        rename.start();
                    }
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog renameDialog = dialogBuilder.create();
        renameDialog.setView(dialogView);
        renameDialog.show();
    }



    /**
     * Empty names are skipped. The checkbox decides which call runs on the worker thread:
     * removePlaylist when it is checked, detachPlaylistTracks when it is not. Only a true result
     * resets the saved spinner position to 0 and broadcasts the update; after that, the reload no
     * longer finds currentPlaylist and restarts the fragment. A false result leaves the screen as
     * it is.
     */
    private void showDeleteDialog()
    {
        if (!TextUtils.isEmpty(currentPlaylist))
        {
            final Activity activity = getActivity();
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_remove_playlist_mplayer, null);
            final CheckBox removeItemsCheckBox = dialogView.findViewById(R.id.checkboxIsRemoveItems);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + currentPlaylist + " ?");

            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    Log.e("checkbox.isChecked()", removeItemsCheckBox.isChecked() + "");
                    if (removeItemsCheckBox.isChecked()) {
                        Thread delete = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean removed = FavoritesPlaylistDao.removePlaylist(activity
                                        .getApplicationContext(), currentPlaylist);
                                if (removed) {
                                    Utils.savePrefInt(activity, "SPINNER_POSITION_FAVORITE", 0);
                                    activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                                }
                            }
                        });
                        delete.start();
                    } else {
                        Thread delete = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean detached = FavoritesPlaylistDao.detachPlaylistTracks(activity
                                        .getApplicationContext(), currentPlaylist);
                                if (detached) {
                                    Utils.savePrefInt(activity, "SPINNER_POSITION_FAVORITE", 0);
                                    activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                                }
                            }
                        });
                        delete.start();
                    }
                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog deleteDialog = dialogBuilder.create();
            deleteDialog.setView(dialogView);
            deleteDialog.show();

        }
    }



    /**
     * Runs only when the list has an adapter with a cursor, and the reorder adapter reuses that
     * same cursor. On OK, the ids in their new order are saved for currentPlaylist, which may be
     * the "---inc---" marker in the all-favorites view. The save runs on the calling thread,
     * unlike rename and delete. Afterwards the fragment is replaced with a new one, so the view
     * goes back to all favorites.
     */
    private void showReorderDialog()
    {
        final Activity activity = getActivity();
        if (videoAdapter != null)
        {
            Cursor cursor = videoAdapter.getCursor();
            if (cursor != null) {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.fragment_list_drag, null);
                String[] from = new String[]{"track_name"};
                int[] to = new int[]{R.id.title};
                final ReorderableCursorAdapter reorderAdapter = new ReorderableCursorAdapter(activity, R.layout.row_video_drag_mplayer, cursor, from, to, 0);
                DragSortListView grid = dialogView.findViewById(R.id.grid);
                grid.setAdapter(reorderAdapter);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LinkedList<String> orderedIds = reorderAdapter.getItems();
                        Log.e("mCurrentPlaylistName", "" + currentPlaylist);
                        FavoritesPlaylistDao.setPositions(activity, orderedIds, currentPlaylist);
                        showContainerFragment(new FavoriteFragment());
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog reorderDialog = dialogBuilder.create();
                reorderDialog.setView(dialogView);
                reorderDialog.show();
            }
        }
    }


    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy(), matching the registration in onCreate().
        getActivity().unregisterReceiver(this.updateReceiver);
        super.onDestroy();
    }
}
