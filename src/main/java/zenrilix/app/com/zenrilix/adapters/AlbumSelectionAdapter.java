/*
 * Shows a grid of post thumbnails in which the user toggles posts in and out of a selection, plus
 * empty-screen, load-more and empty-post cells chosen by each FeedItem's type. The selection lives
 * in selectedMap, keyed by post object_id. Binding reads the map to show or hide the overlay, and
 * a click toggles the entry and then notifies callback.onItemClick. Paging runs through
 * callback.nextPage and the isLoading/isMorePages flags, so the owner must call stopLoading after
 * each page arrives and noMorePages when none remain. setAlbum should be called before an
 * empty-screen row binds, because that album is handed to EmptyScreensUtils.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Album;
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.AlbumAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.EmptyScreensUtils;

public class AlbumSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int color;
    /**
     * Maps a post's object_id to its Posts object for every currently selected thumbnail; the same
     * map decides the overlay state on each bind.
     */
    HashMap<String, Object> selectedMap = new HashMap<>();
    private ArrayList<FeedItem> posts;
    private Context context;
    private Album album = null;
    /**
     * Target pixel size for thumbnail loads, set to half the screen width in the constructor.
     */
    private int picSize;
    /**
     * True from the moment nextPage is requested until the owner calls stopLoading; it blocks
     * repeated requests while a page is in flight.
     */
    private boolean isLoading = false;
    private boolean isMorePages = true;
    private AlbumAdapterInterface callback;
    /**
     * Distance from the end of the list at which the next page is requested.
     */
    private int nextPageLimit = 0;

    public AlbumSelectionAdapter(Context context, ArrayList<FeedItem> posts, int color, String from, final int nextPageLimit, boolean multipleSelect, AlbumAdapterInterface callback, String albumId) {
        this.context = context;
        this.posts = posts;
        this.nextPageLimit = nextPageLimit;
        this.callback = callback;
        this.color = color;
        int screenWidth = DeviceUtils.getScreenWidth(context);
        // Integer division, so a 1080 px wide screen gives 540 and a 1081 px screen also gives
        // 540.
        picSize = screenWidth / 2;
    }

    /**
     * Returns the live map rather than a copy, so the caller sees later toggles, and any change it
     * makes shows up on the next bind.
     */
    public HashMap<String, Object> getSelectedMap() {
        return selectedMap;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the Glide request on a recycled thumbnail so that a load still in flight cannot
        // paint an old image into a holder that is reused for another post.
        try {
            if (holder instanceof ThumbnailViewHolder) {
                Glide.with(context).clear(((ThumbnailViewHolder) holder).thumbnail);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The FeedItem type code is used directly as the view type, so onCreateViewHolder and
        // onBindViewHolder must both branch on the same codes.
        return posts.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item,
                    parent, false);
            vh = new LoadMoreViewHolder(v);
        } else if (viewType == 15) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_screens,
                    parent, false);
            vh = new
                    EmptyScreenViewHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_thumbnail,
                    parent, false);
            vh = new
                    EmptyPostViewHolder(v, context);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.selection_thumb,
                    parent, false);
            vh = new
                    ThumbnailViewHolder(v, context, 2);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_with_likes,
                    parent, false);
            vh = new
                    ThumbnailViewHolder(v, context, 2);
        }
        return vh;
    }

    private void setEmptyScreen(final EmptyScreenViewHolder vh) {
        // A new EmptyScreensUtils is built on every bind, and the album is set before setScreen so
        // the screen is drawn with it.
        vh.emptyScreen = new EmptyScreensUtils(vh.emptyLayout, 14, context);
        vh.emptyScreen.setAlbum(album);
        vh.emptyScreen.setScreen();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (posts.get(position).getType() == 15) {
            //empty screen
            setEmptyScreen((EmptyScreenViewHolder) holder);
        } else if (posts.get(position).getType() == 0) {
            //thumbnails
            final Posts post = posts.get(position).getPost();
            // Fires only when this exact position is bound; with 30 posts and nextPageLimit 10
            // that is position 20. isLoading then suppresses further calls until stopLoading.
            if (((posts.size() - position) == nextPageLimit) && !isLoading && isMorePages) {
                isLoading = true;
                callback.nextPage();
            }
            final ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            // Even positions get 5 px padding on both sides and odd positions get none on the
            // right, which matches a two-column grid.
            if (position % 2 == 0) {
                vh.itemLayout.setPadding(5, 0, 5, 5);
            } else {
                vh.itemLayout.setPadding(5, 0, 0, 5);
            }
            vh.lable.setVisibility(View.VISIBLE);
            vh.lableText.setText(posts.get(position).getPost().user.user_name);
            vh.itemLayout.setVisibility(View.VISIBLE);
            if (post != null) {
                // Prefers the thumbnail URL, falls back to pic, and with neither shows a gradient
                // background.
                if (post.thumbnail != null && !post.thumbnail.isEmpty()) {
                    BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.thumbnail, null, "", picSize, null);
                } else if (!TextUtils.isEmpty(post.pic)) {
                    BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.pic, null, "", picSize, null);
                } else {
                    vh.thumbnail.setBackground(ContextCompat.getDrawable(context, R.drawable.color_gradiant));
                }
                posts.get(position).setContext(context);
                // Both branches set visibility because holders are recycled; without the else
                // branch a reused holder would keep the previous post's selected overlay.
                if (selectedMap.containsKey(post.object_id)) {
                    vh.grad.setVisibility(View.VISIBLE);
                    vh.selected.setVisibility(View.VISIBLE);
                } else {
                    vh.grad.setVisibility(View.GONE);
                    vh.selected.setVisibility(View.GONE);
                }
                vh.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-reads the post at click time from the position captured at bind time.
                        Posts onClickPost = posts.get(position).getPost();
                        if (selectedMap.containsKey(onClickPost.object_id)) {
                            selectedMap.remove(onClickPost.object_id);
                            vh.grad.setVisibility(View.GONE);
                            vh.selected.setVisibility(View.GONE);
                        } else {
                            selectedMap.put(onClickPost.object_id, onClickPost);
                            vh.grad.setVisibility(View.VISIBLE);
                            vh.selected.setVisibility(View.VISIBLE);
                        }
                        // Runs after the map has been updated, so the callback sees the new
                        // selection state.
                        callback.onItemClick(position);
                    }
                });
            }
        }
    }

    /**
     * Called by the owner once a requested page has been added, which re-arms the trigger in
     * onBindViewHolder.
     */
    public void stopLoading() {
        this.isLoading = false;
    }

    /**
     * Disables further nextPage requests for the life of this adapter; no method here turns paging
     * back on.
     */
    public void noMorePages() {
        this.isMorePages = false;
    }

    /**
     * Both the item layout and the thumbnail are sized through changeImageViewToSquare with the
     * judgeFactor passed in, which is 2 for every holder this adapter creates.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        RelativeLayout itemLayout;
        FontableTextView lableText;
        LinearLayout lable;
        View grad;
        ImageView selected;

        public ThumbnailViewHolder(View itemView, Context context, int judgeFactor) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            lable = (LinearLayout) itemView.findViewById(R.id.lable);
            lableText = (FontableTextView) itemView.findViewById(R.id.lableText);
            selected = (ImageView) itemView.findViewById(R.id.selected);
            grad = itemView.findViewById(R.id.grad);
            BitmapUtils.changeImageViewToSquare(context, itemLayout, judgeFactor);
            BitmapUtils.changeImageViewToSquare(context, thumbnail, judgeFactor);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class EmptyScreenViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout emptyLayout;
        private EmptyScreensUtils emptyScreen;

        public EmptyScreenViewHolder(View v) {
            super(v);
            emptyLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Placeholder cell whose layout is sized like a thumbnail; onBindViewHolder never fills it.
     */
    public class EmptyPostViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;

        public EmptyPostViewHolder(View v, Context context) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.itemLayout);
            BitmapUtils.changeImageViewToSquare(context, itemLayout, 2);
        }
    }

}
