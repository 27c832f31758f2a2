/*
 * Shows a two-column grid of posts for one feed, chosen by the "query_data_extra" intent string,
 * and pages through it with AllZenrilixPicsConnector. getExtra seeds the shared list with any
 * posts passed in the intent, then asks the connector for more, keyed by the last post's
 * created_at, or by 0 when the list is empty. The connector answers through showPics. While a page
 * is loading, a sentinel post whose object_id is LOAD_MORE_OBJECT_ID sits at the end of the list,
 * and the adapter, the span lookup and setLoader all see that same list.
 */
package zenrilix.app.com.zenrilix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AllPicsAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingGridLayoutManager;
import zenrilix.app.com.zenrilix.adapters.SpacesItemDecoration;
import zenrilix.app.com.zenrilix.allPics.AllZenrilixPicsConnector;
import zenrilix.app.com.zenrilix.allPics.IAllPicsView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class AllPicsActivity extends ZenrilixActivity implements IAllPicsView {

    /**
     * Marks the placeholder load-more row; setLoader creates it and the span lookup compares each
     * row's object_id against it.
     */
    public static final String LOAD_MORE_OBJECT_ID = "load";
    private RecyclerView photosList;
    private FontableTextView headline;
    private ImageView backBtn;
    /**
     * Shared by the adapter, the span lookup and showPics, so while a page is in flight its last
     * element may be the sentinel rather than a real post.
     */
    private ArrayList<Posts> list = new ArrayList<>();
    private AllPicsAdapter adapter;
    private String origin = "";
    private String tag = "all posts";
    private PreCachingGridLayoutManager layoutManager;
    private String nodeToQuery = "posts";
    private AllZenrilixPicsConnector connector;
    private ProgressBar loader;

    /**
     * Appends a sentinel row when isStart is true, otherwise drops the last row; a false call
     * expects the sentinel added earlier to still be the last element.
     */
    private void setLoader(boolean isStart) {

        if (isStart) {
            Posts posts = new Posts();
            posts.object_id = LOAD_MORE_OBJECT_ID;
            list.add(posts);
        } else {
            list.remove(list.size() - 1);
        }
    }

    private void closeActivity() {
        ZenrilixUtils.closeActivity(this, 1);
    }


    private void getExtra() {
        Intent intnet = getIntent();

        // The extra must be present because equals is called on it directly; values other than
        // "best_posts" and "trending_posts" keep the default origin, tag and headline.
        nodeToQuery = intnet.getStringExtra("query_data_extra");

        if (nodeToQuery.equals("best_posts")) {
            origin = "featured";
            headline.setText(getResources().getString(R.string.featured_posts_headline));
            tag = "featured";

        } else if (nodeToQuery.equals("trending_posts")) {
            origin = "trending";
            tag = "trending";
            headline.setText(getResources().getString(R.string.trending_posts_headline));
        }

        connector = new AllZenrilixPicsConnector(this, nodeToQuery);
        ArrayList<Posts> listOfPics = getIntent().getParcelableArrayListExtra("post_id_extra");

        // With preloaded posts, the grid is built at once and the next page is requested from the
        // last post's created_at, with the sentinel shown meanwhile; otherwise the first page is
        // requested with 0 and showPics builds the grid.
        if (listOfPics != null && listOfPics.size() > 0) {
            list.addAll(listOfPics);
            connector.getMorePics(listOfPics.get(listOfPics.size() - 1).created_at);
            setLoader(true);
            setRecyclerView();
        } else {
            connector.getMorePics(0L);
        }
    }

    private void setRecyclerView() {
        layoutManager = new PreCachingGridLayoutManager(this, 2);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_view_spacing);
        photosList.setLayoutManager(layoutManager);
        photosList.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        adapter = new AllPicsAdapter(this, list, 8, new CommonAdapterInterface() {
            @Override
            public void nextPage() {
                // The key is read before setLoader appends the sentinel, so it comes from a real
                // post rather than the placeholder.
                connector.getMorePics(list.get(list.size() - 1).created_at);
                setLoader(true);
            }

            @Override
            public void onItemClick(int position) {
                Posts posts = list.get(position);
                String userId;
                String albumId;
                if (NullUtils.checkPosts(posts) && NullUtils.checkIfUserAlright(posts.user)) {
                    userId = posts.user.object_id;
                }
                if (NullUtils.checkAlbumInPost(posts)) {
                    albumId = posts.album.album_name;
                }

                ZenrilixUtils.callAlbumActivity(list.get(position), AllPicsActivity.this, 0, origin, "", 0, "", "");
            }
        });

        // The load-more row spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // With six posts plus the sentinel at position 6, positions 0 to 5 return 1 and
                // take one column each, while position 6 returns 2.
                if (list.get(position).object_id.equals(LOAD_MORE_OBJECT_ID)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        photosList.setAdapter(adapter);
    }

    @Override
    public void showPics(ArrayList<Posts> list) {

        loader.setVisibility(View.GONE);
        // An empty list means this is the first page, so the first returned post's created_at is
        // saved as the last featured or trending date before the grid is built.
        if (this.list.size() == 0) {

            if (list != null && list.size() > 0) {
                if (NullUtils.checkPosts(list.get(0))) {
                    long date = list.get(0).created_at;

                    if (nodeToQuery.equals("best_posts")) {
                        PreferencesUtils.saveLastFeatured(date);

                    } else if (nodeToQuery.equals("trending_posts")) {
                        PreferencesUtils.saveLastTrending(date);
                    }
                }
            }
            this.list.addAll(list);
            setRecyclerView();
        } else {

            // The sentinel is removed before appending, otherwise new posts would land after it; a
            // page with fewer than 20 posts, e.g. 12, is treated as the last one.
            setLoader(false);
            adapter.stopLoading();
            if (list.size() < 20) {
                adapter.noMorePages();
            }

            this.list.addAll(list);
            photosList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_pics_layout);
        photosList = findViewById(R.id.photosList);
        headline = findViewById(R.id.headline);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        loader = findViewById(R.id.loader);

        // Runs after the views are bound because getExtra writes to headline.
        getExtra();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {

        closeActivity();
    }


}
