/*
 * Onboarding screen that turns the user's Facebook friends into app users and lists them, with all
 * of them preselected for following. checkUser chooses one of four states, kept in
 * facebookUserStatus: the friend list, a connect prompt (no login or no friends permission), or a
 * no-friends panel with an invite button. Each friend id is looked up asynchronously;
 * friendsCounter counts the replies, and the last reply calls doneWithFriendsQuery, which builds
 * the adapter over fbFriends. Login from the connect prompt reaches this screen through
 * onActivityResult and callbackManager, then runs checkUser again. Done follows the chosen users,
 * logs analytics for the current state and opens the feed with the stored deep link.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.FacebookFriendsAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.fireBase.GetUserFromFbId;
import zenrilix.app.com.zenrilix.listeneres.AddFacebookAccountToZenrilixCallback;
import zenrilix.app.com.zenrilix.listeneres.FbUserInteraction;
import zenrilix.app.com.zenrilix.login.MutualFriendsCallback;
import zenrilix.app.com.zenrilix.utils.FacebookUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

/**
 * The type Find fb friends.
 */
public class FindFbFriends extends ZenrilixActivity
{
	//status
	/**
	 * The constant NEEDS_FRIENDS_PERMISSION.
	 */
	private final int NEEDS_FRIENDS_PERMISSION = 0;
    /**
     * The constant NEED_TO_CONNECT_TO_FACEBOOK.
     */
    private final int NEED_TO_CONNECT_TO_FACEBOOK = 1;
    /**
     * The constant HAS_ALL_PERMISSIONS.
     */
    private final int HAS_ALL_PERMISSIONS = 2;
    /**
     * The constant NO_FB_FRIENDS.
     */
    private final int NO_FB_FRIENDS = 3;

    /**
     * The Facebook user status.
     */
    private int facebookUserStatus = HAS_ALL_PERMISSIONS;

	//Ui
	/**
	 * The Users list.
	 */
	private RecyclerView usersList;
	private PreCachingLayoutManager layoutManager;
	/**
	 * The Adapter.
	 */
	FacebookFriendsAdapter adapter;
	private FontableTextView friendsAmountText;
	private ProgressBar loadingDialog;
	private LinearLayout screenContentLayout;
	/**
	 * The Callback manager.
	 */
	private CallbackManager callbackManager;
	private SwitchCompat followAllSwitch;
	private FontableTextView doneTitle;
	private FontableTextView inviteTextView;
    private FontableTextView neverPostText;
	private ImageView fb_logo;
	private ImageView facesIcons;
	private RelativeLayout emptyStateLayout;
	private LinearLayout facebookBtn;
	private FontableTextView buttonText;
    private FontableTextView funWithFriends;
	private LinearLayout container;

	//other
    /**
     * The Fb friends.
     */
    private ArrayList<Followers> fbFriends = new ArrayList<>();
	/**
	 * Number of friend lookups that have replied, whether or not a user was found; it starts at 0
	 * and each reply adds one.
	 */
	private int friendsCounter = 0;
	/**
	 * Deep link taken from the launching intent in onCreate and passed to the feed when the screen
	 * closes by Done or back; it is null if the extra is absent.
	 */
	private String deepLink="";


	/**
	 * Returns the manager created in onCreate; it is null before onCreate runs.
	 */
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * Sets up the shared empty-state panel as a connect-to-Facebook prompt; it is used both when
	 * there is no Facebook login and when the friends permission is missing.
	 */
	private void setEmailState() {
        fb_logo.setVisibility(View.VISIBLE);
        neverPostText.setVisibility(View.VISIBLE);
		showEmptyLayout();
	    buttonText.setText(getResources().getString(R.string.connect_with_facebook));
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel is hidden while login runs; the error callback in connectWithFacebook
				// shows it again.
				emptyStateLayout.setVisibility(View.GONE);
				connectWithFacebook();
			}
		});
	}

	/**
	 * Shows the empty-state panel with a 300 ms slide-in from the left; the caller fills in its
	 * contents.
	 */
	private void showEmptyLayout(){
		emptyStateLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		anim.setDuration(300);
		emptyStateLayout.startAnimation(anim);
	}

    /**
     * Sets up the same empty-state panel for a user with no friends on the app: it hides the
     * Facebook logo and text, swaps the image and turns the button into the invite menu. All of
     * this is posted with runOnUiThread, so it can be called from a lookup callback.
     */
    private void setNoFriendsState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showEmptyLayout();
                fb_logo.setVisibility(View.GONE);
                neverPostText.setVisibility(View.GONE);
				buttonText.setText(getResources().getString(R.string.invite_friends));
                funWithFriends.setText(getResources().getString(R.string.friends_not_on_zenrilix));
				facesIcons.setImageDrawable(ContextCompat.getDrawable(FindFbFriends.this,R.drawable.no_fb_friends));
				facebookBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ZenrilixUtils.showInviteMenu(FindFbFriends.this, "onboarding fb friends");
					}
				});
			}
		});
    }

    /**
     * Done handler; only HAS_ALL_PERMISSIONS follows anyone, and only once the adapter exists, so
     * tapping Done while lookups are still running logs nothing. NEED_TO_CONNECT_TO_FACEBOOK
     * reports (0, -1), NO_FB_FRIENDS reports (0, 0), and NEEDS_FRIENDS_PERMISSION reports nothing.
     * Every path opens the feed and finishes.
     */
    private void closeActivity() {
		if (facebookUserStatus == HAS_ALL_PERMISSIONS) {
			if (adapter != null) {
				ArrayList<Followers> users = adapter.getChosenUsers();
				// if there are users follow them.
				if (users != null && users.size() > 0) {
					// For example, with 12 friends listed and 5 chosen, those 5 are followed and
					// analytics receives (5, 12).
					FirebaseUtils.followListOfUsers(users);
					ZenrilixApplication.analytics.doneWithFbFriendsOnBoarding(users.size(), adapter.getItemCount());
				}
				else{
					ZenrilixApplication.analytics.doneWithFbFriendsOnBoarding(0, adapter.getItemCount());
				}
			}
		}
		else if (facebookUserStatus == NEED_TO_CONNECT_TO_FACEBOOK) {
			ZenrilixApplication.analytics.doneWithFbFriendsOnBoarding(0, -1);
		}
		else if (facebookUserStatus == NO_FB_FRIENDS) {
			ZenrilixApplication.analytics.doneWithFbFriendsOnBoarding(0, 0);
		}
		ZenrilixUtils.callFeed(this,null,deepLink);
		finish();
    }

    /**
     * Back skips following and analytics but still opens the feed with the deep link instead of
     * returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
	    ZenrilixUtils.callFeed(this,null,deepLink);
	    finish();
    }

	//returns true if all request are done
	private boolean updateCounterAndCheckIfDone(int size) {
		friendsCounter++;
		if (friendsCounter == size) {
			return true;
		}
		return false;
	}

	/**
	 * Runs after the last lookup. If at least one friend was found, it fills in the count text and
	 * shows the list. If every lookup called noUser, fbFriends is empty and the no-friends state
	 * is shown.
	 */
	private void doneWithFriendsQuery() {
        if (fbFriends.size() > 0) {
            friendsAmountText.setText(getResources().getString(R.string.facebook_friends_hint, fbFriends.size()));
            loadingDialog.setVisibility(View.GONE);
            screenContentLayout.setVisibility(View.VISIBLE);
            setList();
        }
        else {
	        facebookUserStatus = NO_FB_FRIENDS;
            loadingDialog.setVisibility(View.GONE);
            screenContentLayout.setVisibility(View.GONE);
            setNoFriendsState();
        }
	}

	/**
	 * Check user.
	 */
	private void checkUser() {
		// If connected with friends permission, every mutual friend is looked up. If connected
		// without permission, the connect prompt is shown so it can be granted. If not connected,
		// the connect prompt is shown.
		if (FacebookUtils.isUserConnectedWIthFacebook()) {
			if (FacebookUtils.checkForFriendsPermission()) {
				// Each friend id gets its own GetUserFromFbId lookup, started in a loop on the UI
				// thread. Replies can come in any order, so completion is tracked by a count
				// rather than by index.
				FacebookUtils.getMutualFriends(new MutualFriendsCallback() {
					@Override
					public void listOfFriends(final ArrayList<String> friends) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.setVisibility(View.GONE);
								if (friends != null && friends.size() > 0) {
									// The spinner stays up until doneWithFriendsQuery hides it
									// after the last reply.
									loadingDialog.setVisibility(View.VISIBLE);
									for (int i = 0; i < friends.size(); i++) {
										new GetUserFromFbId(new FbUserInteraction() {
											@Override
											public void getUser(User user) {
												Followers followers = FirebaseUtils.createFollowerEntity(user);
												// Found users are added in the order their replies
												// arrive, so the list follows lookup completion, not
												// the order of the Facebook friend ids.
												fbFriends.add(followers);
												if (updateCounterAndCheckIfDone(friends.size())) {
													doneWithFriendsQuery();
												}
											}

											@Override
											public void noUser() {
												if (updateCounterAndCheckIfDone(friends.size())) {
													doneWithFriendsQuery();
												}
											}
										},true).getUser(friends.get(i));
									}
								}
							}
						});

					}

					@Override
					public void noFriends() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								facebookUserStatus = NO_FB_FRIENDS;
								loadingDialog.setVisibility(View.GONE);
								screenContentLayout.setVisibility(View.GONE);
								setNoFriendsState();
							}
						});
					}
				});
			}
			else {
				facebookUserStatus = NEEDS_FRIENDS_PERMISSION;
				loadingDialog.setVisibility(View.GONE);
				screenContentLayout.setVisibility(View.GONE);
				setEmailState();
			}

		}
		else {
			facebookUserStatus = NEED_TO_CONNECT_TO_FACEBOOK;
			loadingDialog.setVisibility(View.GONE);
			screenContentLayout.setVisibility(View.GONE);
			setEmailState();
		}
	}

    /**
     * Starts Facebook login through FacebookUtils using this activity's callbackManager; the
     * result only arrives because onActivityResult forwards to that manager. On success the status
     * is reset and checkUser runs the whole lookup again. On error a snackbar shows the message,
     * the prompt returns and the spinner is hidden.
     */
    public void connectWithFacebook() {
	    loadingDialog.setVisibility(View.VISIBLE);
	    FacebookUtils.connectUserToFacebook(true, callbackManager,this, new AddFacebookAccountToZenrilixCallback() {
		    @Override
		    public void done() {
			    facebookUserStatus = HAS_ALL_PERMISSIONS;
			    checkUser();
			    ZenrilixApplication.analytics.fbLoginFromMailSignup();
		    }

		    @Override
		    public void error(String error) {
			    Snackbar.make(container, error, Snackbar.LENGTH_LONG).show();
			    emptyStateLayout.setVisibility(View.VISIBLE);
				loadingDialog.setVisibility(View.GONE);
		    }
	    });
    }

	/**
	 * Views are bound before checkUser because every state it can set touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_facebook_friends_activity);
		callbackManager = CallbackManager.Factory.create();

	    deepLink = getIntent().getStringExtra("deep_link_extra");

		usersList = (RecyclerView) findViewById(R.id.usersList);
		facesIcons = (ImageView) findViewById(R.id.facesIcons);
		inviteTextView = (FontableTextView) findViewById(R.id.inviteTextView);
		inviteTextView.setPaintFlags(inviteTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		funWithFriends = (FontableTextView) findViewById(R.id.funWithFriends);
		buttonText = (FontableTextView) findViewById(R.id.buttonText);
		loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);
		followAllSwitch = (SwitchCompat) findViewById(R.id.followAllSwitch);
		friendsAmountText = (FontableTextView) findViewById(R.id.friendsAmountText);
		emptyStateLayout = (RelativeLayout) findViewById(R.id.emptyStateLayout);
        neverPostText = (FontableTextView) findViewById(R.id.neverPostText);
		facebookBtn = (LinearLayout) findViewById(R.id.facebookBtn);
		fb_logo = (ImageView)findViewById(R.id.fb_logo);

        // The switch starts on to match setList, which preselects every friend; toggling it
        // affects the adapter only once the adapter exists.
        followAllSwitch.setChecked(true);
		followAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (adapter != null) {
					adapter.followAll(isChecked);
				}
			}
		});

		inviteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ZenrilixUtils.showInviteMenu(FindFbFriends.this, "onboarding fb friends");
			}
		});

		screenContentLayout = (LinearLayout) findViewById(R.id.screenContentLayout);
		doneTitle = (FontableTextView) findViewById(R.id.doneTitle);
		doneTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});

		container = (LinearLayout) findViewById(R.id.container);

		checkUser();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what delivers the Facebook login result to the callback passed in
		// connectWithFacebook.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the list after all lookups are in. Every friend is preselected, so Done follows all
	 * of them unless the user deselects some.
	 */
	private void setList() {
		emptyStateLayout.setVisibility(View.GONE);
		layoutManager = new PreCachingLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		usersList.setLayoutManager(layoutManager);

		adapter = new FacebookFriendsAdapter(this, fbFriends, "followers");
		usersList.setAdapter(adapter);
		adapter.followAll(true);
	}
}
