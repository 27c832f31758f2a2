package zenrilix.app.com.zenrilix.albumPage;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.OnPostSaveListener;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Albums and posts as the app's own create and upload paths write them (UploadProcessActivity's
 * album with FirebaseUtils.saveAlbum; a post built as ZenrilixUtils.setPostForUpload builds it,
 * its pictures put in storage as SavePost puts them, saved with FirebaseUtils.newSavePost), and
 * the small waits and reads the album tests share.
 */
final class AlbumData {

    private AlbumData() {
    }

    /**
     * Signs the user in again (as the login screen does) and makes them the active user.
     */
    static void signIn(User user) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(user.email, Accounts.PASSWORD);
        settle();
        ZenrilixUtils.setActiveUser(user);
    }

    /**
     * A new album of the signed-in user, written by FirebaseUtils.saveAlbum.
     */
    static Album createAlbum(String name, String privacy) {
        Album album = new Album(name, ZenrilixApplication.currentUser.getUid(), FirebaseUtils.returnKeyForNewAlbum(), 0, "", "", privacy);
        FirebaseUtils.saveAlbum(album, null);
        settle();
        return album;
    }

    /**
     * A post of the signed-in user in the album: both pictures in storage (posts_pics/<id>.jpeg
     * and _thumbnail.jpeg), then the post saved by FirebaseUtils.newSavePost. Returns the post
     * as it was saved (pic and thumbnail are the storage download URLs).
     */
    static Posts uploadPost(Album album, String caption) throws Exception {
        final Posts post = new Posts();
        post.object_id = FirebaseUtils.returnKeyForNewPost();
        post.album = album;
        post.caption = caption;
        post.image_ratio = 1.0f;
        post.user = ZenrilixApplication.currentUser.getCurrentUser();
        post.pic = store(FirebaseUtils.returnRefToPictures().child(post.object_id + ".jpeg"));
        post.thumbnail = store(FirebaseUtils.returnRefToPictures().child(post.object_id + "_thumbnail.jpeg"));
        FirebaseUtils.newSavePost(post, album, new OnPostSaveListener() {
            @Override
            public void done() {
            }

            @Override
            public void error() {
                throw new AssertionError("post not saved");
            }

            @Override
            public void uploadProgress(double progress) {
            }

            @Override
            public void getUrls(String pic, String thumb) {
            }

            @Override
            public void getDeepLink(String url) {
            }
        }, "", false);
        settle();
        // server timestamps of two posts should not be the same millisecond
        Thread.sleep(3);
        return post;
    }

    private static String store(StorageReference reference) throws Exception {
        reference.putBytes(jpeg(), new StorageMetadata.Builder().setContentType("image/jpeg").build());
        Task<Uri> url = reference.getDownloadUrl();
        settle();
        return url.getResult().toString();
    }

    static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, x < 20 ? 0x3366cc : 0xcc6633);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The grid's cell at the position, scrolled to as a user would: the album's header can fill
     * the screen.
     */
    static View cell(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        settle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper until nothing more arrives from the app's worker threads for a while.
     */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (at most about five seconds).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * The texts shown in a view tree, in layout order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The intent as the started activity gets it: Android hands an activity a copy of the intent
     * that went through a Parcel, so its extras are new objects (Robolectric would hand on the
     * caller's own objects).
     */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(AlbumData.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The texts of each row of a list, scrolling to every row in turn.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.add(row == null ? "?" : String.join(" ", texts(row.itemView)));
        }
        return rows;
    }
}
