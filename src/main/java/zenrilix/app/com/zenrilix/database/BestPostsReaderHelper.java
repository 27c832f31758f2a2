/*
 * Declares the SQLite schema for both tables and how the file survives a version change. The file
 * is created at version DATABASE_VERSION. Any change to that number, in either direction, drops
 * both tables and recreates them empty, so saved and cached rows do not survive it.
 */
package zenrilix.app.com.zenrilix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the single SQLite file that holds two tables: saved_posts, read and written by DbFunctions
 * for backed-up posts, and zenrilix_offline, the cached feed.
 */
public class BestPostsReaderHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * When the version stored on the device differs from this value, onUpgrade or onDowngrade runs
     * and both tables are wiped.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "ZenrilixAlbums.db";


    public BestPostsReaderHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
        // object_id is UNIQUE, so a second insert with the same id throws. For that reason
        // DbFunctions checks for an existing row and updates it instead. SQLite allows several
        // NULL object_ids under UNIQUE.
        String SQL_CREATE_ENTRIES = "CREATE TABLE " + "saved_posts" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "album_name" + " TEXT," +
                "caption" + " TEXT," +
                "album_object_id" + " TEXT," +
                "object_id" + " TEXT UNIQUE," +
                "pic" + " TEXT," +
                "user_name" + " TEXT," +
                "user_profile_pic" + " TEXT," +
                "user_object_id" + " TEXT," +
                "created_user_id" + " TEXT," +
                "thumb" + " TEXT," +
                "album_cover" + " TEXT," +
                "file_name" + " TEXT," +
                "is_cover" + " INTEGER," +
                "original_pic_path" + " TEXT," +
                "crop" + " TEXT," +
                "orientation" + " INTEGER," +
                "created_at" + " INTEGER )";

        db.execSQL(SQL_CREATE_ENTRIES);


        // This table has cover_photo and type, which saved_posts lacks. It has no thumb,
        // file_name, crop or orientation columns, so it cannot hold a backed-up post.
        String SQL_CREATE_ENTRIES_OFFLINE = "CREATE TABLE " + "zenrilix_offline" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "album_name" + " TEXT," +
                "caption" + " TEXT," +
                "album_object_id" + " TEXT," +
                "object_id" + " TEXT UNIQUE," +
                "pic" + " TEXT," +
                "user_name" + " TEXT," +
                "user_profile_pic" + " TEXT," +
                "user_object_id" + " TEXT," +
                "cover_photo" + " TEXT," +
                "created_user_id" + " TEXT," +
                "type" + " TEXT," +
                "created_at" + " INTEGER )";

        db.execSQL(SQL_CREATE_ENTRIES_OFFLINE);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows are discarded rather than migrated, so schema changes need no migration code but
        // lose all local data.
        db.execSQL("DROP TABLE IF EXISTS " + "saved_posts");
        db.execSQL("DROP TABLE IF EXISTS " + "zenrilix_offline");
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, SQLiteOpenHelper's default onDowngrade throws. Here a downgrade
        // takes the same drop-and-recreate path as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }


}
