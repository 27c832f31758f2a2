/*
 * Lists the albums of one category in a two-column grid and pages through them with
 * CategoryConnector. The "category extra" intent string is the displayed category text.
 * getCategoryNameFromExtra turns it into a fixed key, which feeds the connector, the title and the
 * album screen. The grid and its adapter are set up before bringAlbums is called, because
 * showAlbums and addAlbums cast the RecyclerView's adapter and use it. Tapping an album wraps it
 * in a new Posts and opens the album screen.
 */
package zenrilix.app.com.zenrilix.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.CategoryAdapter;
import zenrilix.app.com.zenrilix.adapters.SpacesItemDecoration;
import zenrilix.app.com.zenrilix.categories.CategoryConnector;
import zenrilix.app.com.zenrilix.categories.ICategoryView;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.customLayout.ZenrilixActivity;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class CategoriesActivity extends ZenrilixActivity implements ICategoryView {

    private FontableTextView categoryName;
    private RecyclerView list;
    private ImageView close;
    private ProgressBar loadingCategories;
    private CategoryConnector connector;
    private GridLayoutManager layoutManager;
    /**
     * Owned by this activity and shared with the adapter; it is only ever appended to, so existing
     * positions stay valid.
     */
    private ArrayList<Album> listOfAlba = new ArrayList<>();
    private String categoryExtra;
    /**
     * Category key from getCategoryNameFromExtra, reused as the extra passed when opening an
     * album.
     */
    private String name = "";

    private void closeActivity() {
        ZenrilixUtils.closeActivity(this, 1);
    }


    /**
     * Checks the text against each string resource in turn and returns the first match's key; text
     * that matches none falls back to "other", the same key the others entry gives.
     */
    private String getCategoryNameFromExtra(String name) {
        if (name.equals(getResources().getString(R.string.category_created_by))) {
            return "created_by_users";
        } else if (name.equals(getResources().getString(R.string.category_creative))) {
            return "creative";

        } else if (name.equals(getResources().getString(R.string.category_fashion))) {
            return "fashion";

        } else if (name.equals(getResources().getString(R.string.category_foodies))) {
            return "foodies";

        } else if (name.equals(getResources().getString(R.string.category_friends))) {
            return "with_friends";

        } else if (name.equals(getResources().getString(R.string.category_others))) {
            return "other";

        } else if (name.equals(getResources().getString(R.string.category_selfies))) {
            return "selfies";

        } else if (name.equals(getResources().getString(R.string.category_sport))) {
            return "sport";

        } else if (name.equals(getResources().getString(R.string.category_zenrilix_best))) {
            return "zenrilix_best";
        } else if (name.equals(getResources().getString(R.string.category_animals))) {
            return "animals";
        }
        return "other";
    }


    private void getExtra() {
        categoryExtra = getIntent().getStringExtra("category extra");
        // A null or empty extra creates no connector and no grid, and requests nothing.
        if (!TextUtils.isEmpty(categoryExtra)) {
            name = getCategoryNameFromExtra(categoryExtra);
            connector = new CategoryConnector(this, name);

            // The title comes from the key, not the extra: "with_friends" becomes "with friends"
            // here before the capitalising helper runs.
            String editName = name.replace("_", " ");
            editName = FontUtils.capatilizeFirstLetterOfEachWord(editName);

            categoryName.setText(editName);
            setRecyclerView();
            connector.bringAlbums();
        }
    }


    private void setRecyclerView() {
        layoutManager = new GridLayoutManager(this, 2);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_view_spacing);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        // nextPage only delegates to the connector, which replies through addAlbums.
        CategoryAdapter adapter = new CategoryAdapter(this, listOfAlba, "Categories", 10, new CommonAdapterInterface() {
            @Override
            public void nextPage() {
                connector.bringNextPage();
            }

            @Override
            public void onItemClick(int position) {

                Album category = listOfAlba.get(position);
                // Only albums passing NullUtils.checkAlbum open; the Posts carries nothing but the
                // album, with origin "categories" and the key.
                if (NullUtils.checkAlbum(category)) {
                    Posts posts = new Posts();
                    posts.album = category;

                    ZenrilixUtils.callAlbumActivity(posts, CategoriesActivity.this, 0, "categories", name, 0, "", "");
                }

            }
        });


        list.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_layout);

        list = findViewById(R.id.list);
        categoryName = findViewById(R.id.categoryName);
        loadingCategories = findViewById(R.id.loadingCategories);

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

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



    @Override
    public void showAlbums(ArrayList<Album> list, boolean isLastPage) {
        // The last-page flag and stopLoading are applied even when the page is empty, so the
        // adapter's loading state always clears.
        if (isLastPage) {
            ((CategoryAdapter) this.list.getAdapter()).noMorePages();
        }

        ((CategoryAdapter) this.list.getAdapter()).stopLoading();

        // The spinner is hidden and the list shown only when albums arrived; an empty first page
        // leaves the views as they were.
        if (list != null && list.size() > 0) {
            listOfAlba.addAll(list);


            loadingCategories.setVisibility(View.GONE);
            this.list.setVisibility(View.VISIBLE);

            this.list.getAdapter().notifyDataSetChanged();

        }

    }

    @Override
    public void addAlbums(ArrayList<Album> list, boolean isLastPage) {
        if (isLastPage) {
            ((CategoryAdapter) this.list.getAdapter()).noMorePages();
        }

        ((CategoryAdapter) this.list.getAdapter()).stopLoading();

        if (list != null && list.size() > 0) {
            // The old size is captured before addAll so the inserted range starts at the old end:
            // 10 existing plus 10 new notifies positions 10 to 19.
            int previousSize = listOfAlba.size();
            listOfAlba.addAll(list);

            this.list.getAdapter().notifyItemRangeInserted(previousSize, list.size());

        }
    }
}
