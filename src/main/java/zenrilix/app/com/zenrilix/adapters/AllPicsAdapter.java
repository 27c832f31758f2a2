/*
 * Shows posts as square thumbnails captioned with their album name, plus load-more rows marked by
 * a Posts whose object_id is "load". When a thumbnail row nextPageLimit from the end is bound,
 * callback.nextPage is requested once, and isLoading blocks repeats until stopLoading is called.
 * noMorePages stops further requests. A tap on a thumbnail reports its position through
 * callback.onItemClick.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DeviceUtils;
import zenrilix.app.com.zenrilix.utils.FontUtils;
import zenrilix.app.com.zenrilix.utils.NullUtils;

public class AllPicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes local to this adapter, returned by getItemViewType and tested in
     * onCreateViewHolder.
     */
    public static final int LOAD_MORE = 1;
    public static final int POST = 2;
    private ArrayList<Posts> posts;
    private Context context;
    private int picSize;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    private CommonAdapterInterface callback;
    private int nextPageLimit = 0;

    public AllPicsAdapter(Context context, ArrayList<Posts> posts, int nextPageLimit, CommonAdapterInterface callback) {
        this.context = context;
        this.callback = callback;
        this.nextPageLimit = nextPageLimit;
        this.posts = posts;
        int screenWidth = DeviceUtils.getScreenWidth(context);
        // Half the screen width in whole pixels, used as the target size for each thumbnail load.
        picSize = screenWidth / 2;
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == LOAD_MORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item,
                    parent, false);
            vh = new LoadMoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_thumbnail,
                    parent, false);
            vh = new
                    ThumbnailViewHolder(v, context);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A post whose object_id is exactly "load" is the load-more row; everything else is a
        // thumbnail.
        if (posts.get(position).object_id.equals("load")) {
            return LOAD_MORE;
        } else {
            return POST;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ThumbnailViewHolder) {
            final ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            // Only thumbnail rows trigger paging; with 40 posts and nextPageLimit 8 the request
            // fires when position 32 binds.
            if (((posts.size() - position) == nextPageLimit) && !isLoading && isMorePages) {
                isLoading = true;
                callback.nextPage();
            }
            final Posts post = posts.get(position);
            BitmapUtils.setPicToSize(context, vh.thumbnail, post.thumbnail, picSize);
            // The caption is set only when NullUtils.checkAlbumInPost accepts the post; otherwise
            // it is blanked so a recycled holder does not keep the previous album name.
            if (NullUtils.checkAlbumInPost(post)) {
                vh.album_name.setText(FontUtils.capatilizeFirstLetterOfEachWord(post.album.album_name));
            } else {
                vh.album_name.setText("");
            }
            vh.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this holder was bound.
                    callback.onItemClick(position);
                }
            });
        }

    }

    /**
     * Re-arms the paging trigger once the owner has appended the requested page.
     */
    public void stopLoading() {
        this.isLoading = false;
    }

    /**
     * Permanently stops nextPage requests from this adapter instance.
     */
    public void noMorePages() {
        this.isMorePages = false;
    }

    /**
     * The thumbnail and its category layout are both sized through changeImageViewToSquare with
     * factor 2.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public RelativeLayout itemLayout;
        public FontableTextView album_name;

        public ThumbnailViewHolder(View v, Context context) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            album_name = (FontableTextView) v.findViewById(R.id.albumName);
            itemLayout = (RelativeLayout) v.findViewById(R.id.categoryLayout);
            BitmapUtils.changeImageViewToSquare(context, thumbnail, 2);
            BitmapUtils.changeImageViewToSquare(context, itemLayout, 2);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View v) {
            super(v);
        }
    }
}
