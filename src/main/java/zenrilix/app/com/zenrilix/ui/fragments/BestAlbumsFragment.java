/*
 * Displays a list of BestAlbums fetched through BestAlbumsConnector, with this fragment acting as
 * the connector's view. The first onStart creates the connector and starts the request. The result
 * arrives in showBestAlbums, which hides the spinner, builds the list and keeps the data. When the
 * view is rebuilt for the same fragment instance, onViewCreated replays the kept data instead of
 * fetching again.
 */
package zenrilix.app.com.zenrilix.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.adapters.BestAlbumsAdapter;
import zenrilix.app.com.zenrilix.adapters.PreCachingLayoutManager;
import zenrilix.app.com.zenrilix.bestAlbums.BestAlbumsConnector;
import zenrilix.app.com.zenrilix.bestAlbums.IBestAlbumsView;
import zenrilix.app.com.zenrilix.entities.BestAlbums;

public class BestAlbumsFragment extends Fragment implements IBestAlbumsView {

	public static final String TAG = BestAlbumsFragment.class.getSimpleName();
	private RecyclerView bestAlbumsRecyclerView;
	private LinearLayoutManager layoutManager;
	private BestAlbumsConnector connector;
	private ProgressBar progressLoader;
	/**
	 * Holds the last non-null result, which survives view recreation so the list can be redrawn
	 * without a new request.
	 */
	private ArrayList<BestAlbums> cachedBestAlbums;

	public BestAlbumsFragment() {
	}

	/**************************IBestAlbumsView**************************/
	@Override
	public void showBestAlbums(ArrayList<BestAlbums> bestAlbums) {
		// A null result is ignored, so the spinner stays visible and the list stays empty.
		if (bestAlbums != null) {
			cachedBestAlbums = bestAlbums;
			progressLoader.setVisibility(View.GONE);
			setList(bestAlbums);
		}
	}
	/********************************************************************/

	@Override
	public void onStart() {
		super.onStart();
		// The connector is created only once per fragment instance, so later onStart calls, such
		// as returning from the background, do not fetch again.
		if(connector == null){
			connector = new BestAlbumsConnector(this);
			connector.bringBestAlbums();
		}
	}

	public static Fragment newInstance() {
		return new BestAlbumsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressLoader = view.findViewById(R.id.progressLoader);
		bestAlbumsRecyclerView = view.findViewById(R.id.bestAlbumsRecyclerView);
		// This runs only after a result has arrived once; before that, the list stays empty until
		// the connector calls back.
		if (cachedBestAlbums != null) {
			showBestAlbums(cachedBestAlbums);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.best_albums, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* set best albums list view */

	private void setList(ArrayList<BestAlbums> bestAlbums){
		layoutManager = new PreCachingLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		bestAlbumsRecyclerView.setLayoutManager(layoutManager);
		BestAlbumsAdapter adapter = new BestAlbumsAdapter(getActivity(), TAG, bestAlbums);
		bestAlbumsRecyclerView.setAdapter(adapter);
	}
}
