/*
 * Drives the welcome screen's Google and Facebook buttons against the local database helper, then
 * checks the stored users row, the signed-in Firebase user and the start of MainActivity. Google
 * answers arrive through googleAnswers, which completes the pending sign-in activity with an
 * account built by googleAccount. Facebook answers arrive through facebookAnswers, which sets the
 * SDK token and LoginActivity's profile field before calling the connector. Each test taps a
 * button before calling a helper, because the helpers consume the activity that tap started, and
 * settles the database before asserting.
 */
package zenrilix.app.com.zenrilix.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import zenrilix.app.com.zenrilix.Db;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.ui.LoginActivity;
import zenrilix.app.com.zenrilix.ui.MainActivity;
import zenrilix.app.com.zenrilix.ui.fragments.WelcomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google and Facebook sign-in from the welcome screen. Their services can't be had here: the
 * real SDKs are used, and each test gives the app the service's answer where the app receives
 * it (Google: the sign-in screen's activity result; Facebook: the SDK's access token and the
 * Graph /me profile that LoginActivity hands to its connector).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Used as the account id and as the token's sub claim, and stored as google_id on the existing
     * user of the second Google test, so that user is matched by it.
     */
    private static final String GOOGLE_ID = "108234567890123456789";

    @After
    public void endProcess() {
        // the Facebook SDK keeps the token in a static field, which a new process would not have
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void googleSignInCreatesTheUserAndOpensTheFeed() throws Exception {
        // Started before the tap so that its port, chosen by the system, can go into the account's
        // photo URL.
        HttpServer pictures = photoServer();
        LoginActivity login = Screens.welcome();
        try {
            Screens.tap(login, R.id.googleSignIn);
            googleAnswers(login, googleAccount("http://127.0.0.1:" + pictures.getAddress().getPort() + "/ron.jpg"));
            // Settling inside the try lets the app download the picture before finally stops the
            // server; stopping in finally also frees the port when the sign-in or a step throws.
            Db.settle();
        } finally {
            pictures.stop(0);
        }

        // A new Google user's row is keyed by the Firebase uid, which is also written as its
        // object_id.
        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> row = Screens.row("users/" + uid);
        assertEquals(uid, row.get("object_id"));
        assertEquals(GOOGLE_ID, row.get("google_id"));
        assertEquals("Ron Levi", row.get("user_name"));
        assertEquals("Ron Levi", row.get("full_name"));
        assertEquals("ron@example.com", row.get("email"));
        assertTrue(row.get("created_at") instanceof Long);
        // profile_pic holds a URI of the downloaded copy; its file name is the uid plus .jpg (uid
        // abc gives abc.jpg), and the file must exist on disk.
        File picture = new File(android.net.Uri.parse((String) row.get("profile_pic")).getPath());
        assertEquals(uid + ".jpg", picture.getName());
        assertTrue(picture.isFile());
        assertEquals(uid, ZenrilixApplication.currentUser.getUid());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleSignInFindsTheUserByGoogleIdAndCancelChangesNothing() throws Exception {
        // An existing user with the same google_id and no firebase_id; sign-in must reuse this row
        // rather than create one.
        Db.put("users/g1", Db.map("object_id", "g1", "user_name", "ron", "email", "ron@example.com",
                "google_id", GOOGLE_ID));
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.googleSignIn);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Closing Google's screen answers RESULT_CANCELED with an empty intent; afterwards no
        // Firebase user may be signed in, and the welcome fragment's canClick must be true again
        // so the buttons work.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        Db.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(((WelcomeFragment) login.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG)).canClick);

        Screens.tap(login, R.id.googleSignIn);
        // No photoUrl this time, so no picture server is needed.
        googleAnswers(login, googleAccount(null));

        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("g1", ZenrilixApplication.currentUser.getUid());
        // The found row gets the new Firebase uid as firebase_id, and no second row appears under
        // that uid.
        assertEquals(uid, Db.get("users/g1/firebase_id"));
        assertNull(Db.get("users/" + uid));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookSignUpCreatesTheUserFromItsProfile() throws Exception {
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.facebookBtn);
        // org.json accepts the single-quoted strings in this profile text.
        facebookAnswers(login, "10001", "{'id':'10001','name':'Ron Levi','email':'Ron@Example.com','gender':'male'}");

        String uid = FirebaseAuth.getInstance().getUid();
        Map<String, Object> row = Screens.row("users/" + uid);
        assertEquals(uid, row.get("object_id"));
        assertEquals("10001", row.get("fb_id"));
        // user_name is the profile name in lower case, and email is lower-cased too, while
        // full_name keeps the name as given.
        assertEquals("ron levi", row.get("user_name"));
        assertEquals("Ron Levi", row.get("full_name"));
        assertEquals("ron@example.com", row.get("email"));
        assertEquals("male", row.get("gender"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookProfileWithoutEmailAsksForIt() throws Exception {
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.facebookBtn);
        facebookAnswers(login, "10002", "{'id':'10002','name':'Ron Levi'}");
        // With no email in the profile the screen asks for one: the mail field is shown, the
        // password field is hidden, and the user name is prefilled from the profile name, here Ron
        // Levi as Ron_Levi.
        assertEquals(View.VISIBLE, login.findViewById(R.id.mail_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.password_layout).getVisibility());
        assertEquals("Ron_Levi", Screens.text(login, R.id.userInput));
        Screens.type(login, R.id.emailInput, "ron@example.com");
        Screens.tap(login, R.id.doneButton);

        Map<String, Object> row = Screens.row("users/" + FirebaseAuth.getInstance().getUid());
        assertEquals("10002", row.get("fb_id"));
        // The stored user_name is the prefilled name in lower case.
        assertEquals("ron_levi", row.get("user_name"));
        assertEquals("ron@example.com", row.get("email"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginFindsTheUserByFacebookIdAndCancelChangesNothing() throws Exception {
        // a user of the app from before its sign-in accounts
        Db.put("users/f1", Db.map("object_id", "f1", "user_name", "ron", "fb_id", "10003", "need_fb_link", true));
        LoginActivity login = Screens.welcome();

        Screens.tap(login, R.id.facebookBtn);
        ShadowActivity.IntentForResult facebookLogin = shadowOf(login).getNextStartedActivityForResult();
        // The tap starts the real Facebook SDK's login activity for a result.
        assertEquals(FacebookActivity.class.getName(), facebookLogin.intent.getComponent().getClassName());
        // the person closes Facebook's login screen
        shadowOf(login).receiveResult(facebookLogin.intent, Activity.RESULT_CANCELED, null);
        // As with Google, cancelling must leave no Firebase user and re-enable the welcome
        // buttons.
        Db.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(((WelcomeFragment) login.getSupportFragmentManager().findFragmentByTag(WelcomeFragment.TAG)).canClick);

        Screens.tap(login, R.id.facebookBtn);
        facebookAnswers(login, "10003", "{'id':'10003','name':'Ron Levi','email':'ron@example.com'}");

        assertEquals("f1", ZenrilixApplication.currentUser.getUid());
        // Matching by fb_id clears need_fb_link and writes the Firebase uid into the old row,
        // instead of adding a row under that uid.
        assertEquals(false, Db.get("users/f1/need_fb_link"));
        assertEquals(FirebaseAuth.getInstance().getUid(), Db.get("users/f1/firebase_id"));
        assertNull(Db.get("users/" + FirebaseAuth.getInstance().getUid()));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Google's sign-in screen, started by the welcome screen, closes with the account the person
     * picked (the extra Google's sign-in activity answers with).
     */
    private static void googleAnswers(LoginActivity login, GoogleSignInAccount account) {
        // Takes the activity that the last tap started for a result; assertNotNull fails the test
        // if the tap started none, so each call must follow a tap.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // RESULT_OK with the account under the googleSignInAccount extra completes the sign-in.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Db.settle();
    }

    /**
     * A Google account as the Google sign-in SDK makes it from its JSON form, with an ID token
     * whose claims name the person.
     */
    private static GoogleSignInAccount googleAccount(String photoUrl) throws Exception {
        // The token's middle part carries these claims, encoded as URL-safe base64 without padding
        // or line breaks, between two fixed outer parts.
        String claims = new JSONObject().put("sub", GOOGLE_ID).put("email", "ron@example.com").toString();
        String idToken = "e30." + Base64.encodeToString(claims.getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".c2ln";
        // expirationTime is in seconds, an hour ahead: a clock at 1700000000 seconds gives
        // 1700003600, so the account is not already expired.
        JSONObject json = new JSONObject()
                .put("id", GOOGLE_ID)
                .put("tokenId", idToken)
                .put("email", "ron@example.com")
                .put("displayName", "Ron Levi")
                .put("givenName", "Ron")
                .put("familyName", "Levi")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "ron-obfuscated")
                .put("grantedScopes", new JSONArray(Arrays.asList("profile", "email", "openid")));
        // When photoUrl is null the key is left out entirely, so the app sees an account with no
        // picture.
        if (photoUrl != null) {
            json.put("photoUrl", photoUrl);
        }
        return GoogleSignInAccount.zaa(json.toString());
    }

    /**
     * The host of people's Google pictures, here on this machine.
     */
    private static HttpServer photoServer() throws Exception {
        // An 8 by 8 blank bitmap compressed at quality 90 gives a small valid JPEG, which is
        // served for every request path.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        // Port 0 on the loopback address lets the system pick a free port; the test reads it back
        // through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                // The fixed content length equals the bytes written, and closing the body in the
                // try ends the exchange.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * Facebook's login answers: the SDK then holds the person's access token, and LoginActivity's
     * Graph /me callback keeps the profile and hands its id to the connector.
     */
    private static void facebookAnswers(LoginActivity login, String facebookId, String profile) throws Exception {
        // The token's app id comes from the app's own facebook_app_id resource and its user id is
        // the Facebook id, with public_profile and email granted.
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + facebookId, login.getString(R.string.facebook_app_id),
                facebookId, Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                null, null, null));
        // The profile must be in the private fbUserObject field before the connector runs, so it
        // is set first; the connector is then read from its field and called with the same id.
        ReflectionHelpers.setField(login, "fbUserObject", new JSONObject(profile));
        ((LoginConnector) ReflectionHelpers.getField(login, "connector")).dealWithFacebookUser(facebookId);
        Db.settle();
    }
}
