/*
 * Defines the SQLite schema for the zenrilix_offline table as string constants. Column names live
 * in BestPostsEntry. SQL_CREATE_ENTRIES, SQL_DELETE_ENTRIES and SQL_COUNT_QUERY are built from
 * those names when the class loads, so renaming a column there changes every statement. The class
 * holds only constants and is not instantiated.
 */
package zenrilix.app.com.zenrilix.database;

import android.provider.BaseColumns;

public final class OfflinePostsReaderContract {

    /**
     * The private constructor keeps the contract from being instantiated; only its static members
     * are meant to be used.
     */
    private OfflinePostsReaderContract(){}

    /**
     * Type and modifier fragments start with a space, so appending one to a column name gives text
     * such as "caption TEXT".
     */
    private static final String NUMBER_TYPE = " INTEGER";

    private static final String TEXT_TYPE = " TEXT";
    private static final String UNIQUE = " UNIQUE";
    private static final String COMMA_SEP = ",";
    /**
     * Produces "CREATE TABLE zenrilix_offline (_id INTEGER PRIMARY KEY,album_name
     * TEXT,...,created_at INTEGER )". The last column ends with " )" instead of COMMA_SEP, so a
     * column added after it must take over the closing parenthesis. UNIQUE on object_id makes
     * SQLite reject a second row with the same object_id under default conflict handling.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + BestPostsEntry.TABLE_NAME + " (" +
                    BestPostsEntry._ID + " INTEGER PRIMARY KEY," +
                    BestPostsEntry.ALBUM_NAME_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.CAPTION_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.ALBUM_ID_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.OBJECT_ID_COL + TEXT_TYPE + UNIQUE + COMMA_SEP +
                    BestPostsEntry.PIC_URL_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.USER_NAME_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.USER_PROFILE_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.USER_ID_COL + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.COVER_PHOTO + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.CREATED_USER_ID + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.TYPE + TEXT_TYPE + COMMA_SEP +
                    BestPostsEntry.CREATED_AT_COL + NUMBER_TYPE + " )";

    /**
     * IF EXISTS lets this run without error when the table was never created.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + BestPostsEntry.TABLE_NAME;

    /**
     * Implements BaseColumns so that _ID ("_id") serves as the integer primary key column.
     */
    public static class BestPostsEntry implements BaseColumns {
        public static final String TABLE_NAME = "zenrilix_offline";
        public static final String ALBUM_NAME_COL = "album_name";
        public static final String CAPTION_COL = "caption";
        public static final String PIC_URL_COL = "pic";
        public static final String OBJECT_ID_COL  = "object_id";
        public static final String ALBUM_ID_COL = "album_object_id";
        public static final String USER_NAME_COL = "user_name";
        public static final String USER_PROFILE_COL = "user_profile_pic";
        public static final String USER_ID_COL = "user_object_id";
        public static final String CREATED_AT_COL = "created_at";
        public static final String COVER_PHOTO = "cover_photo";
        /**
         * The column name "created_user_id" is the same one the saved_posts table uses.
         */
        public static final String CREATED_USER_ID = "created_user_id";
        public static final String TYPE = "type";
    }

    /**
     * Selects every row without any COUNT in SQL, so a count has to be taken from the rows
     * returned.
     */
    public static final String SQL_COUNT_QUERY = "SELECT * FROM " + BestPostsEntry.TABLE_NAME;


}
