/*
 * Writes a small JPEG into the cache directory and hands its path to ZenrilixUtils.fullScreenImage
 * as the gallery would. It then builds the FullImageActivity that was started and checks that the
 * photo fills the window with its real pixels, and that the close button finishes the activity.
 * Native graphics mode makes Robolectric decode the bytes, so the pixel colours can be sampled.
 */
package zenrilix.app.com.zenrilix.albumPage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ui.FullImageActivity;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.settle;
import static zenrilix.app.com.zenrilix.albumPage.AlbumData.waitFor;

/**
 * A long press on a photo of the gallery shows it full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageTest {

    @Test
    public void galleryPhotoIsShownFullScreen() throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // The cache directory of the launching activity needs no storage permission, so the test
        // can write the file directly.
        File photo = new File(gallery.getCacheDir(), "IMG_0001.jpg");
        Files.write(photo.toPath(), AlbumData.jpeg());
        // the gallery hands on the photo's path as its full image
        ZenrilixUtils.fullScreenImage("gallery", gallery, Uri.parse(photo.getAbsolutePath()));

        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        final ImageView image = (ImageView) full.findViewById(R.id.image);
        // The image is decoded asynchronously, so the test waits for a drawable before measuring.
        waitFor(() -> image.getDrawable() != null);

        // a full-screen window, not a dialog's: the photo fills the screen
        assertEquals(full.getResources().getDisplayMetrics().widthPixels, image.getWidth());
        assertEquals(full.getResources().getDisplayMetrics().heightPixels, image.getHeight());
        Drawable shown = image.getDrawable();
        assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
        // the photo: blue on its left half, orange on its right half
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The samples are taken at one eighth and seven eighths of the width on the middle row,
        // well inside each half. For an 800-pixel-wide bitmap that is x = 100 and x = 700, so
        // scaling or a soft seam at the centre cannot change the result.
        int left = bitmap.getPixel(bitmap.getWidth() / 8, bitmap.getHeight() / 2);
        int right = bitmap.getPixel(bitmap.getWidth() * 7 / 8, bitmap.getHeight() / 2);
        // The wide thresholds (above 150, below 100) allow for JPEG compression shifting each
        // channel.
        assertTrue(Integer.toHexString(left), Color.blue(left) > 150 && Color.red(left) < 100);
        assertTrue(Integer.toHexString(right), Color.red(right) > 150 && Color.blue(right) < 100);

        full.findViewById(R.id.close).performClick();
        // settle drains the pending work from the click before the test checks isFinishing.
        settle();
        assertTrue(full.isFinishing());
    }
}
