/*
 * Runs one post upload per queued intent, one at a time on the IntentService worker thread. It
 * reads the post, crop rectangle and rotation from the intent, and for non-GIF images crops,
 * rotates and compresses them into a PhotoItem. It then registers the post as uploading and hands
 * it to SavePost. Results go out as local broadcasts on BROADCAST_ACTION with the post under
 * "post_id_extra": a DB-saved broadcast before the upload, then success from done() or a failure
 * flag from error(), the rejected-input branch or the catch block. On success the original picture
 * path is also added to the preference stores that ZenrilixHelperWorker reads.
 */
package zenrilix.app.com.zenrilix.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.joinAlbum.SavePost;
import zenrilix.app.com.zenrilix.listeneres.OnPostSaveListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;
import zenrilix.app.com.zenrilix.utils.WhatsappCompress;

public class UploadPostsService extends IntentService {

    /**
     * Action of every local broadcast this service sends; receivers tell the cases apart by the
     * three extras below.
     */
    public static final String BROADCAST_ACTION = "zenrilix.app.com.zenrilix.services.UploadPostsService";
    /**
     * True only in the broadcast sent from done(); false in the DB-saved broadcast and in every
     * failure broadcast.
     */
    public static final String BROADCAST_STATUS = "BROADCAST_STATUS";
    /**
     * Set only on the broadcast sent right after the post is queued in Firebase, before SavePost
     * runs.
     */
    public static final String BROADCAST_DB_SAVED = "BROADCAST_DB_SAVED";
    /**
     * Set true on each failure broadcast: a SavePost error, a rejected post or null crop result,
     * or a thrown exception.
     */
    public static final String BROADCAST_UPLOAD_FAILED = "BROADCAST_UPLOAD_FAILED";
    /**
     * Kept as a field so the done() callback can call setRunning(false) on the instance created in
     * onHandleIntent.
     */
    SavePost savePost;
    WhatsappCompress compress;
    int counter = 0;

    public UploadPostsService() {
        super(UploadPostsService.class.getSimpleName());
    }

    public UploadPostsService(String name) {
        super(name);
    }

    /**
     * The intent's data URI is the source image. "rect" may be absent, which leaves the image
     * uncropped, and "rotation" defaults to 0.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final Posts post = intent.getParcelableExtra("post_upload");
        final boolean isCreateAlbum = intent.getBooleanExtra("is_create_album", false);
        final String fileName = intent.getStringExtra("file_name");
        Rect rect = intent.getParcelableExtra("rect");
        int degreesToRotate = intent.getIntExtra("rotation", 0);

        counter++;

        Uri uri = intent.getData();
        PhotoItem item = new PhotoItem(uri, uri, 0);
        item.setRotateDagrees(degreesToRotate);
        // GIFs are detected from the post's file name and skip cropItem, so their PhotoItem keeps
        // the URIs it was built with.
        if (!TextUtils.isEmpty(post.fileName)) {
            if (ZenrilixUtils.isGif(post.fileName)) {
                post.isGif = true;
            }

            item.setFileName(post.fileName);
        }

        try {
            if (!post.isGif) {
                item = cropItem(item, rect, post);
            }

            // item is null when cropItem could not decode the image or threw, which routes to the
            // failure branch below.
            if (NullUtils.checkPosts(post) && item != null) {
                post.pic = item.getFullImage().getPath();
                // Captured as a final local so done() removes exactly the path that was added to
                // uploadingImages.
                final String path = post.pic;
                ZenrilixApplication.uploadingImages.add(post.pic);
                ZenrilixApplication.currentUser.addPostsToList(post.object_id, post.album.object_id);

                // The post is queued in Firebase and announced before the upload starts, so
                // receivers learn of it before any success or failure broadcast.
                FirebaseUtils.addPostToUploads(post);
                Intent databaseIntent = new Intent(BROADCAST_ACTION).putExtra(BROADCAST_DB_SAVED, true);
                databaseIntent.putExtra(BROADCAST_STATUS, false);
                databaseIntent.putExtra("post_id_extra", post);
                LocalBroadcastManager.getInstance(UploadPostsService.this)
                        .sendBroadcast(databaseIntent);

                ZenrilixApplication.currentUser.addPostsToList(post.object_id, post.album.object_id);
                // SavePost performs the upload and reports back through this listener; the
                // progress, URL and deep-link callbacks do nothing here.
                savePost = new SavePost(item, UploadPostsService.this, post, isCreateAlbum, "", new OnPostSaveListener() {

                    @Override
                    public void uploadProgress(double percentage) {

                    }

                    @Override
                    public void getUrls(String fullUrl, String thumbUrl) {

                    }

                    @Override
                    public void getDeepLink(String deepLinkUrl) {

                    }

                    @Override
                    public void error() {
                        ZenrilixApplication.analytics.uploadFailed();
                        ZenrilixApplication.currentUser.removePostsFromList(post.object_id);
                        FirebaseUtils.removePostFromUploadsQueue(post.object_id, post.album.object_id);

                        Intent intent = new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, false);
                        intent.putExtra("post_id_extra", post);
                        intent.putExtra(BROADCAST_UPLOAD_FAILED, true);
                        LocalBroadcastManager.getInstance(UploadPostsService.this)
                                .sendBroadcast(intent);

                    }

                    @Override
                    public void done() {
                        ZenrilixApplication.uploadingImages.remove(path);
                        if (post.isCoverPhoto) {
                            FirebaseUtils.changeCoverPhotoQueue(post.album, post.pic);
                        }

                        // Records the original path per album and in the overall upload list,
                        // which ZenrilixHelperWorker reads to skip already uploaded pictures.
                        if (!TextUtils.isEmpty(post.originalPicPath)) {
                            // Both stores are read fresh each time. Example: a map {A:[p1]} with
                            // album A and path p2 becomes {A:[p1,p2]}, while a new album B gets
                            // [p2]. The per-album list skips duplicates, but previousUploads is
                            // appended to unconditionally.
                            HashMap<String, ArrayList<String>> hashMap = PreferencesUtils.readHashMapFromFile(UploadPostsService.this.getApplicationContext());
                            ArrayList<String> previousUploads = PreferencesUtils.readAllUploads(UploadPostsService.this.getApplicationContext());
                            ArrayList<String> list = null;

                            if (hashMap != null) {
                                list = hashMap.get(post.album.object_id);
                            } else {
                                hashMap = new HashMap<String, ArrayList<String>>();
                            }

                            if (list != null) {
                                if (!list.contains(post.originalPicPath)) {
                                    list.add(post.originalPicPath);
                                }
                            } else {
                                list = new ArrayList<String>();
                                list.add(post.originalPicPath);
                            }

                            previousUploads.add(post.originalPicPath);
                            hashMap.put(post.album.object_id, list);
                            PreferencesUtils.writeMapToFile(hashMap, UploadPostsService.this.getApplicationContext());

                            PreferencesUtils.writeToAllUploads(previousUploads, UploadPostsService.this.getApplicationContext());
                        }

                        // Removes the file named by the intent's "file_name" extra from internal
                        // storage once the upload has finished.
                        BitmapUtils.deleteFileFromInternalStorage(UploadPostsService.this, fileName);
                        ZenrilixApplication.currentUser.removePostsFromList(post.object_id);
                        savePost.setRunning(false);
                        Intent intent = new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, true);
                        intent.putExtra("post_id_extra", post);
                        LocalBroadcastManager.getInstance(UploadPostsService.this)
                                .sendBroadcast(intent);
                    }
                });
            } else {
                // Reached when NullUtils.checkPosts rejects the post or cropping returned null. It
                // removes the post from the user's list and the uploads queue and broadcasts a
                // failure, without an analytics event.
                ZenrilixApplication.currentUser.removePostsFromList(post.object_id);
                FirebaseUtils.removePostFromUploadsQueue(post.object_id, post.album.object_id);

                intent = new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, false);
                intent.putExtra(BROADCAST_UPLOAD_FAILED, true);
                intent.putExtra("post_id_extra", post);
                LocalBroadcastManager.getInstance(UploadPostsService.this)
                        .sendBroadcast(intent);
            }
        } catch (Exception ex) {
            // Any exception from cropping, registration or SavePost construction ends here, with
            // the same cleanup and failure broadcast as error().
            ZenrilixApplication.analytics.uploadFailed();
            ZenrilixApplication.currentUser.removePostsFromList(post.object_id);
            FirebaseUtils.removePostFromUploadsQueue(post.object_id, post.album.object_id);

            intent = new Intent(BROADCAST_ACTION).putExtra(BROADCAST_STATUS, false);
            intent.putExtra("post_id_extra", post);
            intent.putExtra(BROADCAST_UPLOAD_FAILED, true);
            LocalBroadcastManager.getInstance(UploadPostsService.this)
                    .sendBroadcast(intent);
        }
    }

    private void compressUri(PhotoItem pic, PhotoItem pictureItem, Posts post) {
    }

    /**
     * Decodes the item's image, applies the optional crop and then the rotation, saves the result
     * under the item's file name, and compresses it into a medium image and a thumbnail. Returns
     * null if decoding fails or any step throws, logging the message; otherwise returns the same
     * item with updated URIs.
     */
    private PhotoItem cropItem(PhotoItem item, Rect rect, Posts post) {
        try {
            compress = new WhatsappCompress(getApplicationContext());
            Bitmap bitmap;

            bitmap = BitmapUtils.getBitmapFromPhotoItem(item, getApplicationContext());

            if (bitmap == null) {
                return null;
            }

            if (!post.isGif) {
                if (rect != null) {
                    // Cropping happens before rotation, so rect is in the unrotated bitmap's
                    // coordinates and must lie inside it, or createBitmap throws and null is
                    // returned. Example: rect (10,20)-(110,220) yields a 100x200 bitmap.
                    bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                }

                if (item.getRotateDagrees() != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, item.getRotateDagrees());
                }

                // The internal file is written first, and its path is passed to compressImage
                // together with the bitmap.
                String path = BitmapUtils.saveBitmapToInternalStorage(bitmap, ZenrilixApplication.currentUser.getApplicationContext(), item.getFileName());

                String medium = compress.compressImage(path, bitmap);
                String returnedThumb = compress.getThumb(bitmap);

                // Recycling comes only after both compress calls, since they still read the
                // bitmap.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                // A non-empty medium path becomes the full image, and also the thumbnail when no
                // thumb came back; a returned thumb always becomes the thumbnail. If medium is
                // empty, the full image keeps its earlier URI.
                boolean saveThumb = !TextUtils.isEmpty(returnedThumb);

                if (!TextUtils.isEmpty(medium)) {
                    item.setFullImage(Uri.parse(medium));
                    if (!saveThumb) {
                        item.setThumbnail(Uri.parse(medium));
                    }
                }

                if (saveThumb) {
                    item.setThumbnail(Uri.parse(returnedThumb));
                }
            }

            return item;
        } catch (Exception ex) {
            Log.d("exceptions", ex.getLocalizedMessage());
        }
        return null;
    }
}
