/*
 * Decides, each time the activity starts, where to send the user and with what deep link. If
 * notification extras are present, the launch is tagged as coming from notifications and the user
 * moves on right away. Otherwise a Branch session is started with the intent's data, and whichever
 * comes first, the referral callback or a 2-second timeout, supplies a link or none. nextScreen
 * then sends logged-in users to the feed and others to login, passing deepLink, and finishes the
 * splash.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * Entry screen: routes the user by notification, deep link and login state
 */
public class SplashActivity extends ZenrilixActivity {


	/**
	 * Stays empty unless handleDeepLink receives a non-empty link; both next screens receive it.
	 */
	private String deepLink = "";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Launch source reported to analytics; a notification or a recognised deep-link path
	 * overwrites the default.
	 */
	private String launchAppFrom = "manualy";
	private String notifType = "";
	/**
	 * Shared by the Branch callback and the timeout: whichever sets it first moves on, and the
	 * other returns, so the next screen opens once.
	 */
	private boolean isDoneWithDeepLink = false;

	/**
	 * keeps the newest intent so its deep link is used when the activity is reopened from a new link
	 */
	@Override
	public void onNewIntent(Intent intent) {
		this.setIntent(intent);
	}

	/**
	 * For example, a link with path "/invite" sets launchAppFrom to "invite friends dl". Any
	 * exception while reading the path is ignored and the link is still kept before nextScreen
	 * runs with no notification extras.
	 */
	private void handleDeepLink(String deepLink, boolean isLoginIn) {
		if (!deepLink.isEmpty()) {
			Log.d("deep_link", "found deep link " + deepLink);
			try {
				Uri uri = Uri.parse(deepLink);
				String path = uri.getPath();
				if (path.equals("/share")) {
					launchAppFrom = "invite to album dl";
				} else if (path.equals("/invite")) {
					launchAppFrom = "invite friends dl";
				}
			} catch (Exception ignore) {

			}
			this.deepLink = deepLink;
		} else {
			Log.d("deep_link", "no deep link " + deepLink);
		}
		nextScreen(isLoginIn, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just the first creation, so an intent stored by onNewIntent is
		// evaluated again.
		dealWithLinkOrNotifications();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	private void dealWithLinkOrNotifications() {
		// Read once and captured, so the callback and the timeout both use the same login state.
		final boolean isLoginIn = FirebaseUtils.isLogged();
		final Bundle notificationsExtra = ZenrilixUtils.checkForNotifications(this);
		if (notificationsExtra == null) {
			//there is no notification lets check for deep link
			isDoneWithDeepLink = false;
			Branch branch = Branch.getInstance();
			branch.initSession(new Branch.BranchReferralInitListener() {
				@Override
				public void onInitFinished(JSONObject referringParams, BranchError error) {
					if (isDoneWithDeepLink) {
						return;
					}
					isDoneWithDeepLink = true;
					if (error == null) {
						String link = "";
						try {
							// Link sources are tried in order: universal_link, then
							// +non_branch_link, then a route rebuilt from templates. Route "share"
							// becomes "/share" and fills share_album_link with album_id, user_id
							// and sn. An unknown route leaves the link empty.
							if (!referringParams.isNull("from_where")) {
								ZenrilixApplication.fromWhere = referringParams.getString("from_where");
							}
							if (!referringParams.isNull("universal_link")) {
								link = referringParams.getString("universal_link");
							} else if (!referringParams.isNull("+non_branch_link")) {
								link = referringParams.getString("+non_branch_link");
							} else if (!referringParams.isNull("route")) {
								try {
									String route = "/" + referringParams.getString("route");
									if (route.equals("/share")) {
										link = getResources().getString(R.string.share_album_link, referringParams.getString("album_id"), referringParams.getString("user_id"), referringParams.getString("sn"));
									} else if (route.equals("/invite")) {
										link = getResources().getString(R.string.invite_link, referringParams.getString("object_id"));
									}
								} catch (Exception ignore) {
								}
							}
							Log.d("deep_link", "link received  + " + link);
							handleDeepLink(link, isLoginIn);

						} catch (Exception e) {
							Log.d("deep_link", "error " + e.getLocalizedMessage());
							handleDeepLink(link, isLoginIn);
						}
					} else {
						Log.d("deep_link", "no deep link found");
						handleDeepLink("", isLoginIn);
					}
				}
			}, this.getIntent().getData(), this);
			branch.enableFacebookAppLinkCheck();
			// fall back to no deep link if the session has not answered in time
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isDoneWithDeepLink) {
						isDoneWithDeepLink = true;
						handleDeepLink("", isLoginIn);
					}
				}
			}, 2000);
		} else {
			launchAppFrom = "notifications";
			// The type is recorded only when it is a non-empty string; otherwise notifType stays
			// empty.
			if (notificationsExtra.get("type") != null && !TextUtils.isEmpty(notificationsExtra.getString("type"))) {
				notifType = notificationsExtra.getString("type");
			}
			nextScreen(isLoginIn, notificationsExtra);
		}
	}

	private void nextScreen(boolean isLoggedIn, Bundle notificationsExtra) {
		if (isLoggedIn) {
			goToFeed(notificationsExtra);
		} else {
			goToOnBoarding();
		}
	}

	/**
	 * take the user to the login screen
	 */
	private void goToOnBoarding() {
		ZenrilixApplication.analytics.launchApp(launchAppFrom, notifType);
		ZenrilixUtils.callLoginActivity(this, false, deepLink);
		// Finishing keeps back navigation from returning to the splash.
		finish();
	}

	/**
	 * take the user to the feed
	 */
	private void goToFeed(Bundle notificationsExtra) {

		/*
		updating the active user
		 */
		ZenrilixUtils.setActiveUser(ZenrilixApplication.currentUser.getCurrentUser());
		// Analytics identify and launch events are sent before the feed is started.
		ZenrilixApplication.analytics.identifyUser(ZenrilixApplication.currentUser.getCurrentUser(), false);
		ZenrilixApplication.analytics.launchApp(launchAppFrom, notifType);
		FirebaseUtils.onUserLogin(true);
		ZenrilixUtils.callFeed(this, notificationsExtra, deepLink);
		finish();

	}


}
