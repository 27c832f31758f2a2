/*
 * Lists the user's albums so that photos shared into the app from elsewhere can be added to one,
 * or used to start a new album. onCreate reads the feed type and URI list from the intent, adds an
 * AlbumsListFragment under its tag, and asks AlbumsListLogic for the first page. Pages arriving
 * through showList or addNewPage are handed to the fragment on the UI thread, and nextPage asks
 * for the following page. A click with URIs present either uploads them to the chosen album or
 * opens album creation, and the activity finishes after any click.
 */
package zenrilix.app.com.zenrilix.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.fireBase.AlbumsListLogic;
import zenrilix.app.com.zenrilix.listeneres.AlbumListInterface;
import zenrilix.app.com.zenrilix.otherAppInterfaces.IAlbumsListView;
import zenrilix.app.com.zenrilix.ui.fragments.AlbumsListFragment;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.TopExceptionHandler;

public class AlbumsListActivity extends ZenrilixActivity implements View.OnClickListener, IAlbumsListView, AlbumListInterface{

    /**
     * The only feed type queryDataForScreen acts on.
     */
    public static final int ALBUM_LIST_OUTSIDE_SHARE_TYPE = 0;
    /**
     * Fields
     */
    private ArrayList<Uri> listOfUri = new ArrayList<>();
    /**
     * Stays -1 when the intent carries no "feed_type_extra", and then no query is ever made.
     */
    int type = -1;
    /**
     * Fields
     */

    /**
     * Logic
     */
    private AlbumsListLogic logic;
    /**
     * Logic
     */

    private void checkExtras(){
        type = getIntent().getIntExtra("feed_type_extra", -1);
        // Replaces the empty default list and becomes null when the extra is missing, which
        // onItemClick checks for.
        listOfUri = getIntent().getParcelableArrayListExtra("uri_extra");
    }

    /**
     * Picks the first-page or next-page query for the outside-share type; any other type leads to
     * no query at all.
     */
    public void queryDataForScreen(boolean firstPage){
        if (type == ALBUM_LIST_OUTSIDE_SHARE_TYPE){
            if (firstPage) {
                logic.queryMyAlbumsFirstPage();
            } else {
                logic.getMyAlbumsNextPage();
            }
        }
    }

    private AlbumsListFragment getFragment() {
        // Returns the fragment only when one is registered under the tag and is an
        // AlbumsListFragment; otherwise it returns null.
        if (getSupportFragmentManager().findFragmentByTag(AlbumsListFragment.TAG) != null
                && getSupportFragmentManager().findFragmentByTag(AlbumsListFragment.TAG) instanceof AlbumsListFragment){
            return (AlbumsListFragment) getSupportFragmentManager().findFragmentByTag(AlbumsListFragment.TAG);
        }
        return null;
    }

    @Override
    public void showList(final ArrayList<FeedItem> feedItems, final boolean isItLastPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty page is ignored, including its last-page flag.
                if (feedItems != null && feedItems.size() > 0) {
                    AlbumsListFragment fragment = getFragment();
                    // The fragment is added with an asynchronous commit, so a lookup that runs
                    // before that commit executes returns null and the page is not shown.
                    if (fragment != null) {
                        fragment.addToList(feedItems, isItLastPage);
                    }
                }
            }
        });
    }

    @Override
    public void addNewPage(ArrayList<FeedItem> feedItemToAdd, boolean isItLastPage) {
        showList(feedItemToAdd, isItLastPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);

        if (ZenrilixApplication.isDebug){
            // In debug builds, a handler is installed for uncaught exceptions on every thread of
            // the process.
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this, getApplication()));
        }

        checkExtras();
        Bundle bundleForFragment = new Bundle();
        // The fragment gets the same feed type through its arguments bundle.
        bundleForFragment.putInt("feed_type_extra", type);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container,
                        AlbumsListFragment.newInstance(bundleForFragment),
                        AlbumsListFragment.TAG)
                .commitAllowingStateLoss();

        logic = new AlbumsListLogic(this, type);
        queryDataForScreen(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZenrilixUtils.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void nextPage() {
        queryDataForScreen(false);
    }

    private void sendStatsAboutAddPhotos(FeedItem item, int numberOfPhotos){
        Album album = item.getAlbumUpdate().album;
        // Analytics are sent only when the album passes NullUtils.checkAlbum; both events name
        // "outside the app" as the source and use the album's id, name and privacy.
        if (NullUtils.checkAlbum(album)) {
            String albumId = album.object_id;
            String albumName = album.album_name;
            String privacy = album.privacy_status;

            ZenrilixApplication.analytics.addPhotosToAlbum(albumId, albumName, "", "outside the app", privacy, "");
            ZenrilixApplication.analytics.addToAlbumCompleted(privacy, albumName, albumId, "outside the app"
                    , "", numberOfPhotos, false, false);
        }
    }

    @Override
    public void onItemClick(int position, FeedItem item) {
        // Without URIs no action is taken, but the activity still finishes below.
        if (listOfUri != null && listOfUri.size() > 0) {
            switch (item.getType()) {
                /**Album to add the photos*/
                case 13: {
                    sendStatsAboutAddPhotos(item, listOfUri.size());
                    ZenrilixUtils.uploadPostsFromUriList(listOfUri, item.getAlbumUpdate().album, this);
                    ZenrilixUtils.callMainActivityAfterUpload(this, item.getAlbumUpdate().album, false);
                    break;
                }
                // Type 19 starts creating a new album from the URIs; as the last case, it needs no
                // break.
                case 19: {
                    ZenrilixUtils.createNewAlbum(this, "outside the app", listOfUri);
                }
            }
        }
        finish();
    }

}
