/*
 * Tests the post menu, which opens in two ways: postMenu taps the more button in the posts
 * browser, and longPressTile long-presses a tile on the album page. Both build MenuActivity from
 * the intent that was recorded and then settle. The tests reach the browser through
 * PostsBrowserTest.albumPage and tapTile. Cover changes and deletes show up in Db as queued tasks
 * read with Db.tasks. Which entries the menu shows depends on who owns the album and the post, so
 * each test chooses the signed-up user and the sign-in order to match.
 */
package zenrilix.app.com.zenrilix.albumPage;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.ui.MenuActivity;
import zenrilix.app.com.zenrilix.ui.NewAlbumPageActivity;
import zenrilix.app.com.zenrilix.ui.PostsBrowserActivity;
import zenrilix.app.com.zenrilix.ui.ReportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.createAlbum;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.settle;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.uploadPost;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.waitFor;
import static zenrilix.app.com.zenrilix.albumPage.PostsBrowserTest.albumPage;
import static zenrilix.app.com.zenrilix.albumPage.PostsBrowserTest.tapTile;

/**
 * The post menu, opened from the more button of a post in the posts browser or by a
 * long press on a tile of the album page.
 */
@RunWith(RobolectricTestRunner.class)
public class PostMenuTest {

    /**
     * The menu is started by the browser, not created directly, so its intent carries whatever the
     * browser puts in it. settle lets its first layout and loads finish.
     */
    static MenuActivity postMenu(PostsBrowserActivity browser) {
        browser.findViewById(R.id.more_button).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        settle();
        return menu;
    }

    /**
     * A long press on the thumbnail at the given grid position opens the menu straight from the
     * album page, with no browser in between; position 1 is the first tile.
     */
    static MenuActivity longPressTile(NewAlbumPageActivity page, int position) {
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        AlbumData.cell(grid, position).findViewById(R.id.thumbnail).performLongClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        return menu;
    }

    @Test
    public void downloadingAPostSavesItsImageOnTheDevice() throws Exception {
        Accounts.signUp("eli");
        Album album = createAlbum("Trip", "PUBLIC");
        uploadPost(album, "sunset");
        Accounts.signUp("dana");

        // Passing 2 rows waits for the title row plus eli's one post, which dana then opens.
        MenuActivity menu = postMenu(tapTile(albumPage(album, 2), 1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.downloadImage).getVisibility());
        menu.findViewById(R.id.downloadImage).performClick();
        // the app may not write to the device yet: it asks, then asks Android for the permission
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save the photos you take in the app to your gallery too?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The shadow records the permissions requested and the request code, which are needed to
        // answer the request below.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the test grants the
        // permission and delivers the result with the same request code.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // The image must land in a Zenrilix folder under the public Pictures directory, as exactly
        // one non-empty file.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zenrilix").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverChosenInThePostsBrowserShowsOnTheAlbumPage() throws Exception {
        // dana creates the album and uploads the post, so she owns both, and the cover entry is
        // available to her.
        Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts post = uploadPost(album, "sunset");
        NewAlbumPageActivity page = albumPage(album, 2);
        PostsBrowserActivity browser = tapTile(page, 1);

        postMenu(browser).findViewById(R.id.setAlbumCover).performClick();
        settle();
        // Setting the cover is not written to the album directly; it is queued as exactly one
        // change_album_cover_photo task that carries the post's picture and the album.
        List<Map<String, Object>> cover = Db.tasks("change_album_cover_photo");
        assertEquals(1, cover.size());
        assertEquals(post.pic, cover.get(0).get("new_cover_photo"));
        assertEquals(album.object_id, ((Map<?, ?>) cover.get(0).get("album")).get("object_id"));

        // back on the album page, its header shows the post's picture (blue left, orange right)
        browser.findViewById(R.id.closeItem).performClick();
        // receiveResult hands the browser's result to the page as onActivityResult would, so the
        // page redraws its header.
        shadowOf(page).receiveResult(browser.getIntent(), Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        final RecyclerView grid = (RecyclerView) page.findViewById(R.id.feedList);
        waitFor(() -> isThePhoto(grid));
        assertTrue(isThePhoto(grid));
    }

    /**
     * The check returns false while the header has not been laid out or still shows a non-bitmap
     * placeholder. That way it works as a polling condition for waitFor and also as the final
     * assertion.
     */
    private static boolean isThePhoto(RecyclerView grid) {
        RecyclerView.ViewHolder header = grid.findViewHolderForAdapterPosition(0);
        if (header == null) {
            return false;
        }
        Drawable drawable = ((ImageView) header.itemView.findViewById(R.id.item_pic)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int left = bitmap.getPixel(bitmap.getWidth() / 8, bitmap.getHeight() / 2);
        int right = bitmap.getPixel(bitmap.getWidth() * 7 / 8, bitmap.getHeight() / 2);
        // The pixels are sampled as in FullImageTest: blue on the left eighth, orange on the right
        // eighth.
        return Color.blue(left) > 150 && Color.red(left) < 100 && Color.red(right) > 150 && Color.blue(right) < 100;
    }

    @Test
    public void othersPostInOthersAlbumCanBeReportedAndItsLinkCopied() throws Exception {
        Accounts.signUp("eli");
        Album album = createAlbum("Trip", "PUBLIC");
        Posts post = uploadPost(album, "sunset");
        // eli owns both the album and the post, and dana is the viewer, so she may neither delete
        // the post nor set it as the cover.
        User dana = Accounts.signUp("dana");

        MenuActivity menu = postMenu(tapTile(albumPage(album, 2), 1));
        assertEquals(View.GONE, menu.findViewById(R.id.deleteLayout).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.setAlbumCover).getVisibility());
        menu.findViewById(R.id.copyLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link carries the album id, the viewing user's id and a fixed sn suffix.
        assertEquals("https://photoalbums.example/share?album_id=" + album.object_id + "&user_id=" + dana.object_id + "&sn=copycopy_link",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard", ShadowToast.getTextOfLatestToast());

        // A new album page, browser and menu are opened for the report check instead of reusing
        // the first menu.
        menu = postMenu(tapTile(albumPage(album, 2), 1));
        menu.findViewById(R.id.reportLayout).performClick();
        Intent report = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // ReportActivity receives the post id as a String under post_id_extra.
        assertEquals(post.object_id, report.getStringExtra("post_id_extra"));
    }

    @Test
    public void albumOwnerMaySetAnotherUsersPostAsCoverAndDeleteIt() throws Exception {
        // dana creates the album, eli posts in it, and signIn(dana) switches back, so the album's
        // owner is looking at another user's post.
        User dana = Accounts.signUp("dana");
        Album album = createAlbum("Trip", "PUBLIC");
        Accounts.signUp("eli");
        Posts elis = uploadPost(album, "by eli");
        AlbumData.signIn(dana);
        NewAlbumPageActivity page = albumPage(album, 2);

        MenuActivity menu = longPressTile(page, 1);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.reportLayout).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.deleteLayout).getVisibility());
        menu.findViewById(R.id.setAlbumCover).performClick();
        settle();
        List<Map<String, Object>> cover = Db.tasks("change_album_cover_photo");
        assertEquals(1, cover.size());
        assertEquals(elis.pic, cover.get(0).get("new_cover_photo"));
        assertEquals(album.object_id, ((Map<?, ?>) cover.get(0).get("album")).get("object_id"));

        menu = longPressTile(page, 1);
        menu.findViewById(R.id.deleteLayout).performClick();
        settle();
        assertEquals(null, Db.get("posts_for_albums/" + album.object_id + "/" + elis.object_id));
        assertEquals(elis.object_id, ((Map<?, ?>) Db.tasks("delete_post").get(0).get("post")).get("object_id"));
        // Only the title row remains, and the page shows this without being reopened or handed a
        // result.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.feedList)).getAdapter().getItemCount());
    }
}
