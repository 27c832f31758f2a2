/*
 * Shows BestAlbums entries as cards, each with an album name and an optional thumbnail. Tapping a
 * card builds a bare Posts that holds only an Album made from that entry's name and object_id,
 * then hands it to ZenrilixUtils.callAlbumActivity. Because the context is cast to Activity there,
 * the adapter must be constructed with an Activity context.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.BestAlbums;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class AlbumsCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BestAlbums> albums;
    private Context context;

    public AlbumsCollectionAdapter(ArrayList<BestAlbums> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same card layout, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_cards_big_names,
                parent, false);
        return new
                ThumbnailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder != null) {
            final BestAlbums album = albums.get(position);
            final ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            vh.album_name.setText(album.album_name);
            // The thumbnail is loaded only when its URL is non-null and non-empty.
            if (album.thumbnail != null && !album.thumbnail.isEmpty()) {
                BitmapUtils.setPicFromUrl(context, vh.thumbnail, album.thumbnail, null, "", -1, null);
            }
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The album screen gets a new Posts carrying only the Album built from this
                    // entry, not the full BestAlbums data.
                    Posts post = new Posts();
                    post.album = new Album(albums.get(position).album_name, albums.get(position).object_id);
                    ZenrilixUtils.callAlbumActivity(post, (Activity) context, 0, "", "", 0, "", "");
                }
            });
        }
    }

    /**
     * Holds the thumbnail, the name text and the clickable item layout of one card.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public FontableTextView album_name;
        private LinearLayout itemLayout;

        public ThumbnailViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            album_name = (FontableTextView) v.findViewById(R.id.album_name);
            itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
        }

    }
}
