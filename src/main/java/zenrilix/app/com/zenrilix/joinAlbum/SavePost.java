/*
 * Uploads a post's full image and its thumbnail to Firebase Storage, and once both download URLs
 * are known, passes the post to FirebaseUtils.newSavePost. Each constructor stores its inputs,
 * marks the save as running and at once executes a saveFile AsyncTask named after the post's
 * object_id. The task's background step starts both uploads, which then finish asynchronously
 * through Task continuations. The inner task shares the outer fields postToSave, listener,
 * isRunning and the two UploadTask references: the callbacks write the URLs into postToSave, and
 * isRunning is a one-shot guard so the callback failure branches report at most once. cancelPost
 * stops whichever uploads have started.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.OnPostSaveListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.WhatsappCompress;

public class SavePost {
    /**
     * Full-size upload, set once it starts so cancelPost can cancel it; cancelPost then clears it.
     */
    UploadTask uploadPicTask;
    /**
     * Thumbnail upload, handled by cancelPost in the same way as uploadPicTask.
     */
    UploadTask uploadThumbTask;
    /**
     * Assigned and executed by every constructor, so cancelPost can use it without a null check.
     */
    private saveFile saveThread;
    private WhatsappCompress compress;
    private PhotoItem photoItemToUpload;
    private Bitmap picToUpload;
    private Context context;
    private Posts postToSave;
    private Uri picToUploadUri;
    /**
     * Passed unchanged to FirebaseUtils.newSavePost.
     */
    private String inspiredPostId;
    /**
     * Decides whether saveFile receives postToSave.album or null, and is also forwarded to
     * newSavePost.
     */
    private boolean isCreateAlbum;
    private OnPostSaveListener listener;
    public long sizeInMb;
    private boolean showedCongratsScreen = false;

    public boolean isCreateAlbum() {
        return isCreateAlbum;
    }

    public void setCreateAlbum(boolean createAlbum) {
        isCreateAlbum = createAlbum;
    }

    public boolean isShowedCongratsScreen() {
        return showedCongratsScreen;
    }

    public void setShowedCongratsScreen(boolean showedCongratsScreen) {
        this.showedCongratsScreen = showedCongratsScreen;
    }

    /**
     * The work starts inside the constructor, so callbacks can reach the listener as soon as the
     * AsyncTask runs. Only this constructor also builds a WhatsappCompress helper.
     */
    public SavePost(Uri picToUploadUri, Context context, Posts postToSave, boolean isCreateAlbum, String inspiredPostId, OnPostSaveListener listener) {
        this.listener = listener;
        this.picToUploadUri = picToUploadUri;
        this.context = context;
        this.postToSave = postToSave;
        this.inspiredPostId = inspiredPostId;
        this.isCreateAlbum = isCreateAlbum;
        compress = new WhatsappCompress(context);
        isRunning = true;
        if (isCreateAlbum) {
            saveThread = new saveFile(postToSave.object_id, postToSave.album);
        } else {
            saveThread = new saveFile(postToSave.object_id, null);
        }
        saveThread.execute();
    }

    /**
     * Only this constructor sets photoItemToUpload, and the background step reads both image files
     * from it.
     */
    public SavePost(PhotoItem photoItemToUpload, Context context, Posts postToSave, boolean isCreateAlbum, String inspiredPostId, OnPostSaveListener listener) {
        this.listener = listener;
        this.photoItemToUpload = photoItemToUpload;
        this.context = context;
        this.postToSave = postToSave;
        this.inspiredPostId = inspiredPostId;
        this.isCreateAlbum = isCreateAlbum;
        isRunning = true;
        if (isCreateAlbum) {
            saveThread = new saveFile(postToSave.object_id, postToSave.album);
        } else {
            saveThread = new saveFile(postToSave.object_id, null);
        }
        saveThread.execute();
    }

    /**
     * Keeps the bitmap in picToUpload; saveFile's onPostExecute recycles it and clears the field
     * once the background step returns.
     */
    public SavePost(OnPostSaveListener listener, Bitmap picToUpload, Context context, Posts postToSave, boolean isCreateAlbum, String inspiredPostId) {
        this.listener = listener;
        this.picToUpload = picToUpload;
        this.context = context;
        this.postToSave = postToSave;
        this.inspiredPostId = inspiredPostId;
        this.isCreateAlbum = isCreateAlbum;
        isRunning = true;
        if (isCreateAlbum) {
            saveThread = new saveFile(postToSave.object_id, postToSave.album);
        } else {
            saveThread = new saveFile(postToSave.object_id, null);
        }
        saveThread.execute();
    }

    /**
     * Field initialisers run before any constructor body, whatever their place in the source, so
     * this false does not overwrite the true that the constructors set.
     */
    private boolean isRunning = false;

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * Leaves isRunning as it is, so an upload cancelled here that completes unsuccessfully still
     * reaches the failure branch and notifies the listener, unless setRunning(false) was called
     * first.
     */
    public void cancelPost() {
        if (uploadPicTask != null) {
            uploadPicTask.cancel();
        }
        if (uploadThumbTask != null) {
            uploadThumbTask.cancel();
        }
        saveThread.cancel(true);
        uploadPicTask = null;
        uploadThumbTask = null;
    }

    String path = "";

    public void setListener(OnPostSaveListener listener) {
        this.listener = listener;
    }

    /**
     * fileName is the post's object_id and becomes the storage object name. album is null unless
     * isCreateAlbum. The two done flags record which half already has its download URL, so
     * newSavePost runs only after both do.
     */
    public class saveFile extends AsyncTask<Void, Void, Integer> {

        private String fileName;
        private Album album;
        private boolean doneWithPic = false;
        private boolean doneWithThumbnail = false;

        public saveFile(String fileName, Album a) {
            this.fileName = fileName;
            this.album = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Records the failure in analytics, logs it and then tells the listener.
         */
        private void uploadFailed(String error) {
            ZenrilixApplication.analytics.failedWithPhoto(error);
            Log.d("exceptions", error);
            listener.error();
        }


        /**
         * Decodes a bitmap from the photo item and stores height over width as the image ratio;
         * for example, 1200 by 800 pixels gives 1200 / 800 = 1.5. It then starts the thumbnail
         * upload and the full upload.
         */
        private void uploadFromOldUri(PhotoItem photoItem) {
            picToUpload = BitmapUtils.getBitmapFromPhotoItem(photoItem, context);
            if (picToUpload != null) {
                postToSave.image_ratio = (float) picToUpload.getHeight() / picToUpload.getWidth();
                setStorageForUpload(picToUpload, true, postToSave.isGif);
                setStorageForUpload(picToUpload, false, postToSave.isGif);
            } else {
                uploadFailed("old uri not working");
            }

        }


        /**
         * Starts the thumbnail and then the full image; both run at the same time, and neither
         * waits for the other. Nothing starts when photoItemToUpload is null.
         */
        private void uploadPhotoItem() {
            if (photoItemToUpload != null) {
                setStorageForUpload(picToUpload, true, postToSave.isGif);
                setStorageForUpload(picToUpload, false, postToSave.isGif);

            }

        }

        @Override
        protected Integer doInBackground(Void... ttt) {
            uploadPhotoItem();
            return 0;
        }

        /**
         * Runs after doInBackground returns, which is while the uploads may still be running; they
         * read from photoItemToUpload's files, not from this bitmap.
         */
        @Override
        protected void onPostExecute(Integer s) {
            if (picToUpload != null) {
                picToUpload.recycle();
                picToUpload = null;
            }

        }


        /**
         * Picks the upload source (GIF bytes, or a file stream for the thumbnail or the full
         * JPEG), keeps the UploadTask for cancelPost, then chains a download-URL request whose
         * result fills postToSave.
         */
        private void uploadPicsWithPhotoItem(final StorageReference reference, final float dimen, final boolean isThumbnail, boolean isGif) {
            UploadTask up = null;
            // Create file metadata including the content type
            if (isGif && !isThumbnail) {
                // Reached only for the full image of a GIF post; the thumbnail of a GIF always
                // takes the JPEG branch.
                StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/gif").build();
                byte[] bytes = BitmapUtils.getGifData(photoItemToUpload.getFullImage(), context);
                // With null bytes no upload task is created, so doneWithPic stays false and
                // newSavePost never runs, even if the thumbnail succeeds.
                if (bytes != null) {
                    uploadPicTask = reference.putBytes(bytes, metadata);
                    up = uploadPicTask;
                } else {
                    uploadFailed("Could upload Gif");
                    return;
                }
            } else {
                StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/jpeg").build();
                try {
                    if (isThumbnail) {
                        // A missing file throws FileNotFoundException here, which the catch below
                        // turns into a listener error.
                        FileInputStream stream = new FileInputStream(new File(photoItemToUpload.getThumbnail().getPath()));
                        uploadThumbTask = reference.putStream(stream, metadata);
                        up = uploadThumbTask;

                    } else {
                        FileInputStream stream = new FileInputStream(new File(photoItemToUpload.getFullImage().getPath()));
                        uploadPicTask = reference.putStream(stream, metadata);
                        up = uploadPicTask;
                    }

                } catch (Exception e) {
                    // Reports to the listener without checking or clearing isRunning.
                    listener.error();
                    return;
                }
            }

            if (up != null) {
                try {
                    // Turns the finished upload into a download-URL request; throwing here makes
                    // the chained task fail and go to onComplete.
                    up.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            if (!task.isSuccessful()) {
                                // When both halves fail, only the first reports the error.
                                if (isRunning) {
                                    isRunning = false;
                                    uploadFailed("error with task");
                                }
                                // The chained task fails; onComplete then sees isRunning already
                                // false and sends no second error.
                                throw new Exception("error with task", task.getException());
                            }
                            return reference.getDownloadUrl();
                        }

                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            // Whichever half finishes second saves the post. Example: the
                            // thumbnail completes first and sets doneWithThumbnail while
                            // doneWithPic is false, so nothing is saved. When the full image
                            // completes, it sets doneWithPic, sees the thumbnail done and calls
                            // newSavePost.
                            if (task.isSuccessful()) {
                                String downloadUri = task.getResult().toString();
                                if (isThumbnail) {
                                    postToSave.thumbnail = downloadUri;
                                    doneWithThumbnail = true;
                                    if (doneWithPic) {
                                        FirebaseUtils.newSavePost(postToSave, album, listener, inspiredPostId, isCreateAlbum);
                                    }
                                } else {
                                    doneWithPic = true;
                                    postToSave.pic = downloadUri;
                                    if (doneWithThumbnail) {
                                        FirebaseUtils.newSavePost(postToSave, album, listener, inspiredPostId, isCreateAlbum);
                                    }
                                }

                            } else {
                                // The guard lets only the first failure reach the listener. A
                                // failed download-URL request gets here with isRunning still true;
                                // a failed upload was already reported in the continuation.
                                if (isRunning) {
                                    doneWithPic = false;
                                    doneWithThumbnail = false;
                                    listener.error();
                                    isRunning = false;
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // Only logged; the listener is not told.
                    Log.d("jordan", "upload exception " + e.getLocalizedMessage());
                }

            } else {
                listener.error();
            }
        }


        /**
         * Builds the storage name from fileName. For object_id "abc" in a GIF post, the full image
         * is "abc.gif" and the thumbnail "abc_thumbnail.jpeg"; otherwise the full image is
         * "abc.jpeg".
         */
        private void setStorageForUpload(final Bitmap b, final boolean isThumbnail, boolean isGif) {
            StorageReference imageRef = null;
            float dimen = 0;
            String ext = ".jpeg";
            if (isGif && !isThumbnail) {
                ext = ".gif";
            }
            if (isThumbnail) {
                imageRef = FirebaseUtils.returnRefToPictures().child(fileName + "_thumbnail.jpeg");
                dimen = 300;
            } else {
                imageRef = FirebaseUtils.returnRefToPictures().child(fileName + ext);
                dimen = 800;
            }
            uploadPicsWithPhotoItem(imageRef, dimen, isThumbnail, isGif);
        }

    }
}
