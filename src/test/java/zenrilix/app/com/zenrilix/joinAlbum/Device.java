package zenrilix.app.com.zenrilix.joinAlbum;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.MediaStoreProvider;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.services.UploadPostsService;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.ui.fragments.EditPhotoFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewAlbumFormFragment;
import zenrilix.app.com.zenrilix.ui.fragments.NewGalleryFragment;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's side of the photo jobs: photos in the camera folder and in the media provider, the
 * storage permissions granted, the app's background work run, and the app's data read back.
 */
final class Device {

    private static int started = 0;
    private static final List<Intent> pendingUploads = new ArrayList<>();

    private Device() {
    }

    /**
     * Grants the storage permissions, installs the media provider and has AsyncTasks run their
     * background part at once when started (their results still come through the main looper).
     */
    static void setUp() {
        pendingUploads.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Takes a photo: a width x height JPEG of one colour, with a white square in its top-left
     * quarter, saved in DCIM/&lt;folder&gt; and added to the media provider as taken and added at
     * the given time. Returns its file.
     */
    static File takePhoto(String folder, String name, int width, int height, int color, long takenAt) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width / 2f, height / 2f, white);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        values.put(MediaStore.Images.Media.DATE_ADDED, takenAt / 1000);
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Today at the given time, in milliseconds.
     */
    static long todayAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The content Uri the media provider gives the photo, as another app shares it.
     */
    static Uri contentUri(File photo) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{photo.getAbsolutePath()}, null);
        try {
            cursor.moveToFirst();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
        } finally {
            cursor.close();
        }
    }

    /**
     * An album of mine, saved by the app as the album form saves it.
     */
    static Album myAlbum(String name, String privacy) {
        User me = ZenrilixApplication.currentUser.getCurrentUser();
        Album album = new Album(name, me.object_id, FirebaseUtils.returnKeyForNewAlbum(), 0, "", "", privacy);
        album.created_user = me;
        FirebaseUtils.saveAlbum(album, null);
        idle();
        return album;
    }

    /**
     * What the backend writes to my_albums of the signed-in user when a post is added to one of
     * their albums.
     */
    static void listInMyAlbums(Album album) {
        Map<String, Object> update = new HashMap<>();
        update.put("updated_at", System.currentTimeMillis());
        update.put("type", "created");
        update.put("album", album.AlbumDictionaryToMap());
        User me = ZenrilixApplication.currentUser.getCurrentUser();
        update.put("user", me.postsUserToMap());
        update.put("post", new Posts("", FirebaseUtils.returnKeyForNewPost(), "", "", album, 1.0f, me).toMap());
        FirebaseDatabase.getInstance().getReference().child("my_albums")
                .child(ZenrilixApplication.currentUser.getUid()).child(album.object_id).setValue(update);
        idle();
    }

    /**
     * The album form as ZenrilixUtils.createNewAlbum opens it from the Create tab.
     */
    static UploadProcessActivity openCreateAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadProcessActivity.class)
                .putExtra("is_create_album", true)
                .putExtra("enter_from", "action bar");
        UploadProcessActivity activity = Robolectric.buildActivity(UploadProcessActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static NewAlbumFormFragment albumForm(UploadProcessActivity activity) {
        return (NewAlbumFormFragment) activity.getFragmentManager().findFragmentByTag(NewAlbumFormFragment.TAG);
    }

    /**
     * Types the album's name in the album form and taps done.
     */
    static void nameAlbum(UploadProcessActivity activity, String name) {
        ((EditText) albumForm(activity).getView().findViewById(R.id.albumNameEditText)).setText(name);
        albumForm(activity).getView().findViewById(R.id.doneTitle).performClick();
        idle();
    }

    /**
     * The add-photos screen as ZenrilixUtils.joinAlbum opens it from the album page's button.
     */
    static UploadProcessActivity openAddPhotos(Album album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadProcessActivity.class)
                .putExtra("is_create_album", false)
                .putExtra("origin", "album page")
                .putExtra("user_id", "")
                .putExtra("album", album)
                .putExtra("enter_from", "album page");
        UploadProcessActivity activity = Robolectric.buildActivity(UploadProcessActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static NewGalleryFragment gallery(UploadProcessActivity activity) {
        return (NewGalleryFragment) activity.getFragmentManager().findFragmentByTag(NewGalleryFragment.TAG);
    }

    static EditPhotoFragment editor(UploadProcessActivity activity) {
        return (EditPhotoFragment) activity.getFragmentManager().findFragmentByTag(EditPhotoFragment.TAG);
    }

    static RecyclerView galleryGrid(UploadProcessActivity activity) {
        return gallery(activity).getView().findViewById(R.id.galleryGridView);
    }

    /**
     * In the gallery shown, waits for its items, taps the photos at the given positions and goes
     * on to the edit screen, and waits there until the first photo is shown.
     */
    static void choosePhotos(UploadProcessActivity activity, int items, int... positions) {
        final RecyclerView grid = galleryGrid(activity);
        waitFor("the gallery", () -> grid.getAdapter().getItemCount() == items);
        for (int position : positions) {
            tapItem(grid, position);
        }
        gallery(activity).getView().findViewById(R.id.doneTitle).performClick();
        idle();
        final CropImageView photo = editor(activity).getView().findViewById(R.id.filterPhoto);
        waitFor("the photo to edit", () -> photo.getCropRect() != null);
    }

    /**
     * Taps done on the edit screen and waits for the app to take the photos.
     */
    static void doneEditing(UploadProcessActivity activity) {
        editor(activity).getView().findViewById(R.id.doneTitle).performClick();
        waitFor("the photos to be handed on", () -> shown(activity.findViewById(R.id.savingAlbum)));
    }

    /**
     * The main screen as ZenrilixUtils.callFeed opens it.
     */
    static ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        idle();
        return main;
    }

    /**
     * Lets time pass on the main thread.
     */
    static void idle(Duration time) {
        shadowOf(getMainLooper()).idleFor(time);
    }

    static void idle() {
        idle(Duration.ofMillis(200));
    }

    /**
     * Lets the main thread run while other threads of the app work, until the condition holds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the item at the adapter position of a list, as laid out on screen.
     */
    static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("No item shown at position " + position);
        }
        holder.itemView.performClick();
        idle();
    }

    /**
     * The upload services the app has started and that have not run yet.
     */
    static int startedUploads() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && UploadPostsService.class.getName().equals(next.getComponent().getClassName())) {
                pendingUploads.add(next);
            }
        }
        return pendingUploads.size();
    }

    /**
     * Runs, as Android runs them, the upload services the app has started: each one is created
     * and handed its intent, its worker thread handles it, and the main thread then completes
     * what it started. Returns their intents.
     */
    static List<Intent> runUploads() {
        startedUploads();
        List<Intent> intents = new ArrayList<>(pendingUploads);
        pendingUploads.clear();
        for (Intent intent : intents) {
            ServiceController<UploadPostsService> service = Robolectric.buildService(UploadPostsService.class, intent).create();
            service.startCommand(0, ++started);
            Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(worker).idle();
            idle();
            idle();
            service.destroy();
        }
        idle();
        return intents;
    }

    /**
     * The value at a path of the app's database: a Map for objects, else a String, Long, Double
     * or Boolean; null when there is none.
     */
    @SuppressWarnings("unchecked")
    static <T> T value(String path) {
        return (T) Db.get(path);
    }

    /**
     * The children at a path of the app's database (empty when there are none).
     */
    static Map<String, Object> children(String path) {
        Map<String, Object> children = value(path);
        return children != null ? children : new HashMap<String, Object>();
    }

    /**
     * The file a download URL of the storage points at.
     */
    static File stored(String downloadUrl) {
        return new File(Uri.parse(downloadUrl).getPath());
    }

    /**
     * The size of a stored image, decoded from its file.
     */
    static int[] size(File image) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(image)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The post ids kept in the app's SQLite table of posts waiting to be saved.
     */
    static List<String> savedPostsInDb() {
        List<String> ids = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("ZenrilixAlbums.db");
        if (!file.exists()) {
            return ids;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM saved_posts", null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndexOrThrow("object_id")));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return ids;
    }

    /**
     * Whether the view is shown on screen: it and all its parents visible.
     */
    static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
