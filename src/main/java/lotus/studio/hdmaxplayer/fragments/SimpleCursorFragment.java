/*
 * Base for fragments whose subclasses supply a Cursor loader through buildLoader. Each non-null
 * Cursor that arrives while an adapter exists is put into the adapter and also kept in the cursor
 * field, so subclasses can read rows from it directly.
 */
package lotus.studio.hdmaxplayer.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public abstract class SimpleCursorFragment extends BaseMediaFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    protected Class<?> fragmentClass = getClass();
    protected SimpleCursorAdapter adapter;
    protected Cursor cursor;
    /**
     * Derived from the concrete subclass's simple name, so each subclass gets its own id. Two
     * classes with equal simple names, or equal hashes, would share one.
     */
    protected int loaderId = fragmentClass.getSimpleName().hashCode();
    protected boolean loaderEnabled = true;

    protected abstract Loader<Cursor> buildLoader(int id, Bundle args);

    /**
     * The cursor field changes only when the adapter also takes the new Cursor; a null result
     * leaves both unchanged.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor newCursor) {
        if (adapter != null && newCursor != null) {
            adapter.swapCursor(newCursor);
            cursor = newCursor;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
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
        // Detaches the reset Cursor so the adapter stops reading from it.
        if (adapter != null)
            adapter.swapCursor(null);
    }

}
