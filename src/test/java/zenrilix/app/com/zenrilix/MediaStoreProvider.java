package zenrilix.app.com.zenrilix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media provider (authority "media") as the host gives it to the app: the images and
 * their thumbnails in SQLite tables with MediaStore's column names, queried with SQL as the
 * platform's provider does, paged by the "limit" query parameter, and an image's file opened by
 * its content Uri.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Gives the app the provider under its authority, as the device has it.
     */
    public static void install() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /**
     * A photo in a gallery folder, added at the given time (ms).
     */
    public static void addPhoto(String folder, String path, long addedAt) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_ADDED, addedAt / 1000);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, date_added INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                + " latitude REAL, longitude REAL, orientation INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER)");
        return true;
    }

    /**
     * content://media/external/images/media[/id] is the images table, .../images/thumbnails the
     * thumbnails table.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "images";
    }

    private static Long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        if (id(uri) != null) {
            builder.appendWhere("_id=" + id(uri));
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return id(uri) != null ? "image/jpeg" : "vnd.android.cursor.dir/image";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (id(uri) == null || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }
}
