/*
 * Stores the application context for ImageLoader when the system creates this provider; every data
 * method answers with null or 0.
 */
package image;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started by the system with the app, before any activity: hands the image loader the
 * application context. It serves no data.
 */
public final class LoaderProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The system creates content providers before any activity starts, so
        // ImageLoader.getInstance finds the context set.
        ImageLoader.appContext = getContext().getApplicationContext();
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No rows, no type and no changes are served; inserts, updates and deletes change nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
