/*
 * Shows a grid of square post thumbnails from a list of FeedItem entries, each loaded from the
 * post's thumbnail URL or from its full picture when no thumbnail is set. Tapping a tile reports
 * its position through CommonAdapterInterface.onItemClick, except when isSeeAll is set: then the
 * last tile becomes a see-more tile that gathers the post of every item and opens the all-posts
 * screen with nodeToQuery. Every holder uses the same album_thumbnail layout, so
 * onCreateViewHolder ignores viewType.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.app.Activity;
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
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class NewPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private ArrayList<FeedItem> list;
    private CommonAdapterInterface callback;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    private String TAG;
    private String nodeToQuery;
    private boolean isSeeAll = false;

    /**
     * nodeToQuery is only forwarded to callSeeAllPosts from the see-more tile.
     */
    public NewPostsAdapter(Context context, ArrayList<FeedItem> list, String TAG, CommonAdapterInterface callback, String nodeToQuery, boolean isSeeAll) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.TAG = TAG;
        this.isSeeAll = isSeeAll;
        this.nodeToQuery = nodeToQuery;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_thumbnail, parent, false);

        // Each holder squares its picture layout once at construction with a size ratio of 2, not
        // on every bind.
        ThumbnailViewHolder vh = new ThumbnailViewHolder(v, context, 2);

        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThumbnailViewHolder h = (ThumbnailViewHolder) holder;
        Posts post = list.get(position).getPost();

        // A null post skips the image load, but the tile still sets its label state and click
        // handling below.
        if (post != null) {
            // A null or empty thumbnail URL falls back to the full picture URL.
            if (post.thumbnail == null || post.thumbnail.isEmpty()) {
                BitmapUtils.setPicFromUrl(context, h.thumbnail, post.pic, null, "", -1, null);
            } else {
                BitmapUtils.setPicFromUrl(context, h.thumbnail, post.thumbnail, null, "", -1, null);
            }
        }


        // With three items and isSeeAll true, position 2 becomes the see-more tile while positions
        // 0 and 1 stay normal; the last item's own image is still loaded beneath it.
        if (position == list.size() - 1 && isSeeAll) {
            // The last item becomes a "see more" tile that opens the screen with all the posts.
            h.album_name.setVisibility(View.GONE);
            h.seeMoreLayout.setVisibility(View.VISIBLE);
            h.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<Posts> list1 = new ArrayList<>();
                    // Collects the post of every item, including the last, in list order; an item
                    // without a post adds null.
                    for (int i = 0; i < list.size(); i++) {
                        list1.add(list.get(i).getPost());
                    }
                    ZenrilixUtils.callSeeAllPosts((Activity) context, list1, nodeToQuery);
                }
            });
        } else {
            // Both visibilities are reset here because a holder previously used as the see-more
            // tile may be recycled for a normal position.
            h.album_name.setVisibility(View.VISIBLE);
            h.seeMoreLayout.setVisibility(View.GONE);
            if (post != null && post.album != null && post.album.album_name != null) {
                h.album_name.setText(post.album.album_name);
            }
            h.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is what the callback receives.
                    callback.onItemClick(position);
                }
            });

        }

    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void noMorePages() {
        isMorePages = false;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public FontableTextView album_name;
        private RelativeLayout picLayout;
        private RelativeLayout seeMoreLayout;

        /**
         * sizeRatio is passed straight to changeImageViewToSquare along with picLayout.
         */
        public ThumbnailViewHolder(View view, Context context, int sizeRatio) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            album_name = (FontableTextView) view.findViewById(R.id.albumName);
            picLayout = (RelativeLayout) view.findViewById(R.id.categoryLayout);
            seeMoreLayout = (RelativeLayout) view.findViewById(R.id.seeMoreLayout);
            BitmapUtils.changeImageViewToSquare(context, picLayout, sizeRatio);
        }
    }


}
