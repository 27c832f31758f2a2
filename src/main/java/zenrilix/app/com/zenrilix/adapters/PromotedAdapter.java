/*
 * Lists promoted posts in a RecyclerView as square thumbnails (type 0) captioned with the album
 * name, plus a header row (type 8) that has no bound content. Each thumbnail shows the post's
 * thumbnail image, or its full picture when there is no thumbnail. A tap reports the row's
 * position to the CommonAdapterInterface.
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
import zenrilix.app.com.zenrilix.entities.FeedItem;
import zenrilix.app.com.zenrilix.entities.Posts;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;

public class PromotedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<FeedItem> list;
    private CommonAdapterInterface callback;





    public PromotedAdapter(Context context, ArrayList<FeedItem> list, CommonAdapterInterface callback) {
        this.context = context;
        this.list = list;
        this.callback=callback;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view types 0 and 8 get a holder; other types return null.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promoted_thumbnail, parent, false);
            ThumbnailViewHolder vh = new ThumbnailViewHolder(v);
            return vh;
        } else if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promoted_post_header, parent, false);
            PromotedHeaderViewHolder vh = new PromotedHeaderViewHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Only thumbnail rows are bound; the header row is left as inflated.
        if (list.get(position).getType() == 0) {
            final ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
            Posts post = list.get(position).getPost();
            if (post != null) {

                // The thumbnail is used when non-null and non-empty, otherwise the full pic is
                // loaded into the same image view.
                if (post.thumbnail != null&&!post.thumbnail.isEmpty()) {
                    BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.thumbnail, null, "", -1, null);
                } else {
                    BitmapUtils.setPicFromUrl(context, vh.thumbnail, post.pic, null, "", -1, null);
                }
            }


            // The name is set when present and cleared otherwise, so a recycled row does not keep
            // the previous album name.
            if (post!=null&&post.album!=null&&post.album.album_name!=null) {
                vh.albumName.setText(post.album.album_name);
            } else {
                vh.albumName.setText("");
            }

            vh.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is the one reported on click.
                    callback.onItemClick(position);

                }
            });
        }

    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbnail;
        private RelativeLayout itemLayout;
        private FontableTextView albumName;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            // make the item square: its width is set to the measured height
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measuring with an exact width of 0 and an unspecified height gives the layout's
            // natural height; if that is 150 px, the item layout is then set to 150 px wide.
            int width =itemView.getMeasuredHeight();
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
            itemLayout.getLayoutParams().width = width;




            // Looked up after the width is set; measuring does not depend on this view.
            albumName = (FontableTextView) itemView.findViewById(R.id.albumName);
        }
    }

    public class PromotedHeaderViewHolder extends RecyclerView.ViewHolder
    {

        public PromotedHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }
}
