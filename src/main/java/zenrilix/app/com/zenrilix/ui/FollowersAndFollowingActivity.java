/*
 * Shared list screen for a user's followers, a user's following, a general users list, or the
 * mvp_users list, chosen by the "is_followers" extra. It is the view for
 * FollowersAndFollowingConnector: getExtras sets the title and starts the first request, setList
 * builds the matching adapter, and the connector replies through showFollowersList, nextPage or
 * showMvpList, each of which runs on the UI thread. setList must have created listData and the
 * adapter before results arrive. Follower-style lists load in pages: the adapter's nextPage
 * callback asks the connector for more, and checkList ends paging when a page comes back with
 * fewer than 20 items.
 */
package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.MvpUsersAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.adapters.UsersListAdapter;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.entities.MvpItem;
import zenrilix.app.com.zenrilix.followersAndFollowing.FollowersAndFollowingConnector;
import zenrilix.app.com.zenrilix.followersAndFollowing.IFollowersView;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;

/**
 * The type Followers and following activity.
 */
public class FollowersAndFollowingActivity extends ZenrilixActivity implements IFollowersView
{
    /**
     * The Tag.
     */
    public String TAG = FollowersAndFollowingActivity.class.getSimpleName();
    /**
     * The Connector.
     */
    private FollowersAndFollowingConnector connector = new FollowersAndFollowingConnector(this);

    private String userId = "";
    private String username = "";
    private boolean isFollowers =false;
    /**
     * The Users list.
     */
    private RecyclerView usersList;
    private PreCachingLayoutManager layoutManager;
    private FontableTextView title;
    private ImageButton backBtn;
    /**
     * The Loading dialog.
     */
    private ProgressBar loadingDialog;
    /**
     * The List data.
     */
    private ArrayList<Followers> listData;
    private ArrayList<MvpItem> mvpList;
    /**
     * The Empty layout.
     */
    private RelativeLayout emptyLayout;
    private String screenType ="";

    /**
     * Called for every non-empty page; it stops the adapter's loading indicator. With 7 items
     * paging ends, while exactly 20 keeps it going. The cast means this applies only to
     * UsersListAdapter screens.
     */
    private void checkList(ArrayList<Followers> followers) {
	    UsersListAdapter adapter = ((UsersListAdapter) usersList.getAdapter());
	    adapter.stopLoading();
        // a page shorter than the page size means there is nothing more to load
        if (followers.size() < 20) {
            adapter.noMorePages();
        }
    }

    /**
     * Requires the "is_followers" extra. The followers and following types also need a non-empty
     * user_id, otherwise no request starts; an unmatched type likewise sets no title and starts no
     * request.
     */
    private void getExtras() {
		userId = getIntent().getStringExtra("user_id");
	    username = getIntent().getStringExtra("user_name");
	    screenType = getIntent().getStringExtra("is_followers");
		if (screenType.equals("followers") && !TextUtils.isEmpty(userId)) {
			isFollowers = true;
			title.setText(getResources().getString(R.string.followers_headline));
			connector.getFollowersList(true,userId);
		}
		else if (screenType.equals("following") && !TextUtils.isEmpty(userId)) {
			isFollowers = false;
			title.setText(getResources().getString(R.string.following_headline));
			connector.getFollowersList(false,userId);
		}
		else if (screenType.equals("users")){
			title.setText(getResources().getString(R.string.users_headline));
			connector.getUsers();
		}
		else if (screenType.equals("mvp_users")){
			title.setText(getResources().getString(R.string.mvp_users_headline));
			connector.getMvpUsers();
		}
    }

	/**
	 * Picks an EmptyScreensUtils case code from two questions, whether the listed user is the
	 * signed-in user and whether this is a followers list; the four combinations map to codes 2 to
	 * 5, and the username is passed in for the screen's text.
	 */
	private void showEmptyScreen(){
		usersList.setVisibility(View.GONE);
		boolean isMe = (!TextUtils.isEmpty(userId)&&userId.equals(ZenrilixApplication.currentUser.getUid()))?true:false;
		EmptyScreensUtils screensUtils;
		if (isMe){
			if (isFollowers) {
				screensUtils = new EmptyScreensUtils(emptyLayout, 3, this);
			}
			else{
				screensUtils = new EmptyScreensUtils(emptyLayout, 5, this);
			}
		}
		else{
			if (isFollowers) {
				screensUtils = new EmptyScreensUtils(emptyLayout, 2, this);
			}
			else{
				screensUtils = new EmptyScreensUtils(emptyLayout, 4, this);
			}
		}
		screensUtils.setUsername(username);
		screensUtils.setScreen();
	}

	/**
	 * Tag passed to the adapters; "users" and any unmatched type give an empty string.
	 */
	private String getScreenTag() {
		if (screenType.equals("following")) {
			return "following";
		}
		else if (screenType.equals("followers")) {
			return "followers";
		}
		else if (screenType.equals("mvp_users")) {
			return "zenrilix mvp";
		}
		return "";
	}

    /**
     * mvp_users gets an MvpUsersAdapter with empty paging and click callbacks. Every other type
     * gets a UsersListAdapter whose nextPage calls getUsers again for "users" and getNextPage for
     * the follower lists.
     */
    private void setList() {
        layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        usersList.setLayoutManager(layoutManager);
	    if (screenType.equals("mvp_users")) {
		    mvpList = new ArrayList<>();
		    MvpUsersAdapter adapter = new MvpUsersAdapter(this, mvpList, new CommonAdapterInterface() {
			    @Override
			    public void nextPage() {

			    }

			    @Override
			    public void onItemClick(int position) {

			    }
		    },getScreenTag());
		    usersList.setAdapter(adapter);
	    }
	    else{
		    listData = new ArrayList<>();
		    UsersListAdapter adapter = new UsersListAdapter(this, listData, new CommonAdapterInterface() {
			    @Override
			    public void nextPage() {
				    if (screenType.equals("users")) {
					    connector.getUsers();
				    }
				    else if (screenType.equals("followers") || screenType.equals("following")) {
					    connector.getNextPage();
				    }
			    }

			    @Override
			    public void onItemClick(int position) {

			    }
		    },getScreenTag());
		    usersList.setAdapter(adapter);
	    }
    }

    @Override
    public void showFollowersList(final ArrayList<Followers> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.setVisibility(View.GONE);
                // Items are inserted from the old size of listData. An empty result shows the
                // empty screen only on follower screens; "users" just hides the loading bar.
                if (list != null && list.size() > 0) {
                    checkList(list);
                    int startFrom = listData.size();
                    listData.addAll(list);
	                // For example, with 20 rows shown and 15 received, rows 20 to 34 are inserted
	                // and checkList ends paging.
	                usersList.getAdapter().notifyItemRangeInserted(startFrom,list.size());
                }
                else if (screenType.equals("following") || screenType.equals("followers")) {
                    showEmptyScreen();
                }
            }
        });
    }

	/**
	 * When newUsers is true the items are added at the end; when false they are added at index 0.
	 * The whole list is redrawn because the insert position varies, and a null or empty list
	 * changes nothing but the spinner.
	 */
	@Override
	public void showMvpList(final ArrayList<MvpItem> tempList, final boolean newUsers) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog.setVisibility(View.GONE);
				if (tempList != null && tempList.size() > 0) {
					if (newUsers){
						mvpList.addAll(tempList);
					}
					else{
						mvpList.addAll(0,tempList);
					}
					usersList.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Appends a later page the same way as showFollowersList but never shows the empty screen; an
	 * empty page still ends paging, because 0 is less than 20.
	 */
	@Override
    public void nextPage(final ArrayList<Followers> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkList(list);
                int startFrom = listData.size();
                listData.addAll(list);
                usersList.getAdapter().notifyItemRangeInserted(startFrom,list.size());

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followers_and_following_activity);
        title = (FontableTextView) findViewById(R.id.title);
		usersList = (RecyclerView) findViewById(R.id.usersList);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
		loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
		// Runs after title is bound because it sets the title text.
		getExtras();
        setList();
	}
}
