/*
 * Embeds a PassItOnFragment in peopleToInviteFrame, seeded with followers obtained from a host
 * that implements IJoinAlbumView. The header shows the host's album name. Back and done clicks are
 * forwarded to the host, and done passes along the people picked in the child fragment. Across
 * recreation, the child instance is saved with putFragment and read back with getFragment under
 * its class name.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.joinAlbum.IJoinAlbumView;

public class InviteFriendsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "InviteFriendsFragment";
    private FrameLayout peopleToInviteFrame;
    /**
     * Assigned in onCreate and again in onResume, and only when the host implements
     * IJoinAlbumView. Otherwise it stays null.
     */
    private IJoinAlbumView interfaceWithActivity = null;
    private PassItOnFragment passItOnFragment;
    private FontableTextView doneTitle, actionTitle;
    private ImageButton backBtn;

    @Override
    public void onStart() {
        super.onStart();
        // By onStart, onViewCreated has already assigned actionTitle.
        if ((interfaceWithActivity != null) && (getActivity() instanceof IJoinAlbumView)) {
            actionTitle.setText(interfaceWithActivity.getAlbumName());
        }
    }

    public static InviteFriendsFragment newInstance() {

        return new InviteFriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getActivity() != null) && (getActivity() instanceof IJoinAlbumView)) {
            interfaceWithActivity = (IJoinAlbumView) getActivity();
        }

        // On recreation, this restores the same child instance that onSaveInstanceState stored
        // under the class-name key.
        if (savedInstanceState != null) {
            passItOnFragment = (PassItOnFragment) getActivity().getSupportFragmentManager().getFragment(savedInstanceState, PassItOnFragment.class.getName());
        }

        // A new child receives the host's followers under the "followers" key. This step needs
        // interfaceWithActivity to have been set above.
        if (passItOnFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("followers", interfaceWithActivity.getFollowers());
            passItOnFragment = PassItOnFragment.newInstance();
            passItOnFragment.setArguments(bundle);
        }

        // The child is added only on first creation. On recreation the fragment manager brings it
        // back itself, so adding it here would create a second copy.
        if (savedInstanceState == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.peopleToInviteFrame, passItOnFragment, PassItOnFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((getActivity() != null) && (getActivity() instanceof IJoinAlbumView)) {
            interfaceWithActivity = (IJoinAlbumView) getActivity();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        peopleToInviteFrame = (FrameLayout) view.findViewById(R.id.peopleToInviteFrame);
        doneTitle = (FontableTextView)view.findViewById(R.id.doneTitle);
        doneTitle.setOnClickListener(this);
        actionTitle = (FontableTextView)view.findViewById(R.id.actionTitle);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment accepts only a fragment that is currently in the manager, which is why the
        // child is saved only once it has been added.
        if ((passItOnFragment != null) && passItOnFragment.isAdded()) {
            getActivity().getSupportFragmentManager().putFragment(outState, PassItOnFragment.class.getName(), passItOnFragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_friends_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Back passes this fragment's TAG so the host can tell which screen sent it. Done hands
        // over the child's current list of people to invite.
        switch (view.getId()) {
            case R.id.backBtn:
                interfaceWithActivity.backClick(TAG);
                break;
            case R.id.doneTitle:
                interfaceWithActivity.done(passItOnFragment.getPeopleToInvite());
                break;
        }
    }
}
