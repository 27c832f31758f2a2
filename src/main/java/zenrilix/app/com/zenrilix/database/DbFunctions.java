/*
 * Runs one SQLite operation per AsyncTask against the two tables opened by BestPostsReaderHelper.
 * The operations are counting rows, reading backed-up or cached-feed posts, clearing tables,
 * replacing the cached feed, and saving or deleting backed-up posts. A caller constructs it with a
 * context and an operation code, sets the inputs that code reads (objectIdToUpdate, tableToClean,
 * lists, postToSave, callback) and then executes it. doInBackground dispatches on type, and
 * results reach dbFunctionListener from the worker thread. The helper and db fields are shared by
 * the private methods. onPostExecute closes whichever connection is still open.
 */
package zenrilix.app.com.zenrilix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.AlbumUpdate;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.OnUserUpdateListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class DbFunctions extends AsyncTask<Void, Void, Integer> {

    /**
     * Operation codes stored in type. doInBackground switches on them to pick the work, and
     * onPostExecute switches on them for the follow-up, so each value must stay distinct.
     */
    public static final int OPERATION_INIT = 0;
    public static final int OPERATION_COUNT = 1;
    public static final int OPERATION_GET = 2;

    public static final int SAVE_NEW = 3;
    public static final int UPDATE_AS_SEEN = 4;
    public static final int CLEAN = 5;
    public static final int GET_FROM_JSON = 6;
    public static final int GET_OFFLINE_FEED = 7;
    public static final int SAVE_OFFLINE_FEED = 8;
    public static final int CLEAN_ALL = 9;
    public static final int SAVE_POST_FOR_BACKUP = 10;
    public static final int DELETE_POST_FROM_BACKUP = 11;
    public static final int GET_SAVED_POSTS = 12;
    public static final int GET_SAVED_POSTS_BY_ID = 13;

    /**
     * Reassigned by most operations. Some methods reuse an existing helper and others replace it,
     * and onPostExecute closes whatever is held here last.
     */
    private BestPostsReaderHelper helper;
    /**
     * Shared connection. writePostForBackup reuses it when isPostAlreadyExists left it open,
     * instead of opening another.
     */
    private SQLiteDatabase db;
    private Context context;
    private ArrayList<Posts> postsToWrite;
    private ArrayList<FeedItem> offlinePostsToWrite;
    private Posts postToSave;
    private dbFunctionListener callback;
    private int type;
    /**
     * Doubles as a filter. Empty means "no filter": GET_SAVED_POSTS then reads every row and clean
     * deletes every row. A non-empty value is a post id for GET_SAVED_POSTS_BY_ID and clean, but
     * an album id for GET_SAVED_POSTS.
     */
    private String objectIdToUpdate = "";
    private boolean tryAgain = true;
    private int getHowManyPosts = 4;
    private static final int HOW_MANY_POSTS = 4;
    /**
     * readPost treats is_cover as true only when the stored integer equals TRUE.
     * writePostForBackup stores a Boolean, which SQLite binds as 1 or 0.
     */
    private static final int TRUE = 1;
    private static final int FALSE = 0;
    /**
     * When non-empty, SAVE_POST_FOR_BACKUP writes this list instead of postToSave.
     */
    private ArrayList<Posts> postsToWriteBeforeUpload;
    /**
     * Used only by CLEAN and passed to delete() as the table name, so it must be "saved_posts" or
     * "zenrilix_offline".
     */
    private String tableToClean = "";
    private long lastCreatedAt = -1;

    public String getObjectIdToUpdate() {
        return objectIdToUpdate;
    }

    /**
     * Most operations open the database with this context. deletePostFromBackup and
     * writePostForBackup open it with the application context from ZenrilixApplication.currentUser
     * instead.
     */
    public DbFunctions(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setPostsToWriteBeforeUpload(ArrayList<Posts> postsToWriteBeforeUpload) {
        this.postsToWriteBeforeUpload = postsToWriteBeforeUpload;
    }

    public void setTableToClean(String tableToClean) {
        this.tableToClean = tableToClean;
    }

    public void setOfflinePostsToWrite(ArrayList<FeedItem> offlinePostsToWrite) {
        this.offlinePostsToWrite = offlinePostsToWrite;
    }

    /**
     * Read operations call this listener without a null check, so it must be set before executing
     * any GET operation.
     */
    public void setCallback(dbFunctionListener callback) {
        this.callback = callback;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Methods invoked from doInBackground (getCount, gotPosts, gotSavedPosts) run on the worker
     * thread, so UI work must be posted to the main thread. doneWithInit is called from
     * onPostExecute on the main thread. readOffLinePosts reports an empty cache through
     * getCount(0) rather than gotPosts.
     */
    public interface dbFunctionListener {
        void doneWithInit();

        void getCount(long count);

        void gotPosts(ArrayList<FeedItem> feedPosts);

        void gotSavedPosts(ArrayList<Posts> posts);
    }

    private void showCountLog(boolean testing) {

        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        long mCount = 0;
        try {
            mCount = DatabaseUtils.queryNumEntries(db, "saved_posts");
        } catch (Exception localException) {
            mCount = 0;
        }
        if (helper != null) {
            helper.close();
        }

        if (db != null && db.isOpen()) {
            db.close();
        }
        if (callback != null) {
            callback.getCount(mCount);
        }

    }

    /**
     * Counts saved_posts rows with a COUNT query. Any exception is reported as 0, so a missing
     * table and an empty table look the same to the caller. The callback fires before the
     * connection is closed.
     */
    private void countRows() {

        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        long mCount = 0;
        try {
            mCount = DatabaseUtils.queryNumEntries(db, "saved_posts");
            Log.d("db_functions", "counted rows: " + mCount);
        } catch (Exception localException) {
            mCount = 0;
        }
        if (callback != null) {
            callback.getCount(mCount);
        }
        if (helper != null) {
            helper.close();
        }

        if (db != null && db.isOpen()) {
            db.close();
        }

    }

    public void setPostToSave(Posts postToSave) {
        this.postToSave = postToSave;
    }

    /**
     * Writes the same field as setPostToSave. SAVE_POST_FOR_BACKUP and DELETE_POST_FROM_BACKUP
     * both read it, so one task cannot hold separate save and delete targets.
     */
    public void setPostToDelete(Posts postToSave) {
        this.postToSave = postToSave;
    }

    /**
     * Reuses an existing helper and opens a readable connection into the shared db field.
     * getReadableDatabase normally returns the same writable connection, which writePostForBackup
     * then keeps using.
     */
    private boolean isPostAlreadyExists(String object_id) {
        boolean foundIt = false;
        if (helper == null) {
            helper = new BestPostsReaderHelper(context);
        }
        db = helper.getReadableDatabase();
        String[] projection = {
                "object_id",
        };
        String selection = "object_id"
                + " = ?";
        String[] selectionArgs = {object_id};
        Cursor cursor = db.query(
                "saved_posts",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        try {
            cursor.moveToFirst();
            // Because object_id is UNIQUE, the count is 0 or 1. Any exception leaves foundIt
            // false, which makes the caller insert rather than update.
            if (cursor.getCount() > 0) {
                foundIt = true;

            }
        } catch (Exception ignored) {

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return foundIt;
    }

    /**
     * Looks up saved_posts rows whose object_id equals objectIdToUpdate, keeping only rows that
     * NullUtils.checkPosts accepts. If none pass, clean("saved_posts") runs with the same id and
     * the callback receives null. With an empty objectIdToUpdate, the query matches only empty
     * object_ids, and an empty result makes clean delete every saved_posts row.
     */
    private void readSavedPostsByObjectId() {
        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        ArrayList<Posts> output = new ArrayList<>();
        String[] projection = getSavedPostProjection();

        Cursor cursor = db.query(
                "saved_posts",  // The table to query
                projection,             // The columns to return
                "object_id"
                        + "=?",                                // The columns for the WHERE clause
                new String[]{String.valueOf(objectIdToUpdate)},  // The values for the WHERE clause
                null,                            // don't group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Posts tempPost = readPost(cursor);
                if (NullUtils.checkPosts(tempPost)) {
                    output.add(tempPost);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // The empty-result branch also clears the upload queue, because clean calls
        // FirebaseUtils.cleanUserUploadsQueue for saved_posts.
        if (output.size() > 0) {
            callback.gotSavedPosts(output);
        } else {
            clean("saved_posts");
            callback.gotSavedPosts(null);
        }
    }

    /**
     * Filters saved_posts by album_object_id, treating objectIdToUpdate as an album id. If no row
     * passes, clean deletes by object_id using that same value, then reports null.
     */
    private void readSavedPostsForAlbum() {
        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        ArrayList<Posts> postsToReturn = new ArrayList<>();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = getSavedPostProjection();

        Cursor cursor = db.query(
                "saved_posts",  // The table to query
                projection,             // The columns to return
                "album_object_id"
                        + "=?",                                // The columns for the WHERE clause
                new String[]{objectIdToUpdate},  // The values for the WHERE clause
                null,                            // don't group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Posts tempPost = readPost(cursor);
                if (NullUtils.checkPosts(tempPost)) {
                    postsToReturn.add(tempPost);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (postsToReturn.size() > 0) {
            callback.gotSavedPosts(postsToReturn);
        } else {
            clean("saved_posts");
            callback.gotSavedPosts(null);
        }
    }

    /**
     * readPost finds columns by name. A column dropped from this list makes getColumnIndex return
     * -1; the read then throws, the exception is swallowed, and the whole row yields a Posts with
     * no fields set.
     */
    private String[] getSavedPostProjection() {
        return new String[]{
                "object_id",
                "caption",
                "pic",
                "file_name",
                "is_cover",
                "album_object_id",
                "crop",
                "orientation",
                "original_pic_path"
        };
    }

    /**
     * Returns every saved_posts row in unspecified order, since no sort is given. Unlike the
     * filtered reads, an empty result reports null without cleaning anything.
     */
    private void readSavedPosts() {

        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        ArrayList<Posts> output = new ArrayList<>();
        String[] projection = getSavedPostProjection();

        Cursor cursor = db.query(
                "saved_posts",  // The table to query
                projection,             // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                            // don't group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Posts tempPost = readPost(cursor);
                if (NullUtils.checkPosts(tempPost)) {
                    output.add(tempPost);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (output.size() > 0) {
            callback.gotSavedPosts(output);
        } else {
            callback.gotSavedPosts(null);
        }
    }

    /**
     * Reads the cached feed from zenrilix_offline. readFeedItem returns null for rows missing a
     * post, album or user id, and those rows are dropped.
     */
    private void readOffLinePosts() {

        helper = new BestPostsReaderHelper(context);
        db = helper.getReadableDatabase();
        ArrayList<FeedItem> output = new ArrayList<>();
        String[] projection = {
                "object_id",
                "caption",
                "album_object_id",
                "album_name",
                "pic",
                "user_object_id",
                "user_name",
                "created_at",
                "created_user_id",
                "type",
                "cover_photo",
                "user_profile_pic"
        };

        Cursor cursor = db.query(
                "zenrilix_offline",  // The table to query
                projection,             // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                            // don't group the rows
                null,                            // don't filter by row groups
                null                             // The sort order
        );


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FeedItem tempPost = readFeedItem(cursor, false);
                if (tempPost != null) {
                    output.add(tempPost);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // An empty cache is signalled as getCount(0), so listeners must treat that call as
        // "nothing cached".
        if (output.size() > 0) {
            callback.gotPosts(output);
        } else {
            callback.getCount(0);
        }
    }


    /**
     * Reads every column first and fills the Posts only if object_id and album_object_id are both
     * non-empty. Otherwise, or on any exception, it returns a Posts with default fields rather
     * than null, and callers filter with NullUtils.checkPosts. Example: a row with object_id "p1"
     * and an empty album_object_id comes back as a blank Posts.
     */
    private Posts readPost(Cursor cursor) {
        Posts postToReturn = new Posts();
        String object_id = "";
        String caption = "";
        String album_object_id = "";
        String pic = "";
        String filename = "";
        boolean isCover = false;
        String originalPicPath = "";
        String cropStr = "";
        Rect crop;
        int orientation = -1;
        try {
            object_id = cursor.getString(
                    cursor.getColumnIndex("object_id"));
            caption = cursor.getString(
                    cursor.getColumnIndex("caption"));
            album_object_id = cursor.getString(
                    cursor.getColumnIndex("album_object_id"));
            pic = cursor.getString(
                    cursor.getColumnIndex("pic"));
            filename = cursor.getString(
                    cursor.getColumnIndex("file_name"));
            // A NULL is_cover reads as 0 and so as false.
            isCover = (cursor.getInt(
                    cursor.getColumnIndex("is_cover")))
                    == TRUE;
            originalPicPath = cursor.getString(
                    cursor.getColumnIndex("original_pic_path"));
            cropStr = cursor.getString(
                    cursor.getColumnIndex("crop"));
            // The stored string comes from Rect.flattenToString in writePostForBackup. An empty or
            // NULL value leaves the crop rect null.
            crop = TextUtils.isEmpty(cropStr) ? null : ZenrilixUtils.getRectFromString(cropStr);
            orientation = cursor.getInt(
                    cursor.getColumnIndex("orientation"));

            if (object_id != null && !object_id.isEmpty() && album_object_id != null && !album_object_id.isEmpty()) {

                postToReturn.pic = pic;
                postToReturn.originalPicPath = originalPicPath;
                postToReturn.isCoverPhoto = isCover;
                postToReturn.object_id = object_id;
                postToReturn.rect = crop;
                // The owner is not read from the row. Every restored post is attributed to the
                // current user, and its Album carries only the id.
                postToReturn.user = ZenrilixApplication.currentUser.getCurrentUser();
                Album album = new Album();
                album.object_id = album_object_id;
                postToReturn.album = album;
                postToReturn.orientation = orientation;
                if (!TextUtils.isEmpty(caption))
                    postToReturn.caption = caption;

                if (!TextUtils.isEmpty(filename))
                    postToReturn.fileName = filename;
            }
        } catch (Exception ignored) {

        }
        return postToReturn;
    }

    /**
     * Returns null unless object_id, album_object_id and user_object_id are all non-empty, or when
     * any column read throws. Otherwise it wraps the row in Posts, Album, User, AlbumUpdate and
     * FeedItem. The stored type string becomes the AlbumUpdate type, and both maps start empty.
     */
    private FeedItem readFeedItem(Cursor cursor, boolean fromJson) {
        AlbumUpdate albumUpdate;
        FeedItem feedItem = null;
        String object_id = "";
        String caption = "";
        String album_object_id = "";
        String album_name = "";
        String pic = "";
        String user_object_id = "";
        String user_name = "";
        String type = "";
        long created_at = 0;
        String created_user_id = "";
        String cover_photo = "";
        String userImage = "";
        try {

            object_id = cursor.getString(
                    cursor.getColumnIndex("object_id"));
            caption = cursor.getString(
                    cursor.getColumnIndex("caption"));
            album_object_id = cursor.getString(
                    cursor.getColumnIndex("album_object_id"));
            album_name = cursor.getString(
                    cursor.getColumnIndex("album_name"));
            pic = cursor.getString(
                    cursor.getColumnIndex("pic"));
            user_object_id = cursor.getString(
                    cursor.getColumnIndex("user_object_id"));
            type = cursor.getString(
                    cursor.getColumnIndex("type"));
            user_name = cursor.getString(
                    cursor.getColumnIndex("user_name"));
            userImage = cursor.getString(
                    cursor.getColumnIndex("user_profile_pic"));
            created_at = cursor.getLong(
                    cursor.getColumnIndex("created_at"));
            created_user_id = cursor.getString(
                    cursor.getColumnIndex("created_user_id"));
            cover_photo = cursor.getString(
                    cursor.getColumnIndex("cover_photo"));

            // Empty strings and NULLs are treated alike by this check.
            if (object_id != null && !object_id.isEmpty() && album_object_id != null && !album_object_id.isEmpty() && user_object_id != null && !user_object_id.isEmpty()) {
                Posts post = new Posts();
                post.pic = pic;
                post.object_id = object_id;
                post.created_at = created_at;

                post.album = new Album(album_name, album_object_id);
                if (!TextUtils.isEmpty(created_user_id)) {
                    post.album.created_user_id = created_user_id;
                }
                if (!TextUtils.isEmpty(cover_photo)) {
                    post.album.cover_photo = cover_photo;
                }
                post.user = new User(user_object_id, user_name, userImage);
                final Posts currentPost = post;
                // The listener holds the same User object placed in the FeedItem, so whenever done
                // fires, the name and picture of the already-returned item change in place.
                FirebaseUtils.updateUsernameAndProfile(post.user.object_id,
                        new OnUserUpdateListener() {
                            @Override
                            public void done(String username, String id, String pic) {
                                currentPost.user.setUserAfterUpdate(id, username, pic);
                            }
                        });
                post.caption = caption;
                post.updateCommentsNum();
                albumUpdate = new AlbumUpdate(created_at, new HashMap(),
                        post, type, new HashMap(), post.album, post.user);
                feedItem = new FeedItem(albumUpdate);
            }
        } catch (Exception ignored) {

        }
        return feedItem;
    }

    private String loadJSONFromAssets(Context context, String assetsFileName) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(assetsFileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    public void setObjectIdToUpdate(String id) {
        this.objectIdToUpdate = id;
    }

    /**
     * Deletes from tableName every row when objectIdToUpdate is empty, or only the row with that
     * object_id otherwise. Delete errors are logged and swallowed. The connection is left open for
     * onPostExecute to close.
     */
    private void clean(String tableName) {
        if (helper == null) {
            helper = new BestPostsReaderHelper(context);
        }
        db = helper.getReadableDatabase();
        // Runs before the delete and regardless of the id filter, so even a single-post clean
        // clears the whole upload queue.
        if (tableName.equals("saved_posts")) {
            FirebaseUtils.cleanUserUploadsQueue();
        }
        if (TextUtils.isEmpty(objectIdToUpdate)) {
            try {
                db.delete(tableName, null, null);
            } catch (Exception e) {
                Log.d("exceptions", e.getLocalizedMessage());
            }
        } else {
            try {
                db.delete(tableName,
                        "object_id" + "=?", new String[]{objectIdToUpdate});
            } catch (Exception e) {
                Log.d("exceptions", e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    /**
     * Runs on the worker thread and always returns 0, and onPostExecute ignores that value. Codes
     * with an empty case do no database work here.
     */
    @Override
    protected Integer doInBackground(Void... params) {

        switch (type) {
            case OPERATION_INIT:


                break;
            case OPERATION_COUNT:
                countRows();

                break;
            case OPERATION_GET:
                break;
            case SAVE_NEW:


                break;
            // The same field selects the mode: empty reads all saved posts, non-empty is matched
            // against album_object_id.
            case GET_SAVED_POSTS:
                if (TextUtils.isEmpty(objectIdToUpdate))
                    readSavedPosts();
                else
                    readSavedPostsForAlbum();
                break;
            case GET_SAVED_POSTS_BY_ID:

                readSavedPostsByObjectId();
                break;

            case UPDATE_AS_SEEN:


                break;
            // tableToClean must be set, and objectIdToUpdate still narrows the delete to one row
            // when set.
            case CLEAN:
                clean(tableToClean);
                break;

            case GET_FROM_JSON:

                break;


            case GET_OFFLINE_FEED:
                readOffLinePosts();
                break;
            // Replaces the cached feed with the given list. A null list leaves the table
            // untouched.
            case SAVE_OFFLINE_FEED:

                if (offlinePostsToWrite != null) {
                    writeOfflinePosts(offlinePostsToWrite);
                }

                break;
            // The offline cache is cleared before saved posts. Both calls honour objectIdToUpdate,
            // so a set id deletes only that id from each table.
            case CLEAN_ALL:
                clean("zenrilix_offline");
                clean("saved_posts");
                break;
            case SAVE_POST_FOR_BACKUP:
                // Example: with a list [A, B] and postToSave C, A and B are written, then the
                // fall-through deletes C. With no list and postToSave C, C is written and the case
                // breaks before deleting. With neither, nothing happens.
                if (postsToWriteBeforeUpload != null && postsToWriteBeforeUpload.size() > 0) {
                    writeArrayListOfPostsToBackup();
                } else if (postToSave != null) {
                    writePostForBackup(postToSave);
                    break;
                }
                // falls through: after writing a list, postToSave (if set) is removed from the backup
            case DELETE_POST_FROM_BACKUP:

                if (postToSave != null) {
                    deletePostFromBackup(postToSave.object_id);
                }
                break;
        }
        return 0;
    }


    /**
     * Runs on the main thread after doInBackground. It closes any connection a read or clean left
     * open, then does per-type follow-up, where only OPERATION_INIT produces a callback.
     */
    @Override
    protected void onPostExecute(Integer result) {


        // Closes are wrapped separately, so a failure closing db still lets the helper close.
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception ignored) {

        }

        try {
            if (helper != null) {
                helper.close();
            }
        } catch (Exception ignored) {

        }
        lastCreatedAt = -1;

        switch (type) {

            case OPERATION_INIT:
                if (callback != null) {
                    callback.doneWithInit();
                }
                break;

            case SAVE_NEW:
                postsToWrite = null;
                break;

            case SAVE_OFFLINE_FEED:
                offlinePostsToWrite = null;
                break;

        }

    }

    /**
     * Opens its own helper, replacing the shared field, and closes both itself. An id with no
     * matching row deletes nothing without error.
     */
    private void deletePostFromBackup(String objectId) {
        helper = new BestPostsReaderHelper(ZenrilixApplication.currentUser.getApplicationContext());
        db = helper.getReadableDatabase();
        try {
            // Define 'where' part of query.
            String selection = "object_id" + "=?";
            String[] selectionArgs = {objectId};
            db.delete("saved_posts",
                    selection,
                    selectionArgs);

            Log.d("db_functions", "post is deleted from sql");
        } catch (Exception e) {
            Log.d("db_functions", "post could not be deleted" + e.getLocalizedMessage());
        }
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }

        if (helper != null) {
            helper.close();
        }
    }

    /**
     * Writes each post in list order. They share one connection because writePostForBackup opens a
     * new one only when db is null or closed.
     */
    private void writeArrayListOfPostsToBackup() {

        for (int i = 0; i < postsToWriteBeforeUpload.size(); i++) {
            writePostForBackup(postsToWriteBeforeUpload.get(i));
        }

    }

    /**
     * Chooses update or insert by checking for an existing object_id first, because the UNIQUE
     * column makes a repeated insert throw. A post without an album id, or without a user with an
     * id, is skipped without a row. Example: if "p1" is stored, the row is updated; otherwise a
     * new row is inserted.
     */
    private void writePostForBackup(Posts post) {

        boolean alreadySaved = false;
        // With an empty object_id, alreadySaved stays false and the row is inserted with a NULL
        // object_id.
        if (post != null && !TextUtils.isEmpty(post.object_id)) {
            alreadySaved = isPostAlreadyExists(post.object_id);

        }

        if (helper == null) {
            helper = new BestPostsReaderHelper(ZenrilixApplication.currentUser.getApplicationContext());
        }

        // Keeps the connection isPostAlreadyExists opened, so one save uses one connection.
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        ContentValues postsValues = new ContentValues();

        if (post != null) {
            if (post.album != null) {
                if (post.album.object_id != null) {
                    if (post.user != null && post.user.object_id != null) {
                        Log.d("db_functions", "trying to save post in backup");
                        if (post.object_id != null) {
                            postsValues.put("object_id", post.object_id);
                        }

                        // Stored as 1 or 0, which readPost compares against TRUE.
                        postsValues.put("is_cover", post.isCoverPhoto);
                        if (post.rect != null) {
                            // Only written when a crop exists. An update leaves an earlier crop
                            // value in place when rect is now null.
                            postsValues.put("crop", post.rect.flattenToString());
                        }
                        postsValues.put("orientation", post.orientation);

                        if (post.album.album_name != null) {
                            postsValues.put("album_name", post.album.album_name);
                        }
                        // These columns get empty strings instead of NULL when the post has no
                        // value.
                        if (TextUtils.isEmpty(post.originalPicPath)) {
                            postsValues.put("original_pic_path", "");

                        } else {
                            postsValues.put("original_pic_path", post.originalPicPath);
                        }
                        if (TextUtils.isEmpty(post.album.cover_photo)) {
                            postsValues.put("album_cover", "");

                        } else {
                            postsValues.put("album_cover", post.album.cover_photo);
                        }

                        if (post.caption != null) {
                            postsValues.put("caption", post.caption);
                        }
                        if (post.album.object_id != null) {
                            postsValues.put("album_object_id", post.album.object_id);
                        }
                        if (post.pic != null) {
                            postsValues.put("pic", post.pic);
                        }
                        if (post.user.object_id != null) {
                            postsValues.put("user_object_id", post.user.object_id);
                        }
                        if (!TextUtils.isEmpty(post.album.created_user_id)) {
                            postsValues.put("created_user_id", post.album.created_user_id);
                        } else {
                            postsValues.put("created_user_id", "");
                        }

                        if (!TextUtils.isEmpty(post.fileName)) {
                            postsValues.put("file_name", post.fileName);
                        }

                        if (post.user.user_name != null) {
                            postsValues.put("user_name", post.user.user_name);
                        }
                        if (TextUtils.isEmpty(post.user.profile_pic)) {
                            postsValues.put("user_profile_pic", "");
                        } else {
                            postsValues.put("user_profile_pic", post.user.profile_pic);
                        }

                        if (TextUtils.isEmpty(post.thumbnail)) {
                            postsValues.put("thumb", "");
                        } else {
                            postsValues.put("thumb", post.thumbnail);
                        }

                        // Any insert or update failure is logged and swallowed, so callers cannot
                        // tell a failed save from a successful one.
                        try {
                            if (alreadySaved) {
                                db.update("saved_posts", postsValues,
                                        "object_id" + "=?", new String[]{post.object_id});
                            } else {

                                db.insertOrThrow("saved_posts",
                                        null, postsValues);
                            }
                        } catch (Exception e) {
                            Log.d("db_functions", "can't save post in backup: " + e.getLocalizedMessage());
                        }
                        Log.d("db_functions", "saved post in backup");
                    }
                }
            }
        }

    }

    /**
     * Empties zenrilix_offline first, then inserts each qualifying item. If objectIdToUpdate is
     * set, clean removes only that id, and an insert that collides with a remaining object_id
     * throws and is ignored.
     */
    private void writeOfflinePosts(ArrayList<FeedItem> posts) {
        clean("zenrilix_offline");
        if (context != null && helper == null) {
            helper = new BestPostsReaderHelper(context);
        }
        // When both helper and context are null, nothing is inserted, though clean has already
        // run.
        if (helper != null) {
            db = helper.getWritableDatabase();
            ContentValues postsValues;
            for (FeedItem item : posts) {
                postsValues = new ContentValues();
                Posts post = item.getPost();

                // type is put before the id checks, but the row is inserted only if those checks
                // pass.
                if (item.getAlbumUpdate() != null) {
                    if (item.getAlbumUpdate().type != null) {
                        postsValues.put("type", item.getAlbumUpdate().type);
                    }
                }
                if (post != null) {
                    if (post.album != null) {
                        if (post.album.object_id != null) {
                            if (post.user != null && post.user.object_id != null) {

                                if (post.object_id != null) {
                                    postsValues.put("object_id", post.object_id);
                                }
                                if (post.album.album_name != null) {
                                    postsValues.put("album_name", post.album.album_name);
                                }
                                if (post.caption != null) {
                                    postsValues.put("caption", post.caption);
                                }
                                if (post.album.object_id != null) {
                                    postsValues.put("album_object_id", post.album.object_id);
                                }

                                if (post.pic != null) {
                                    postsValues.put("pic", post.pic);
                                }
                                if (post.user.object_id != null) {
                                    postsValues.put("user_object_id", post.user.object_id);
                                }
                                if (!TextUtils.isEmpty(post.album.created_user_id)) {
                                    postsValues.put("created_user_id", post.album.created_user_id);
                                }

                                if (post.user.user_name != null) {
                                    postsValues.put("user_name", post.user.user_name);
                                }

                                if (post.user.profile_pic != null) {
                                    postsValues.put("user_profile_pic", post.user.profile_pic);
                                }

                                if (!TextUtils.isEmpty(post.album.cover_photo)) {
                                    postsValues.put("cover_photo", post.album.cover_photo);
                                } else {
                                    postsValues.put("cover_photo", "");
                                }
                                postsValues.put("created_at", post.created_at);
                                // Each failed insert, such as a duplicate object_id within the
                                // list, is skipped silently and the loop continues.
                                try {
                                    db.insertOrThrow("zenrilix_offline",
                                            null, postsValues);
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                }
            }
        }

    }


}
