/*
 * A RecyclerView adapter for a photo grid whose cells come in three kinds, chosen by each
 * PhotoItem's type: a camera tile, a date section header, and a photo thumbnail. Binding a cell
 * near the end of the list asks the callback for the next page. No further request is made until
 * the owner calls stopLoading(), and none at all after noMorePages(). Clicks on cells and on a
 * header's select-all are reported to the callback as positions. Thumbnails show selected, GIF and
 * already-uploaded marks, taken from the item and, when the context is UploadProcessActivity, from
 * that activity.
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
import java.util.Date;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.listeneres.CommonAdapterInterface;
import zenrilix.app.com.zenrilix.ui.UploadProcessActivity;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PhotoItem> photoItems;
    private Context context;
    /**
     * Handed to every holder as the imageWidth argument of changeImageViewToSquare.
     */
    public int numOfItems;
    private CommonAdapterInterface callback;
    /**
     * Set when a page is requested and cleared only by stopLoading(), so the owner must call that
     * after each page arrives or no later page is ever requested.
     */
    private boolean isLoading = false;
    private boolean isMorePages = true;
    /**
     * The number of items left from the bound position at or below which the next page is
     * requested.
     */
    private int nextPageLimit = 0;


    public GalleryAdapter(
            Context context,
            ArrayList<PhotoItem> photoItems,
            int numOfItems,
            int nextPageLimit,
            CommonAdapterInterface callback) {
        this.context = context;
        this.numOfItems = numOfItems;
        this.callback = callback;
        this.photoItems = photoItems;
        this.nextPageLimit = nextPageLimit;
    }

    @Override
    public int getItemCount() {
        // Counts camera tiles and section headers too, since they are PhotoItems in the same list.
        return photoItems.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // viewType is the item's getType() from getItemViewType: 1 gives the camera tile, 2 a
        // section header, and any other value a thumbnail.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.camera_icon_thumbnail, parent, false);
            return new CameraViewHolder(v, context, numOfItems);
        } else if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_section, parent, false);
            return new SectionViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_thumb_item, parent, false);
            return new ThumbnailViewHolder(v, context, numOfItems);
        }


    }


    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumbnail, selected_mark;
        public FrameLayout frame, gifMark, alreadyUploaded;

        public ThumbnailViewHolder(View v, Context context, int imageWidth) {
            super(v);
            thumbLayout = (RelativeLayout) v.findViewById(R.id.thumbLayout);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            frame = (FrameLayout) v.findViewById(R.id.frame);
            selected_mark = (ImageView) v.findViewById(R.id.selected_mark);

            //set imageview to be a square with the same height as width
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, imageWidth);

            gifMark = (FrameLayout) v.findViewById(R.id.gifMark);
            alreadyUploaded = (FrameLayout) v.findViewById(R.id.alreadyUploaded);

        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout thumbLayout;

        public CameraViewHolder(View v, Context context, int imageWidth) {
            super(v);
            thumbLayout = (RelativeLayout) v.findViewById(R.id.thumbLayout);
            BitmapUtils.changeImageViewToSquare(context, thumbLayout, imageWidth);
        }
    }


    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private FontableTextView title, selectAll;

        public SectionViewHolder(View view) {
            super(view);

            title = (FontableTextView) view.findViewById(R.id.title);
            selectAll = (FontableTextView) view.findViewById(R.id.selectAll);


        }
    }

    @Override
    public int getItemViewType(int position) {
        return photoItems.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // With 50 items and nextPageLimit 10, binding position 40 gives 10 and requests a page,
        // while position 39 gives 11 and does not.
        int itemVisibleThreshold = photoItems.size() - position;

        if ((itemVisibleThreshold <= nextPageLimit &&
                !isLoading
                && isMorePages)) {
            // The flag is set before nextPage() is called, so any bind during or after that call
            // skips the request until stopLoading() clears it.
            isLoading = true;
            callback.nextPage();
        }

        if (holder instanceof ThumbnailViewHolder) {

            if (position % 2 == 0) {
                ((ThumbnailViewHolder) holder).thumbLayout.setPadding(5, 5, 5, 5);
            } else {
                ((ThumbnailViewHolder) holder).thumbLayout.setPadding(5, 5, 5, 5);
            }

            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            thumbnailViewHolder.thumbLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ZenrilixUtils.fullScreenImage("gallery", context, photoItems.get(position).getFullImage());
                    // Returning true consumes the long press, so the cell's click does not also
                    // select the photo on release.
                    return true;
                }
            });

            // Holders are recycled, so both the shown and hidden states are set; otherwise a
            // reused cell would keep the previous photo's marks.
            if (photoItems.get(position).getIsSelected()) {
                thumbnailViewHolder.frame.setVisibility(View.VISIBLE);
                thumbnailViewHolder.selected_mark.setVisibility(View.VISIBLE);
            } else {
                thumbnailViewHolder.frame.setVisibility(View.GONE);
                thumbnailViewHolder.selected_mark.setVisibility(View.GONE);
            }

            // Only UploadProcessActivity can report whether a path is already in the album, so
            // every other host hides that mark.
            if (context instanceof UploadProcessActivity) {
                if (((UploadProcessActivity) context).isPostAlreadyInAlbum(photoItems.get(position).getFullImage().getPath())) {
                    thumbnailViewHolder.alreadyUploaded.setVisibility(View.VISIBLE);
                } else {
                    thumbnailViewHolder.alreadyUploaded.setVisibility(View.GONE);
                }
            } else {
                thumbnailViewHolder.alreadyUploaded.setVisibility(View.GONE);
            }

            PhotoItem item = photoItems.get(position);

            if (ZenrilixUtils.isGif(item.getFullImage().getPath())) {
                thumbnailViewHolder.gifMark.setVisibility(View.VISIBLE);
            } else {
                thumbnailViewHolder.gifMark.setVisibility(View.GONE);
            }

            BitmapUtils.setImageFromPhotoItem(item, thumbnailViewHolder.thumbnail, context, 200, true);
        } else if (holder instanceof SectionViewHolder) {


            String dateTitle;
            // A positive date is read as epoch milliseconds by Date; zero or a negative value
            // gives the "New photos" header.
            if (photoItems.get(position).getDate() > 0) {
                Date date = new Date(photoItems.get(position).getDate());
                dateTitle = DateUtils.getFormatedDate(date);
            } else {
                dateTitle = "New photos";
            }

            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.title.setText(dateTitle);

            sectionViewHolder.selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the header's own position, the same value as a click on the header
                    // row, so the callback gets no way to tell the two apart.
                    callback.onItemClick(position);
                }
            });

        }

        // Set for every cell type, including the camera tile, and replaced on each bind with that
        // bind's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(position);
            }
        });

    }

    /**
     * Called by the owner once a requested page has been handled, which allows the next request.
     */
    public void stopLoading() {
        isLoading = false;
    }

    /**
     * Nothing shown sets isMorePages back to true, so paging stays off for the life of this
     * adapter.
     */
    public void noMorePages() {
        isMorePages = false;
    }

}
