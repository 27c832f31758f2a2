/*
 * Crops queued photos one at a time on a background thread and reports each result to a
 * CropperListener. Callers add a photo and its post as a pair, and the two lists stay
 * index-aligned, so the heads of both lists belong together. A CropTask handles only the head
 * pair. Its onPostExecute then starts a fresh task while anything is still queued, so the queue
 * drains at one task per item.
 */
package zenrilix.app.com.zenrilix.joinAlbum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CropperListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;

public class CropClass {

    private Activity activity;
    /**
     * Index-aligned with posts; both lists are guarded by locking on this list.
     */
    private ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
    private ArrayList<Posts> posts = new ArrayList<>();
    private CropTask cropTask;
    private CropperListener callback;

    public CropClass(Activity context, CropperListener listener) {
        activity = context;
        callback = listener;
        cropTask = new CropTask();
    }

    public boolean isRunning() {
        return cropTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void addPhotoItemToCropList(PhotoItem photoItem, Posts post) {
        synchronized (list) {
            list.add(photoItem);
            posts.add(post);
        }
        // Starts a new task only when none is running; a running task reaches the added pair later
        // through its onPostExecute chain.
        if (cropTask.getStatus() != AsyncTask.Status.RUNNING) {
            // an AsyncTask can only be executed once
            cropTask = new CropTask();
            cropTask.execute();
        }
    }

    private class CropTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                PhotoItem photoItem;
                Posts post;
                synchronized (list) {
                    photoItem = list.get(0);
                    post = posts.get(0);
                }
                // When cropping throws or yields no bitmap, cropImage returns null, and that null
                // is stored as the full image and passed to the listener.
                photoItem.setFullImage(cropImage(photoItem));

                if (callback != null) {
                    callback.done(photoItem, post);
                }
                // Removing the head here, before onPostExecute runs, lets the size check there
                // count only pairs still waiting.
                synchronized (list) {
                    list.remove(0);
                    posts.remove(0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (list.size() > 0) {
                cropTask = new CropTask();
                cropTask.execute();
            }
        }

        /**
         * Loads the item's bitmap and cuts out its crop rectangle when one is set. It saves the
         * result to internal storage under the item's file name and returns that location as a
         * Uri. Any exception is logged and gives null.
         */
        private Uri cropImage(PhotoItem item) {
            try {
                Rect rect = item.getCropRect();

                Bitmap bitmap = BitmapUtils.getBitmapFromPhotoItem(item, activity);

                if (item.getCropRect() != null)
                    bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                if (bitmap != null) {
                  return Uri.parse(BitmapUtils.saveBitmapToInternalStorage(bitmap, ZenrilixApplication.currentUser.getApplicationContext(), item.getFileName()));
                }
            } catch (Exception e) {
               Log.d("exceptions" , e.getLocalizedMessage());
            }
            return  null;
        }


    }
}
