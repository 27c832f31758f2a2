/*
 * Bottom sheet listing the users who liked the post whose id arrives in the "post_id_extra" extra.
 * onCreate asks LikesConnector for the likes in getExtras, then setList builds the adapter over
 * listData. Results arrive through showLikes, which hides the spinner and appends to that same
 * list, so the adapter picks them up on notify.
 */
package zenrilix.app.com.zenrilix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.UsersListAdapter;
import zenrilix.app.com.zenrilix.entities.Followers;
import zenrilix.app.com.zenrilix.likes.ILikesView;
import zenrilix.app.com.zenrilix.likes.LikesConnector;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class LikesActivity extends Activity implements ILikesView {
    private RecyclerView usersList;
    public String TAG = LikesActivity.class.getSimpleName();
    private ImageView closeItem;
    private LinearLayoutManager layoutManager;
    /**
     * Constructed with this activity, which implements ILikesView.
     */
    private LikesConnector connector = new LikesConnector(this);
    private String pid = "";
    /**
     * Shared with the adapter, so rows appear by appending here and then notifying the adapter.
     */
    private ArrayList<Followers> listData = new ArrayList<Followers>();
    private ProgressBar loadingDialog;

    /**
     * Ends the adapter's loading state and, when fewer than 20 users came back, marks that no more
     * pages exist; for example, 12 results stop paging but 20 do not.
     */
    private void checkList(ArrayList<Followers> myList) {
        ((UsersListAdapter) usersList.getAdapter()).stopLoading();
        if (myList.size() < 20) {
            ((UsersListAdapter) usersList.getAdapter()).noMorePages();
        }
    }

    private void getExtras()
    {
        // A missing extra leaves pid null, and that value is still passed to getLikes.
        pid = getIntent().getStringExtra("post_id_extra");
        connector.getLikes(pid);
    }

    private void setList()
    {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        usersList.setLayoutManager(layoutManager);
        // The callbacks given here ignore item clicks and next-page requests.
        UsersListAdapter usersListAdapter = new UsersListAdapter(this, listData, new CommonAdapterInterface() {
            @Override
            public void nextPage() {
            }

            @Override
            public void onItemClick(int myPosition) {

            }
        },"likes");
        usersList.setAdapter(usersListAdapter);
    }

    private void close()
    {
        // Back and the close icon both leave the screen through this method.
        ZenrilixUtils.closeActivity(LikesActivity.this, 0);
    }

    /**
     * Same window adjustment as the invite sheet: full width, wrapped height, anchored to the
     * bottom.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View rootView = getWindow().getDecorView();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        WindowManager.LayoutParams wParams = (WindowManager.LayoutParams) params;
        wParams.gravity = Gravity.BOTTOM;
        wParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        wParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(rootView, wParams);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_activity);
        usersList = (RecyclerView) findViewById(R.id.usersList);
        closeItem = (ImageView) findViewById(R.id.closeItem);
        closeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               close();
            }
        });
        loadingDialog = (ProgressBar) findViewById(R.id.loadingDialog);
        getExtras();
        setList();
    }

    @Override
    public void showLikes(ArrayList<Followers> list) {
        loadingDialog.setVisibility(View.GONE);
        // An empty result only hides the spinner and leaves the list unchanged.
        if(list.size() > 0){
            listData.addAll(list);
            usersList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void nextPage(ArrayList<Followers> list) {
    }
}
