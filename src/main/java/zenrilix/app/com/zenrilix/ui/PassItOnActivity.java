/*
 * Lets the user choose followers to pass a post's album on to, then closes. onCreate reads the
 * post from the intent, showing a close-only dialog if the post or its album fails the null
 * checks. It then asks FirebaseUtils for the current user's followers. The reply builds or
 * restores a PassItOnFragment holding them, or shows an empty screen when there are none. Tapping
 * done sends the album to the people picked in the fragment, unless the screen was opened for
 * album creation.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.GetFollowersListener;
import zenrilix.app.com.zenrilix.ui.fragments.PassItOnFragment;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class PassItOnActivity extends ZenrilixActivity {

    private ImageButton backBtn;
    private FontableTextView doneTitle;
    private RelativeLayout emptyLayout;
    private ProgressBar loadingPassItOn;
    private FrameLayout fragment_container;
    private PassItOnFragment passItOnFragment;
    private Posts postToInvite;
    private String from = "";
    private int amountOfFollowers = 0;
    /**
     * When true, the done button only closes the screen and sends nothing.
     */
    private boolean isCreateAlbum = false;
    private EmptyScreensUtils emptyScreen;



    private void closeActivity(){
        ZenrilixUtils.closeActivity(this, 4);
    }

    /**
     * Must run before the done button is used, since postToInvite and isCreateAlbum are read in
     * its handler.
     */
    private void getExtras(){
        isCreateAlbum = getIntent().getBooleanExtra("is_create_album", false);
        postToInvite = getIntent().getExtras().getParcelable("post_id_extra");
        from = getIntent().getStringExtra("enter_from");

        if (!NullUtils.checkPosts(postToInvite) || !NullUtils.checkAlbumInPost(postToInvite)){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.deleted_post_dialog))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    closeActivity();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Hides the loader, then reuses the fragment saved by onSaveInstanceState under the class
     * name. A new fragment carrying the followers in its arguments is built only when none was
     * restored. The add transaction runs only on a fresh start, because on recreation the fragment
     * manager re-attaches the saved fragment itself.
     */
    private void setPassItOn(Bundle savedInstanceState, ArrayList<Followers> followers){
        loadingPassItOn.setVisibility(View.GONE);
        if (savedInstanceState != null){
            passItOnFragment = (PassItOnFragment) getSupportFragmentManager().getFragment(savedInstanceState, PassItOnFragment.class.getName());
        }
        if (passItOnFragment == null){
            Bundle b = new Bundle();
            b.putParcelableArrayList("followers", followers);
            passItOnFragment = PassItOnFragment.newInstance();
            passItOnFragment.setArguments(b);
        }

        if (savedInstanceState == null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, passItOnFragment, PassItOnFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard while the window is still present, before the base teardown.
        ZenrilixUtils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_it_on_activity);
        loadingPassItOn = (ProgressBar) findViewById(R.id.loadingPassItOn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        doneTitle = (FontableTextView) findViewById(R.id.doneTitle);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        getExtras();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        doneTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends only when the fragment exists and at least one person is selected. The
               // screen closes in every case.
               if (!isCreateAlbum && passItOnFragment != null) {
                   ArrayList<Followers> people = passItOnFragment.getPeopleToInvite();
                   if (people != null && people.size() > 0) {
                       FirebaseUtils.sendAlbum(people, postToInvite.album, postToInvite);
                       if (NullUtils.checkPosts(postToInvite) && NullUtils.checkIfUserAlright(postToInvite.user)) {
                           postToInvite.user.object_id.equals(ZenrilixApplication.currentUser.getUid());
                       }
                   }

               }
                closeActivity();
            }
        });

        // Both callbacks end in setPassItOn, so the loader is hidden either way. amountOfFollowers
        // changes only for a non-empty list.
        FirebaseUtils.queryFollowers(ZenrilixApplication.currentUser.getUid(), new GetFollowersListener() {
            @Override
            public void done(ArrayList<Followers> followers) {
                if (followers != null && followers.size() > 0){
                    amountOfFollowers = followers.size();
                }
                setPassItOn(savedInstanceState, followers);
            }

            @Override
            public void noFollowers() {
                // An empty fragment is still set up, then covered by empty-screen variant 11. The
                // container and the done button are hidden so nothing can be sent.
                setPassItOn(savedInstanceState, new ArrayList<Followers>());
                emptyScreen = new EmptyScreensUtils(emptyLayout, 11, PassItOnActivity.this);
                emptyScreen.setScreen(); fragment_container.setVisibility(View.GONE);
                doneTitle.setVisibility(View.GONE);
            }
        });
        ZenrilixUtils.hideKeyboard(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once added, which pairs with the getFragment lookup in setPassItOn on
        // recreation.
        if (passItOnFragment != null && passItOnFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, PassItOnFragment.class.getName(), passItOnFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike NotificationsActivity, the close step runs before the default back handling.
        closeActivity();
        super.onBackPressed();
    }
}
