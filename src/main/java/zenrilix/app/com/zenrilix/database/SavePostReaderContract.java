/*
 * Defines the SQLite schema for the saved_posts table as string constants, with column names in
 * SavePostEntry. The create, drop and select-all statements are concatenated from those names at
 * class load. Beyond the post and album fields, the table holds local picture details such as file
 * name, original path, crop and orientation, plus an is_cover flag. The class holds only constants
 * and cannot be instantiated.
 */
package zenrilix.app.com.zenrilix.database;

import android.provider.BaseColumns;

public final class SavePostReaderContract {

    private SavePostReaderContract(){}

    /**
     * Each fragment begins with a space so that column name plus fragment reads, for example,
     * "orientation INTEGER".
     */
    private static final String NUMBER_TYPE = " INTEGER";

    private static final String TEXT_TYPE = " TEXT";
    private static final String UNIQUE = " UNIQUE";
    private static final String COMMA_SEP = ",";
    /**
     * Builds "CREATE TABLE saved_posts (_id INTEGER PRIMARY KEY,album_name TEXT,...,created_at
     * INTEGER )". Only is_cover, orientation and created_at are INTEGER; every other column is
     * TEXT. SQLite has no boolean type, so is_cover holds the flag as an integer. object_id is
     * UNIQUE, so a duplicate post is rejected under default conflict handling. The final column
     * closes with " )", so new columns belong before it.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SavePostEntry.TABLE_NAME + " (" +
                    SavePostEntry._ID + " INTEGER PRIMARY KEY," +
                    SavePostEntry.ALBUM_NAME_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.CAPTION_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.ALBUM_ID_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.OBJECT_ID_COL + TEXT_TYPE + UNIQUE + COMMA_SEP +
                    SavePostEntry.PIC_URL_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.USER_NAME_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.USER_PROFILE_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.USER_ID_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.ALBUM_CREATED_USER_ID + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.THUMB_URL_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.ALBUM_COVER_COL + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.FILE_NAME + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.IS_COVER + NUMBER_TYPE + COMMA_SEP +
                    SavePostEntry.ORIGINAL_PIC_PATH + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.CROP + TEXT_TYPE + COMMA_SEP +
                    SavePostEntry.ORIENTATION + NUMBER_TYPE + COMMA_SEP +
                    SavePostEntry.CREATED_AT_COL + NUMBER_TYPE + " )";

    /**
     * IF EXISTS lets the drop succeed even when the table is absent.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SavePostEntry.TABLE_NAME;

    /**
     * BaseColumns supplies _ID ("_id"), which is used as the integer primary key.
     */
    public static class SavePostEntry implements BaseColumns {
        public static final String TABLE_NAME = "saved_posts";
        public static final String ALBUM_NAME_COL = "album_name";
        public static final String CAPTION_COL = "caption";
        public static final String PIC_URL_COL = "pic";
        public static final String OBJECT_ID_COL  = "object_id";
        public static final String ALBUM_ID_COL = "album_object_id";
        public static final String USER_NAME_COL = "user_name";
        public static final String USER_PROFILE_COL = "user_profile_pic";
        public static final String USER_ID_COL = "user_object_id";
        public static final String CREATED_AT_COL = "created_at";
        public static final String THUMB_URL_COL = "thumb";
        public static final String ALBUM_COVER_COL = "album_cover";
        public static final String FILE_NAME = "file_name";
        public static final String IS_COVER = "is_cover";
        public static final String ORIGINAL_PIC_PATH = "original_pic_path";
        public static final String CROP = "crop";
        public static final String ORIENTATION = "orientation";
        /**
         * The constant is named ALBUM_CREATED_USER_ID, but the column it names is
         * "created_user_id".
         */
        public static final String ALBUM_CREATED_USER_ID = "created_user_id";
    }

    /**
     * Returns all rows; the name says count, but the count must come from the result rows.
     */
    public static final String SQL_COUNT_QUERY = "SELECT * FROM " + SavePostEntry.TABLE_NAME;


}
