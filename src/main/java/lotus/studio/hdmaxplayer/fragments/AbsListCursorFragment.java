/*
 * Base for fragments that show a Cursor in a list or grid. Subclasses supply the loader through
 * buildLoader, and the LoaderCallbacks methods move each finished Cursor into the shared adapter
 * and detach it again on reset.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class AbsListCursorFragment extends BaseMediaFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    protected static int loaderId = 3242234;
    protected Class<?> fragmentClass = getClass();
    protected SimpleCursorAdapter adapter;
    protected AbsListView listView;
    protected boolean autoLoad = true;


    protected abstract Loader<Cursor> buildLoader(int id, Bundle args);

    /**
     * Does nothing when no adapter has been set yet or the loader delivered null, so the adapter
     * keeps showing its previous Cursor.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        if (adapter != null && data != null) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        return buildLoader(id, b);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null detaches the reset Cursor, so the adapter stops reading rows from it.
        if (adapter != null)
            adapter.swapCursor(null);
    }
}
