/*
 * Lists albums to pick from, together with a create-album row and a load-more row; each row's view
 * type comes from its FeedItem. An album row shows the name and cover, plus a details line that is
 * fetched on demand through FirebaseUtils.getAlbumInfoString and cached in the Album's albumInfo.
 * The text view's tag records which item the holder currently shows, so a result that arrives
 * after the holder was rebound is dropped. Choosing an album reports selectedAlbum(album, false),
 * and the create row opens a name dialog that reports newAlbumWithName. Paging calls moreAlbums
 * and waits for stopLoading; noMorePages and resetPages switch paging off and back on.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.ZenrilixApplication;
import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.AlbumHelperInterface;
import zenrilix.app.com.zenrilix.listeneres.DialogListener;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class AlbumsHelperListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FeedItem> albumList;
    private Context context;
    private boolean isLoading = false, isMorePages = true;
    /**
     * from is passed to the analytics call made when the create-album dialog opens.
     */
    private String TAG, from = "";
    private AlbumHelperInterface callback;

    public AlbumsHelperListAdapter(Context context, String TAG, ArrayList<FeedItem> albumList, AlbumHelperInterface callback) {
        this.albumList = albumList;
        this.context = context;
        this.TAG = TAG;
        this.callback = callback;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void stopLoading() {
        this.isLoading = false;
    }

    public void noMorePages() {
        this.isMorePages = false;
    }

    /**
     * Re-enables paging after noMorePages; isLoading is left as it is, so stopLoading may still be
     * needed.
     */
    public void resetPages() {
        this.isMorePages = true;
    }

    @Override
    public int getItemCount() {
        return this.albumList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return albumList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 13 maps to album rows, 19 to the create row and 2 to the load-more row; any other
        // type returns null, and onBindViewHolder skips null holders.
        switch (viewType) {
            case 13:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_album_item,
                        parent, false);
                return new
                        AlbumListViewHolder(v);
            case 19:
                View vCreate = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_album_item,
                        parent, false);
                return new
                        CreateViewHolder(vCreate);
            case 2:
                View vLoad = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item,
                        parent, false);
                return new LoadMoreViewHolder(vLoad);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Checked for every row type, including the create and load-more rows; with 25 items
            // it fires when position 15 is bound.
            if (((albumList.size() - position) == 10) && !isLoading && isMorePages) {
                isLoading = true;
                callback.moreAlbums();
            }
            if (holder instanceof AlbumListViewHolder) {
                final AlbumListViewHolder vh = (AlbumListViewHolder) holder;
                final FeedItem update = albumList.get(position);
                vh.album_name.setText(update.getAlbum().album_name);
                // Tags the details view with the FeedItem it now shows, so the async callback
                // below can compare by identity.
                vh.album_details.setTag(update);
                ZenrilixUtils.setCoverPhotoForAlbum(update.getAlbum(), context, vh.cover_photo);
                vh.albumRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.selectedAlbum(update.getAlbum(), false);
                    }
                });
                // Clears stale text from a recycled holder before the fetch; once albumInfo is
                // filled, later binds use the cache and skip the request.
                if (TextUtils.isEmpty(update.getAlbum().albumInfo)) {
                    vh.album_details.setText("");
                    FirebaseUtils.getAlbumInfoString(context, update.getAlbum().object_id, new GetAlbumInfoStringAndProfile() {
                        @Override
                        public void done(String albumdetails, User owner) {
                            // The cache is written even when the holder has moved on, so the next
                            // bind of this album needs no fetch.
                            update.getAlbum().albumInfo = albumdetails;
                            // If the holder was rebound to another item while the request ran, the
                            // tag no longer matches and the text is left alone.
                            if (vh.album_details.getTag() != update) {
                                return;
                            }
                            vh.album_details.setText(albumdetails);
                            vh.album_details.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    vh.album_details.setText(update.getAlbum().albumInfo);
                }
            } else if (holder instanceof CreateViewHolder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs the current list size, which counts the create and load-more rows
                        // as well as albums.
                        ZenrilixApplication.analytics.showAlbumDialog(albumList.size(), from);
                        ZenrilixUtils.showDialogWithEditText((Activity) context, context.getResources().getString(R.string.name_your_album), context.getResources().getString(R.string.save_album), new DialogListener() {
                            @Override
                            public void done(String Result) {
                                // An empty or null name from the dialog creates nothing.
                                if (!TextUtils.isEmpty(Result)) {
                                    callback.newAlbumWithName(Result);
                                }
                            }
                        });
                    }
                });
            } else if (holder instanceof LoadMoreViewHolder) {
                LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
                // The load-more row always shows the "load more albums" string.
                vh.progress_text.setVisibility(View.VISIBLE);
                vh.progress_text.setText(context.getResources().getString(R.string.load_more_albums));
            }
        }
    }

    /**
     * Views for one album row; albumRow takes the click and album_details carries the identity
     * tag.
     */
    public class AlbumListViewHolder extends RecyclerView.ViewHolder {
        ImageView cover_photo, selectedIcon;
        FontableTextView album_name, album_details;
        RelativeLayout albumRow;

        public AlbumListViewHolder(View v) {
            super(v);
            cover_photo = (ImageView) v.findViewById(R.id.cover_photo);
            album_name = (FontableTextView) v.findViewById(R.id.album_name);
            albumRow = (RelativeLayout) v.findViewById(R.id.albumRow);
            selectedIcon = (ImageView) v.findViewById(R.id.selectedIcon);
            album_details = (FontableTextView) v.findViewById(R.id.album_details);
        }
    }

    public class CreateViewHolder extends RecyclerView.ViewHolder {

        public CreateViewHolder(View v) {
            super(v);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        FontableTextView progress_text;

        public LoadMoreViewHolder(View v) {
            super(v);
            progress_text = (FontableTextView) v.findViewById(R.id.progress_text);
        }
    }


}
