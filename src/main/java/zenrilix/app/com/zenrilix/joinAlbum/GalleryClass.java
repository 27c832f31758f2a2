/*
 * Reads device images from the MediaStore page by page on an AsyncTask and hands each page to a
 * GalleryListener. In normal mode, each row becomes a PhotoItem with a thumbnail, an EXIF rotation
 * and a GIF flag; when orderByDate is set, a date header item is added at each day change. In
 * dates mode, Camera pictures are grouped into one item per day; days listed as skipped are
 * ignored, and files already uploaded are left out. State carries over between pages: the
 * cumulative list, the page counter and the last day seen. queryGalleryImages with clearAll resets
 * that state before a fresh query.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.listeneres.GalleryListener;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class GalleryClass {

    /**
     * Values of galleryType; they select both the query built in onPreExecute and the row handler
     * used in runOnCursor.
     */
    public static final int NORAML_GALLERY_QUERY_TYPE = 0;
    public static final int DATES_WITH_PHOTOS_TYPE = 1;
    /**
     * Means no bucket filter; the regular query treats an empty folder name the same way.
     */
    public static final String ALL_FOLDERS = "All Pictures";
    /**
     * Bucket name that queryNewPictures uses for its date-bounded query.
     */
    public static final String CAMERA = "Camera";

    private GalleryTask galleryTask;
    private String selectedFolder = ALL_FOLDERS;
    /**
     * Set when a page returns fewer rows than limit, and cleared only by a clearAll reset.
     */
    private boolean isLastPage = false;
    /**
     * Page size. Together with paging it forms the query clause "limit=offset,count"; for example,
     * paging 2 and limit 30 give "limit=60,30".
     */
    private int limit = 0;
    /**
     * Counts completed pages and is incremented in onPostExecute, so the next query starts at
     * paging * limit.
     */
    private int paging = 0;
    /**
     * Millisecond time of the last day item created, compared with isSameDay to detect a new day;
     * it starts at 0.
     */
    private long lastKnownDate = 0;
    /**
     * When non-null, the regular query is bounded to the 24 hours after this date instead of
     * paging a folder.
     */
    private Date lastDate = null;
    private int galleryType = 0;
    /**
     * Cumulative items across all pages, unlike GalleryTask.photos, which holds only the current
     * page.
     */
    private ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
    private ArrayList<String> thumbnailList = new ArrayList<>();
    private boolean orderByDate = false;
    /**
     * Paths read from preferences; in dates mode, files listed here are not added to a day's
     * images.
     */
    private ArrayList<String> uploadedFiles = new ArrayList<>();
    /**
     * Day strings read from preferences; in dates mode, rows falling on these days are ignored.
     */
    private ArrayList<String> skippedDates = new ArrayList<>();
    private Context activity;
    private GalleryListener callback;
    private int hasGalleryPermission;

    /**
     * Cleared in onPostExecute only by the task still stored in galleryTask, so a replaced task
     * that finishes late leaves it set.
     */
    private boolean isQuerying = false;

    /**
     * Paged constructor: stores the settings and loads uploaded files and skipped dates. It starts
     * the first All Pictures query only when write-storage permission is granted; below Android M,
     * permission is treated as granted.
     */
    public GalleryClass(GalleryListener fragment, Context activity, int limit, boolean orderByDate, int galleryType) {
        this.limit = limit;
        this.callback = fragment;
        this.activity = activity;
        this.orderByDate = orderByDate;
        this.galleryType = galleryType;
        uploadedFiles = PreferencesUtils.readAllUploads(activity);
        skippedDates = PreferencesUtils.readSkippedDates(activity);

        hasGalleryPermission = PackageManager.PERMISSION_DENIED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasGalleryPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasGalleryPermission == PackageManager.PERMISSION_GRANTED) {
                queryGalleryImages(ALL_FOLDERS, false);
            }
        } else {
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
            queryGalleryImages(ALL_FOLDERS, false);
        }

    }

    /**
     * Single-day constructor. It checks read-storage permission and, when granted, queries Camera
     * pictures for the day after lastDate. galleryType stays 0, so normal mode and its
     * date-bounded query are used.
     */
    public GalleryClass(GalleryListener fragment, Context activity, Date lastDate) {

        this.callback = fragment;
        this.activity = activity;
        this.lastDate = lastDate;

        hasGalleryPermission = PackageManager.PERMISSION_DENIED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasGalleryPermission = this.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            hasGalleryPermission = PackageManager.PERMISSION_GRANTED;
        }
        if (hasGalleryPermission == PackageManager.PERMISSION_GRANTED) {
            queryNewPictures(lastDate);
        }
    }

    public ArrayList<PhotoItem> getList() {
        return list;
    }


    public boolean isDoingQuery() {
        return isQuerying;
    }

    public void setOrderByDate(boolean orderByDate) {
        this.orderByDate = orderByDate;
    }

    public void setGalleryType(int galleryType) {
        this.galleryType = galleryType;
    }

    /**
     * Cancels any current task, switches the folder to Camera, clears both lists and starts a new
     * query. paging, isLastPage and lastKnownDate are not reset here.
     */
    public void queryNewPictures(Date date) {
        if (galleryTask != null) {
            galleryTask.cancel(false);
        }
        lastDate = date;
        selectedFolder = CAMERA;
        list.clear();
        thumbnailList.clear();
        galleryTask = new GalleryTask();
        galleryTask.execute();
    }

    /**
     * With clearAll, cancels the current task, resets paging, day tracking and lists, and rereads
     * skipped dates and uploads from preferences. Without it, only the next page is queried with
     * the current state, and the folder argument is not applied.
     */
    public void queryGalleryImages(String folder, boolean clearAll) {

        if (clearAll) {
            if (galleryTask != null) {
                galleryTask.cancel(false);
            }
            isLastPage = false;
            selectedFolder = folder;
            paging = 0;
            list.clear();
            lastKnownDate = 0;
            thumbnailList.clear();
            uploadedFiles.clear();
            skippedDates.clear();

            skippedDates = PreferencesUtils.readSkippedDates(activity);
            uploadedFiles = PreferencesUtils.readAllUploads(activity);
        }
        galleryTask = new GalleryTask();
        galleryTask.execute();
    }

    /**
     * One query-and-convert pass. onPreExecute builds the cursor on the calling thread,
     * doInBackground walks the rows, and onPostExecute closes the cursor and reports the page.
     */
    private class GalleryTask extends AsyncTask<Void, Void, Void> {
        /**
         * Opened in onPreExecute and closed in onPostExecute or onCancelled, whichever runs.
         */
        Cursor thumbnailsCursor;
        /**
         * Items for this page only; runOnCursor creates the list afresh, and it is passed to the
         * listener.
         */
        ArrayList<PhotoItem> photos;
        final String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isQuerying = true;
            switch (galleryType) {

                case DATES_WITH_PHOTOS_TYPE:
                    setQueryForDatesType();
                    break;
                case NORAML_GALLERY_QUERY_TYPE:
                    setQueryForRegularType();
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            if (!isCancelled()) {
                if (thumbnailsCursor != null) {
                    // A short page marks the end; for example, limit 30 with 12 rows sets
                    // isLastPage.
                    if (thumbnailsCursor.getCount() < limit)
                        isLastPage = true;

                    runOnCursor();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            if (thumbnailsCursor != null) {
                thumbnailsCursor.close();
            }
        }

        @Override
        protected void onPostExecute(Void result) {

            if (thumbnailsCursor != null) {
                thumbnailsCursor.close();
            }

            // paging advances even for an empty page, so the next query's offset still moves
            // forward by limit.
            paging++;
            if (galleryType == DATES_WITH_PHOTOS_TYPE) {
                // A trailing day item whose getNumOfPhotosInDate is below 1 is dropped before the
                // page is reported.
                removeLastItemIfHasPictures(photos);
                if (!isLastPage) {
                    // When no day item remains on this page, the next page is requested at once.
                    // The empty folder argument has no effect because clearAll is false. That new
                    // task replaces galleryTask, so isQuerying stays true below.
                    if (photos.size() == 0) {
                        queryGalleryImages("", false);
                    }
                }
            }
            // The listener is told about every finished page, including an empty one.
            callback.nextPage(photos, paging, isLastPage);

            if (galleryTask == this) {
                isQuerying = false;
            }
        }

        /**
         * Looks the path up in uploaded files; a null or empty list means not saved.
         */
        private boolean isPicAlreadySaved(String filePath) {
            if (uploadedFiles != null) {
                if (uploadedFiles.size() > 0) {
                    return uploadedFiles.contains(filePath);
                }
            }
            return false;
        }

        /**
         * Acts only on the last element, and only when it has fewer than one photo for its date;
         * any exception from that check is swallowed.
         */
        private void removeLastItemIfHasPictures(ArrayList<PhotoItem> list) {
            if (list != null) {
                if (list.size() > 0) {
                    int size = list.size() - 1;
                    try {
                        PhotoItem photoItem = list.get(size);
                        if (photoItem != null) {
                            if (photoItem.getNumOfPhotosInDate() < 1) {
                                list.remove(size);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Dates mode, per row. When the row's day differs from lastKnownDate, a new day item is
         * started after pruning an empty previous one. The row is then added as an image of the
         * newest day unless it was already uploaded. Rows on skipped days return early. DATE_ADDED
         * is in seconds, so it is multiplied by 1000; for example, 86,400 becomes 86,400,000 ms.
         */
        private void getListForDates(int columnIndexData, int dateColumnIndex) {
            try {
                int orientationColumnIndex = thumbnailsCursor.getInt(columnIndexData);
                String path = thumbnailsCursor.getString(orientationColumnIndex);
                long mylong = thumbnailsCursor.getLong(dateColumnIndex);
                long date = mylong * 1000;
                String dateString = DateUtils.longToDate(date);

                if (!skippedDates.contains(dateString)) {
                    if (!DateUtils.isSameDay(new Date(date), new Date(lastKnownDate))) {
                        removeLastItemIfHasPictures(photos);
                        PhotoItem photoItem = new PhotoItem(date);
                        lastKnownDate = date;
                        // Rows arrive newest first, so the day item takes the newest picture of
                        // that day as its image.
                        photoItem.setFullImage(Uri.parse(path));
                        photos.add(photoItem);
                        list.add(photoItem);
                    }
                } else {
                    return;
                }
                if (!isPicAlreadySaved(path)) {
                    // Same-day rows are contiguous in the descending order, so the last cumulative
                    // item is the current day's item.
                    if (list.size() > 0)
                        list.get(list.size() - 1).addUriToImages(new PhotoItem(path));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Normal mode, per row. When orderByDate is on, a header item is inserted at each day
         * change. Then an item is built with thumbnail, full path, EXIF rotation, date and GIF
         * flag and added to both the page list and the cumulative list.
         */
        private void getListWithRegularType(int columnIndexData, int dateColumnIndex) {

            int orientationColumnIndex = thumbnailsCursor.getInt(columnIndexData);
            String path = thumbnailsCursor.getString(orientationColumnIndex);
            long mylong = thumbnailsCursor.getLong(dateColumnIndex);
            long date = mylong * 1000;

            if (orderByDate) {
                if (!DateUtils.isSameDay(new Date(date), new Date(lastKnownDate))) {
                    PhotoItem photoItem = new PhotoItem(date);
                    lastKnownDate = date;
                    photos.add(photoItem);
                    list.add(photoItem);
                }
            }

            Uri fullImage = Uri.parse(path);

            Uri thumbnail = uriToThumbnailImage(thumbnailsCursor, activity);
            int naturalOrientation = getOrientation(thumbnailsCursor, activity);
            // An empty Uri means no stored thumbnail was found, so the full image path is used
            // instead.
            if (TextUtils.isEmpty(thumbnail.getPath())) {
                thumbnail = fullImage;
            }
            PhotoItem photoItem = new PhotoItem(thumbnail, fullImage, 0);
            photoItem.setDate(date);

            photoItem.setNaturalRotatation(naturalOrientation);
            checkIfItemIsGif(photoItem);
            photos.add(photoItem);
            list.add(photoItem);
            thumbnailList.add(thumbnail.getPath());
        }

        /**
         * Dates mode always reads the Camera bucket, newest first, one page at the current offset.
         */
        private void setQueryForDatesType() {
            thumbnailsCursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .encodedQuery("limit=" + paging * limit + "," + limit).build(),
                    projection,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = \"Camera\"",
                    null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        /**
         * Chooses one of three queries: a 24-hour window after lastDate in selectedFolder without
         * paging, all images paged, or one folder paged. Each sorts by DATE_ADDED descending.
         */
        private void setQueryForRegularType() {

            if (lastDate != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(lastDate);
                // The upper bound is one calendar day later. Both bounds are divided by 1000 to
                // match DATE_ADDED seconds, and both comparisons are exclusive.
                c.add(Calendar.DAY_OF_YEAR, 1);
                Date dateAfter = c.getTime();
                thumbnailsCursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? AND "
                                + MediaStore.Images.Media.DATE_ADDED + ">? AND " +
                                MediaStore.Images.Media.DATE_ADDED + "<? "
                        , new String[]{"" + selectedFolder, "" + lastDate.getTime() / 1000, "" + dateAfter.getTime() / 1000}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else if (selectedFolder.equals(ALL_FOLDERS) || TextUtils.isEmpty(selectedFolder)) {
                thumbnailsCursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .encodedQuery("limit=" + paging * limit + "," + limit).build(),
                        projection,
                        null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            } else {
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
                thumbnailsCursor = activity.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .encodedQuery("limit=" + paging * limit + "," + limit).build(),
                        projection, selection, new String[]{selectedFolder}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }
        }

        /**
         * Visits every row and dispatches on galleryType. On cancellation it returns at once,
         * leaving photos with the items added so far.
         */
        private void runOnCursor() {
            int columnIndexData = thumbnailsCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateColumnIndex = thumbnailsCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

            photos = new ArrayList<>();
            boolean hasNext = thumbnailsCursor.moveToFirst();
            if (!hasNext) {
                return;
            } else {
                do {
                    if (!isCancelled()) {
                        switch (galleryType) {

                            case NORAML_GALLERY_QUERY_TYPE:
                                getListWithRegularType(columnIndexData, dateColumnIndex);
                                break;
                            case DATES_WITH_PHOTOS_TYPE:
                                getListForDates(columnIndexData, dateColumnIndex);
                                break;
                        }
                    } else {
                        return;
                    }
                } while (thumbnailsCursor.moveToNext());
            }
        }

        /**
         * Looks up the stored thumbnail by the image's _ID. It returns an empty Uri when no
         * thumbnail exists or the lookup throws, and the caller then falls back to the full image.
         */
        private Uri uriToThumbnailImage(Cursor cursor, Context context) {
            try {
                String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String[] thumbColumns = {MediaStore.Images.Thumbnails.DATA};
                Cursor thumbCursor = context.getContentResolver().query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                        MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                        new String[]{_id}, null);

                if (thumbCursor != null && thumbCursor.moveToFirst()) {
                    int thumbColumn = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    String imageLocation = thumbCursor.getString(thumbColumn);
                    thumbCursor.close();
                    return Uri.parse(imageLocation);
                } else {
                    if (thumbCursor != null)
                        thumbCursor.close();
                    return Uri.parse("");

                }
            } catch (Exception e) {
                return Uri.parse("");
            }
        }

        /**
         * Resolves the file path by _ID and reads its EXIF orientation, mapping the rotate tags to
         * 90, 180 or 270 degrees. Any other tag, or an IOException, gives 0.
         */
        private int getOrientation(Cursor cursor, Context context) {
            int orientation = 0;
            String _id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            ContentResolver cr = context.getContentResolver();
            String[] paths = {MediaStore.Images.ImageColumns.DATA};
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths,
                    MediaStore.Images.ImageColumns._ID + "=?", new String[]{String.valueOf(_id)},
                    null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                String orientationImg = cur.getString(0);
                cur.close();
                try {
                    ExifInterface exif = new ExifInterface(orientationImg);
                    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (rotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                    }
                } catch (IOException e) {
                }
            }

            return orientation;
        }

    }


    /**
     * Sets the GIF flag only when ZenrilixUtils.isGif accepts the full image path; otherwise the
     * flag is left as it was.
     */
    private void checkIfItemIsGif(PhotoItem photoItem) {
        if (ZenrilixUtils.isGif(photoItem.getFullImage().getPath()))
            photoItem.setIsGif(true);
    }


}
