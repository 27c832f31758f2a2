/*
 * Shows a vertical, paged list of FeedItem rows and passes paging requests and item taps on to the
 * host activity. The adapter gets an inner AlbumListInterface that forwards nextPage and
 * onItemClick to the host. The host is captured in onAttach only when it implements that
 * interface. The host sends each page back through addToList, which appends to the list shared
 * with the adapter, hides the spinner and, on the last page, tells the adapter that no more pages
 * follow. addToList needs the view to exist, because it reads the RecyclerView's adapter and the
 * progress bar bound in onViewCreated.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.AlbumListAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.listeneres.AlbumListInterface;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;

public class AlbumsListFragment extends Fragment{
    public static final String TAG = AlbumsListFragment.class.getSimpleName();

    /**
     * Host callbacks. This stays null when the host does not implement AlbumListInterface, and
     * then forwarded taps and page requests are dropped.
     */
    private AlbumListInterface activity;
    private RecyclerView albumsList;
    private PreCachingLayoutManager layoutManager;
    /**
     * The adapter is built with this same list instance, so appending here and then calling
     * notifyDataSetChanged is how new pages reach the screen.
     */
    private ArrayList<FeedItem> albumList = new ArrayList<>();
    private ProgressBar loading;
    private ImageButton backBtn;

    public AlbumsListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    if (getActivity() != null && getActivity() instanceof AlbumListInterface) {
        this.activity = (AlbumListInterface) getActivity();
    }
    }

    private void setList(){
        layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        albumsList.setLayoutManager(layoutManager);
        // A fixed size lets RecyclerView skip re-measuring itself when the content changes, and
        // the item view cache keeps up to 20 off-screen row views ready without rebinding them.
        albumsList.setHasFixedSize(true);
        albumsList.setItemViewCacheSize(20);
        albumsList.setDrawingCacheEnabled(true);
        albumsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        AlbumListAdapter adapter = new AlbumListAdapter(getActivity(), TAG, albumList,  new AlbumListInterface() {
            @Override
            public void nextPage() {
                if (activity != null) {
                    activity.nextPage();
                }
            }

            @Override
            public void onItemClick(int position, FeedItem item) {
                if (activity != null) {
                    activity.onItemClick(position, item);
                }
            }
        });
        albumsList.setAdapter(adapter);
    }

    /**
     * Example: a page of 10 items with finish false grows the list from 20 to 30 rows and leaves
     * paging open. The same call with finish true also tells the adapter to stop asking for more
     * pages.
     */
    public void addToList(ArrayList list, boolean finish) {
        ((AlbumListAdapter) albumsList.getAdapter()).stopLoading();
        loading.setVisibility(View.GONE);
        albumList.addAll(list);
        albumsList.getAdapter().notifyDataSetChanged();

        if(finish) {
            ((AlbumListAdapter) albumsList.getAdapter()).noMorePages();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public static Fragment newInstance(Bundle bundle) {
        AlbumsListFragment fragment = new AlbumsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before setList, which configures albumsList. The back button
        // finishes the whole host activity, not just this fragment.
        albumsList = (RecyclerView) view.findViewById(R.id.albumsList);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        loading = (ProgressBar) view.findViewById(R.id.loading);

        setList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.albums_list_fragment, container, false);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
