/*
 * Shows a grid of thumbnails in one of two modes, fixed by which constructor is used. In gallery
 * mode, each PhotoItem's type picks either a camera tile (type 1) or a thumbnail, which gets an
 * image and a GIF mark. Outside gallery mode, every row uses the thumbnail layout and gets only a
 * click listener. Paging asks callback.nextPage() once, when the bind reaches nextPageLimit items
 * from the end, and asks again only after stopLoading(); noMorePages() stops further requests.
 * Each tile is made square at creation using numOfItems.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only one of these two lists is set, depending on the constructor. isFromGallery must match
     * it, because getItemCount and binding read the list it selects.
     */
    private ArrayList<String> thumbnails;
    private ArrayList<PhotoItem> uri;
    private Context context;
    public int numOfItems;
    private CommonAdapterInterface callback;
    private boolean isFromGallery;
    private boolean isLoading = false;
    private boolean isMorePages = true;
    /**
     * This is how many items may remain when the next page is requested. Since position is always
     * less than the size, a value of 0 never triggers a request.
     */
    private int nextPageLimit = 0;


    public ThumbnailsAdapter(Context context, int numOfItems, ArrayList<PhotoItem> uri, boolean isFromGallery,int nextPageLimit, CommonAdapterInterface callback) {
        this.context = context;
        this.uri = uri;
        this.numOfItems = numOfItems;
        this.callback = callback;
        this.isFromGallery = isFromGallery;
        this.nextPageLimit = nextPageLimit;
    }

    public ThumbnailsAdapter(Context context, ArrayList<String> thumbnails, int numOfItems, boolean isFromGallery,int nextPageLimit, CommonAdapterInterface callback) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.numOfItems = numOfItems;
        this.callback = callback;
        this.isFromGallery = isFromGallery;
        this.nextPageLimit = nextPageLimit;
    }


    @Override
    public int getItemCount() {
        if (isFromGallery) {
            return uri.size();
        }
        return thumbnails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        // View type 1 is the camera shortcut tile
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_icon_thumbnail, parent, false);
            return new CameraViewHolder(view,context,numOfItems);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_item, parent, false);
        return new ThumbnailViewHolder(view,context,numOfItems);

    }

    @Override
    public int getItemViewType(int position) {
        // For gallery items the type comes from the item. A value of 1 picks the camera tile and any other value the
        // thumbnail layout.
        if (!isFromGallery) {
            // Outside gallery mode, the base class returns 0, which selects the thumbnail layout.
            return super.getItemViewType(position);
        }
        return uri.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Camera tiles skip this block and only receive the click listener below.
        if (holder instanceof ThumbnailViewHolder) {
            if (isFromGallery) {
                // Request the next page once the remaining items reach the threshold
                if (uri.size()-position == nextPageLimit && !isLoading && isMorePages) {
                    isLoading = true;
                    callback.nextPage();
                }
                // The GIF mark is set in both branches because recycled holders may still show it
                // from an earlier item.
                if (ZenrilixUtils.isGif(uri.get(position).getFullImage().getPath()))
                    ((ThumbnailViewHolder) holder).gifMark.setVisibility(View.VISIBLE);
                else
                    ((ThumbnailViewHolder) holder).gifMark.setVisibility(View.GONE);
                BitmapUtils.loadUriToView(uri.get(position).getThumbnail(), context, ((ThumbnailViewHolder) holder).thumbnail, false, uri.get(position).getFullImage());
            }

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what the callback receives.
                callback.onItemClick(position);
            }
        });
    }

    public void stopLoading() {
        isLoading = false;
    }

    public void noMorePages() {
        isMorePages = false;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout thumbLayout;
        public ImageView thumbnail;
        public FrameLayout frame, gifMark;


        public ThumbnailViewHolder(View view, Context context, int numOfItems) {
            super(view);
            thumbLayout = (RelativeLayout) view.findViewById(R.id.thumbLayout);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            frame = (FrameLayout) view.findViewById(R.id.frame);
            // The square sizing runs once per holder at creation, not on each bind.
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, numOfItems);
            gifMark = (FrameLayout) view.findViewById(R.id.gifMark);

        }
    }


    public class CameraViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout thumbLayout;

        public CameraViewHolder(View view, Context context, int numOfItems) {
            super(view);
            thumbLayout = (RelativeLayout) view.findViewById(R.id.thumbLayout);
            // Camera tiles are sized the same way, so they match the thumbnails in the grid.
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, numOfItems);
        }
    }
}
