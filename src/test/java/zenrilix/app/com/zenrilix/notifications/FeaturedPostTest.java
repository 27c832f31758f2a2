/*
 * Opens FeaturedPostActivity with the extras a best_post notification carries, an album name and a
 * local JPEG, while a user is signed up and a Facebook token is set. It then checks the album
 * name, the caption and the picture, and checks that tapping the Facebook share starts the
 * Facebook SDK's activity.
 */
package zenrilix.app.com.zenrilix.notifications;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

import zenrilix.app.com.zenrilix.Accounts;
import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ui.FeaturedPostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Featured post: a best_post notification opens FeaturedPostActivity with the album name and
 * the picture; sharing to Facebook goes to the Facebook SDK's share dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedPostTest {

    @Test
    public void featuredPostShowsThePictureAndSharesItOnFacebook() throws Exception {
        // as Android grants an installed app its normal permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // A signed-up user is needed before the screen opens; the Facebook token set next stays
        // valid for an hour from now.
        Accounts.signUp("dana");
        // signed in to Facebook: the token the Facebook login answered with
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "user_friends"), null, null, new Date(System.currentTimeMillis() + 3600000L), new Date(), null));
        // A real 40 by 30 red JPEG in the app's files directory, so the screen has a picture it
        // can decode.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "P2.jpeg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // as ZenrilixUtils.callFeaturedScreen starts it from the notification
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeaturedPostActivity.class);
        intent.putExtra("album", "Trip");
        // pic is a file URI string pointing at that JPEG.
        intent.putExtra("pic", Uri.fromFile(picture).toString());

        FeaturedPostActivity featured = Robolectric.buildActivity(FeaturedPostActivity.class, intent).setup().get();
        // Settling lets the picture load before the ImageView is checked.
        Db.settle();

        assertEquals("Trip", ((TextView) featured.findViewById(R.id.albumName)).getText().toString());
        assertEquals(featured.getString(R.string.featured_headline), ((TextView) featured.findViewById(R.id.caption)).getText().toString());
        assertNotNull(((ImageView) featured.findViewById(R.id.pic)).getDrawable());

        featured.findViewById(R.id.facebookLayout).performClick();
        Db.settle();

        // The share tap starts FacebookActivity; afterwards x_icon is shown and the caption still
        // reads the featured headline.
        Intent share = shadowOf(featured).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(View.VISIBLE, featured.findViewById(R.id.x_icon).getVisibility());
        assertEquals(featured.getString(R.string.featured_headline), ((TextView) featured.findViewById(R.id.caption)).getText().toString());
    }
}
