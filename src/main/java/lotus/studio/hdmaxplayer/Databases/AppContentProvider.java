/*
 * Exposes three SQLite tables (playlists, favorites and last viewed tracks) to other components
 * through content URIs, so callers work through a ContentResolver rather than the database itself.
 * Each of insert, query, update and delete maps the URI through the shared UriMatcher to a table
 * name. For an item URI ending in a number, it also adds a condition on that number to the
 * caller's selection. The private helper creates the tables the first time the database is opened.
 * Delete and update always call notifyChange on the URI, and insert does so on success. Query
 * registers each cursor for its URI, so cursors held by callers learn of those changes.
 */
package lotus.studio.hdmaxplayer.Databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class AppContentProvider extends ContentProvider {

    /**
     * Shared by all the operations and getType. A URI that matches none of the patterns below
     * yields NO_MATCH, which falls to each switch's default and raises IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The URI that insert returns is built on this base, not on the table URI.
     */
    public static final Uri baseUri=Uri.parse("content://lotus.studio.maxcontentprovidern c/");
    /**
     * Callers such as FavoritesPlaylistDao address the tables through these; each path matches a
     * LIST pattern in the matcher.
     */
    public static final Uri playlistUri=Uri.parse("content://lotus.studio.maxcontentprovidern c/table_playlist");
    public static final Uri favoriteUri=Uri.parse("content://lotus.studio.maxcontentprovidern c/table_favorite");
    public static final Uri lastViewUri=Uri.parse("content://lotus.studio.maxcontentprovidern c/table_last_view");

    /**
     * Codes returned by uriMatcher.match: odd values stand for a whole table, even values for a
     * single row picked by the trailing number.
     */
    private static final int FAVORITE_LIST = 1;
    private static final int FAVORITE_ITEM = 2;
    private static final int PLAYLIST_LIST=3;
    private static final int PLAYLIST_ITEM=4;
    private static final int LAST_VIEW_LIST = 5;
    private static final int LAST_VIEW_ITEM = 6;

    static {
        // The # wildcard matches only a numeric segment, so table_favorite/42 maps to
        // FAVORITE_ITEM while table_favorite/abc matches nothing.
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c", "table_favorite", FAVORITE_LIST );
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c", "table_favorite/#", FAVORITE_ITEM );
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c","table_playlist", PLAYLIST_LIST);
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c", "table_playlist/#", PLAYLIST_ITEM );
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c", "table_last_view", LAST_VIEW_LIST);
        uriMatcher.addURI("lotus.studio.maxcontentprovidern c", "table_last_view/#", LAST_VIEW_ITEM );
    }

    /**
     * Set in onCreate. The database itself is opened lazily by getReadableDatabase or
     * getWritableDatabase inside each operation.
     */
    private DatabaseHelper dbHelper;

    // Khu vực để override lại các hàm của ContentProvider(insert, query, update, delete).

    @Override
    public boolean onCreate() {
        // Only builds the helper and opens no database here, so returning true does not mean the
        // tables exist yet.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }


    @Override
    public String getType(Uri uri) {
        String type = null;
        // List URIs map to vnd.android.cursor.dir types and item URIs to vnd.android.cursor.item
        // types, the ContentResolver convention for many rows versus one.
        switch (uriMatcher.match(uri)) {
            case FAVORITE_LIST:
                type = "vnd.android.cursor.dir/vnd.examplevendor.all_favorite";
                break;
            case FAVORITE_ITEM:
                type = "vnd.android.cursor.item/vnd.examplevendor.single_favorite";
                break;
            case PLAYLIST_LIST:
                type = "vnd.android.cursor.dir/vnd.examplevendor.all_playlist";
                break;
            case PLAYLIST_ITEM:
                type = "vnd.android.cursor.item/vnd.examplevendor.single_playlist";
                break;
            case LAST_VIEW_LIST:
                type = "vnd.android.cursor.dir/vnd.examplevendor.all_last_view";
                break;
            case LAST_VIEW_ITEM:
                type = "vnd.android.cursor.item/vnd.examplevendor.single_last_view";
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For item URIs the trailing number is ANDed onto the caller's selection. List URIs pass
        // the selection through unchanged, so a null selection on a list URI deletes every row in
        // that table.
        String TABLE_NAME = "";
        switch (uriMatcher.match(uri)) {
            case FAVORITE_ITEM:
                TABLE_NAME = "table_favorite";
                String track_id = uri.getLastPathSegment();
                // Example: table_favorite/42 with selection playlist_name = ? becomes
                // playlist_name = ? AND track_id = 42, and with no selection it is just track_id =
                // 42. The number is matched against track_id, not the row _id.
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + track_id;
                } else {
                    selection = selection + " AND track_id = " + track_id;
                }
                break;
            case FAVORITE_LIST:
                TABLE_NAME = "table_favorite";
                break;
            case PLAYLIST_ITEM:
                TABLE_NAME = "table_playlist";
                String playlistId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Playlist items, unlike favorites, are matched on the row _id.
                    selection = "_id = " + playlistId;
                } else {
                    selection = selection + " AND _id = " + playlistId;
                }
                break;
            case PLAYLIST_LIST:
                TABLE_NAME = "table_playlist";
                break;
            case LAST_VIEW_ITEM:
                TABLE_NAME = "table_last_view";
                String _id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // Last-view items are matched on track_id here, while update and query match
                    // the same URI against _id.
                    selection = "track_id = " + _id;
                } else {
                    selection = selection + " AND track_id = " + _id;
                }
                break;
            case LAST_VIEW_LIST:
                TABLE_NAME = "table_last_view";
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int delCount = sqLiteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        // Observers are notified even when delCount is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri=null;
        // A null values argument is rejected before the database is opened.
        if(values==null)
            throw new NullPointerException();

        SQLiteDatabase sqLiteDatabase=dbHelper.getWritableDatabase();
        String TABLE_NAME="";
        // Item URIs insert into the same table as list URIs; the trailing number is ignored.
        switch (uriMatcher.match(uri)){
            case FAVORITE_LIST:
                TABLE_NAME = "table_favorite";
                break;
            case FAVORITE_ITEM:
                TABLE_NAME = "table_favorite";
                break;
            case PLAYLIST_LIST:
                TABLE_NAME = "table_playlist";
                break;
            case PLAYLIST_ITEM:
                TABLE_NAME = "table_playlist";
                break;
            case LAST_VIEW_LIST:
                TABLE_NAME = "table_last_view";
                break;
            case LAST_VIEW_ITEM:
                TABLE_NAME = "table_last_view";
                break;

            default:
                throw new IllegalArgumentException("Invalid Uri: " +uri);
        }

        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint fails, such as a
        // second playlist with an existing playlist_name. That case lands in the else branch and
        // the method returns null.
        long  id = sqLiteDatabase.insert(TABLE_NAME,null,values);
        if(id>0){
            // Example: a new row with id 7 yields the base URI with /7 appended, whichever table
            // received it, so the returned URI does not tell the tables apart.
            _uri= ContentUris.withAppendedId(baseUri ,id);
            // Only a successful insert notifies observers.
            getContext().getContentResolver().notifyChange(uri,null);
            Log.i("AppProvider", "INSERTED");
        }else {
            Log.i("AppProvider", "NOT INSERTED");
        }
        return _uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String TABLE_NAME="";

        // Item URIs restrict by _id through appendWhere, and the query builder combines that with
        // the caller's selection using AND.
        switch (uriMatcher.match(uri)){
            case FAVORITE_LIST:
                TABLE_NAME = "table_favorite";
                break;
            case FAVORITE_ITEM:
                TABLE_NAME = "table_favorite";
                queryBuilder.appendWhere("_id =" +uri.getLastPathSegment());
                break;
            case PLAYLIST_LIST:
                TABLE_NAME = "table_playlist";
                break;
            case PLAYLIST_ITEM:
                TABLE_NAME = "table_playlist";
                queryBuilder.appendWhere("_id =" +uri.getLastPathSegment());
                break;
            case LAST_VIEW_LIST:
                TABLE_NAME = "table_last_view";
                break;
            case LAST_VIEW_ITEM:
                TABLE_NAME = "table_last_view";
                queryBuilder.appendWhere("_id =" +uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " +uri);
        }
        // Logging happens only when both a selection and its arguments are given.
        if(selection!=null && selectionArgs!=null){
            Log.i("query",selection);
            Log.i("query",Arrays.toString(selectionArgs));
        }

        queryBuilder.setTables(TABLE_NAME);
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        // No groupBy or having is used; a null projection returns every column of the table.
        Cursor cursor = queryBuilder.query(database,projection,selection,selectionArgs,null,null,sortOrder);
        // A notifyChange on this URI, as the write methods send, marks this cursor as changed for
        // its observers.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowCount=0;
        // Starts as the favorite table, so both favorite cases need no assignment; every other
        // matched case overwrites it.
        String TABLE_NAME ="table_favorite";
        switch (uriMatcher.match(uri)) {
            case FAVORITE_LIST:
                break;

            case FAVORITE_ITEM:
                // Example: table_favorite/42 with no selection updates rows where track_id = 42,
                // the same column that delete uses for this URI.
                String track_id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "track_id = " + track_id;
                } else {
                    selection = selection + " AND track_id = " + track_id;
                }
                break;
            case PLAYLIST_ITEM:
                TABLE_NAME = "table_playlist";
                String playlist_id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + playlist_id;
                } else {
                    selection = selection + " AND _id = " + playlist_id;
                }
                break;
            case PLAYLIST_LIST:
                TABLE_NAME = "table_playlist";
                break;
            case LAST_VIEW_ITEM:
                TABLE_NAME = "table_last_view";
                // Unlike delete, a last-view item is matched on _id here.
                String _id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = " _id = " + _id;
                } else {
                    selection = selection + " AND _id = " + _id;
                }
                break;
            case LAST_VIEW_LIST:
                TABLE_NAME = "table_last_view";
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // As with insert, a row that would take a playlist_name already in use is left unchanged
        // and not counted.
        rowCount=sqLiteDatabase.updateWithOnConflict(TABLE_NAME,values,selection,selectionArgs,SQLiteDatabase.CONFLICT_IGNORE);
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    //ktao li.bo~ de tao ra cac table can dung cho app.
    private static class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context) {
            // Database file db_watch_video at version 1. Raising the version makes onUpgrade run
            // on the next open.
            super(context, "db_watch_video", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // playlist_name is UNIQUE only in the playlist table. Favorites store the name as
            // plain text on each row, which is how FavoritesPlaylistDao links a favorite to its
            // playlist. Favorite and last-view rows get date_added filled by SQLite at insert.
            String CREATE_PLAYLIST_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_playlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_name VARCHAR UNIQUE);";
            String CREATE_FAVORITE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, position_video INTEGER DEFAULT 0, position_playlist INTEGER DEFAULT 0, other VARCHAR, playlist_name VARCHAR, type VARCHAR, channel_id VARCHAR, channel_title VARCHAR, track_id VARCHAR, track_name VARCHAR, track_duration VARCHAR, stream VARCHAR, artwork VARCHAR, publishedAt VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";
            String CREATE_LAST_VIEW_TABLE_SQL = "CREATE TABLE IF NOT EXISTS table_last_view ( _id INTEGER PRIMARY KEY AUTOINCREMENT, other VARCHAR, track_id VARCHAR, date_added DATETIME DEFAULT CURRENT_TIMESTAMP);";

            sqLiteDatabase.execSQL(CREATE_PLAYLIST_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_FAVORITE_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_LAST_VIEW_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Every statement uses IF NOT EXISTS, so an upgrade only creates tables that are
            // missing. Existing tables and their columns are left as they were.
            onCreate(sqLiteDatabase);
        }
    }

}
