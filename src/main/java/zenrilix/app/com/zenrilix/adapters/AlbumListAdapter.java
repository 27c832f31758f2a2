/*
 * RecyclerView adapter for a paged list of albums plus a "create album" row, with the layout
 * chosen by each FeedItem's type. Binding also triggers paging: a bound row that is exactly ten
 * from the end starts a request for the next page from the callback, but only if no load is
 * running and more pages remain. The owner must call stopLoading when a page arrives, or no
 * further page is ever requested, and noMorePages at the end, or requests continue. Album details
 * text is fetched once per album and cached on the album object.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.User;
import zenrilix.app.com.zenrilix.listeneres.AlbumListInterface;
import zenrilix.app.com.zenrilix.listeneres.GetAlbumInfoStringAndProfile;
import zenrilix.app.com.zenrilix.utils.FirebaseUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<FeedItem> albumList;
    private Context context;
    private String TAG;
    /**
     * Set by onBindViewHolder when a page request starts; only stopLoading clears it.
     */
    private boolean isLoading = false;
    /**
     * Cleared by noMorePages and set again by resetPages. While it is false, binding requests no
     * pages.
     */
    private boolean isMorePages = true;
    private AlbumListInterface callback;


    public AlbumListAdapter(Context context, String TAG, ArrayList<FeedItem> albumList, AlbumListInterface listener){
        this.albumList = albumList;
        this.context = context;
        this.TAG = TAG;
        this.callback = listener;
    }

    public void stopLoading(){
        isLoading = false;
    }

    public void noMorePages(){
        isMorePages = false;
    }

    public void resetPages(){
        isMorePages = true;
    }

    public class AlbumListViewHolder extends RecyclerView.ViewHolder {

        ImageView cover_photo;
        FontableTextView album_name;
        FontableTextView album_details;
        RelativeLayout albumRow;

        public AlbumListViewHolder(View itemView) {
            super(itemView);
            cover_photo = (ImageView)itemView.findViewById(R.id.cover_photo);
            album_name = (FontableTextView)itemView.findViewById(R.id.album_name);
            albumRow = (RelativeLayout) itemView.findViewById(R.id.albumRow);
            album_details = (FontableTextView) itemView.findViewById(R.id.album_details);
        }
    }

    public class CreateViewHolder extends RecyclerView.ViewHolder {

        public CreateViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return albumList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 13 is an album row, 19 the "create album" row
        switch (viewType){
            case 13:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_album_item,parent,false);
                AlbumListViewHolder vh = new AlbumListViewHolder(view);
                return vh;
            case 19:
                View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_album_item, parent, false);
                return new CreateViewHolder(createView);
        }
        // Other view types produce no holder; onBindViewHolder skips a null holder.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder != null) {
            // Uses exact equality, so with 30 items only binding position 20 requests the next
            // page.
            if (albumList.size() - position == 10 && !isLoading && isMorePages) {
                isLoading = true;
                callback.nextPage();
            }

            if (holder instanceof AlbumListViewHolder) {
                final AlbumListViewHolder vh = (AlbumListViewHolder)holder;
                final FeedItem update = albumList.get(position);
                vh.album_name.setText(update.getAlbumUpdate().album.album_name);
                ZenrilixUtils.setCoverPhotoForAlbum(update.getAlbumUpdate().album, context, vh.cover_photo);
                vh.albumRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the item at click time using the position captured when the row
                        // was bound.
                        callback.onItemClick(position,albumList.get(position));
                    }
                });
                // Tagging the view with its item lets the asynchronous callback tell whether this
                // holder has since been rebound to another album.
                vh.album_details.setTag(update);
                if(TextUtils.isEmpty(update.getAlbumUpdate().album.albumInfo)) {
                    FirebaseUtils.getAlbumInfoString(context, update.getAlbumUpdate().album.object_id, new GetAlbumInfoStringAndProfile() {
                        @Override
                        public void done(String albumInfoString, User user) {
                            // The text is cached on the album before the tag check, so a later
                            // bind of this album uses it without fetching again.
                            update.getAlbumUpdate().album.albumInfo = albumInfoString;
                            if (vh.album_details.getTag() != update) {
                                return;
                            }
                            vh.album_details.setText(albumInfoString);
                            vh.album_details.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    // A cached albumInfo is shown directly, with no fetch.
                    vh.album_details.setText(update.getAlbumUpdate().album.albumInfo);
                }
            } else if (holder instanceof CreateViewHolder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onItemClick(position,albumList.get(position));
                    }
                });
            }
        }
    }
}
