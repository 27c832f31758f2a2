/*
 * Shows a list of dates, each with how many unsaved photos it has. The view type of a row is that
 * photo count, so rows get a one-, two- or three-thumbnail layout. Tapping a row passes the item's
 * date to ZenrilixUtils.callZenrilixHelper. Tapping skip first stores the date in preferences as
 * skipped, then plays a shake animation. When the animation ends, the item is removed from the
 * shared list, the list is refreshed, and noMoreDatesCallback gets true once nothing is left.
 */
package zenrilix.app.com.zenrilix.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Date;

import zenrilix.app.com.zenrilix.R;
import zenrilix.app.com.zenrilix.customLayout.FontableTextView;
import zenrilix.app.com.zenrilix.entities.PhotoItem;
import zenrilix.app.com.zenrilix.listeneres.BooleanListener;
import zenrilix.app.com.zenrilix.listeneres.FeedAdapterListener;
import zenrilix.app.com.zenrilix.utils.BitmapUtils;
import zenrilix.app.com.zenrilix.utils.DateUtils;
import zenrilix.app.com.zenrilix.utils.ZenrilixUtils;
import zenrilix.app.com.zenrilix.utils.PreferencesUtils;

public class QuickUploadsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list object is kept, not copied, so removals made by skip also shrink the list
     * the caller holds.
     */
    private ArrayList<PhotoItem> dates;
    private Context context;
    FeedAdapterListener callback;
    /**
     * May be null; it is checked before each call.
     */
    private BooleanListener noMoreDatesCallback;
    private boolean isLoading = false;
    private boolean isMorePages = true;

    public QuickUploadsItemAdapter(ArrayList<PhotoItem> dates, Context context,FeedAdapterListener callback,BooleanListener noMoreDatesCallback) {
        this.dates = dates;
        this.context = context;
        this.callback = callback;
        this.noMoreDatesCallback = noMoreDatesCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // The photo count is the view type, so every distinct count is its own type in the view
        // pool. For example, an item with 5 photos gets type 5, and onCreateViewHolder maps it to
        // the three-thumbnail layout.
        return dates.get(position).getNumOfPhotosInDate();
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        // Counts of 3 or more use layout 3, exactly 2 uses layout 2, and anything else (1, 0 or
        // negative) falls through to the single-thumbnail layout.
        if (viewType > 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_with_pics_item_3, parent, false);
            return new ThumbnailViewHolder(view);
        } else if (viewType > 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_with_pics_item_2, parent, false);
            return new ThumbnailViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_with_pics_item, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void stopLoading() {
        isLoading = false;
    }

    public void noMorePages() {
        isMorePages = false;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) return;
        final PhotoItem item = dates.get(position);

        // The item is captured at bind time, so the click acts on the item shown in this row when
        // it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZenrilixUtils.callZenrilixHelper(context,item.getDate(),"quick uploads item");
            }
        });

        final ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;
        vh.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skipped date is stored before the animation starts, so it is recorded even
                // if the row is never removed.
                PreferencesUtils.addDateToSkipped(DateUtils.longToDate(item.getDate()), context);

                YoYo.with(Techniques.Shake)
                        .duration(300)
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removal is by object, not by the bound position, because that
                                // position can be stale once earlier rows have been removed. If
                                // the item is already gone, for example after a second tap started
                                // another shake, the method returns early. That way the refresh
                                // and the empty-list callback run once per actual removal.
                                vh.itemView.clearAnimation();
                                if (!dates.remove(item)) return;
                                // This rebinds every visible row, which also refreshes positions
                                // captured by other rows' listeners.
                                notifyDataSetChanged();
                                // Fires only when this removal empties the list.
                                if(dates.size() == 0 && noMoreDatesCallback != null) {
                                    noMoreDatesCallback.done(true);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .playOn(vh.itemView);

            }
        });


        // item.getDate() is treated as epoch milliseconds here, which is what the Date(long)
        // constructor expects.
        vh.date.setText(DateUtils.getFormatedDate(new Date(item.getDate())));
        final ArrayList<PhotoItem> allImages = item.getAllImages();
        // These branches need getAllImages() to hold at least as many entries as the count they
        // use: 3, 2 or 1.
        if (item.getNumOfPhotosInDate() > 2) {
            if (item.getNumOfPhotosInDate() > 3) {
                // Above three photos, the overlay shows how many are hidden. For example, 7 photos
                // gives "+4".
                vh.numofImages.setVisibility(View.VISIBLE);
                vh.numOfImagesText.setText("+" + (item.getNumOfPhotosInDate() - 3));
            }

            BitmapUtils.setImageFromPhotoItem(allImages.get(0), vh.thumbnail,context,0,true);
            BitmapUtils.setImageFromPhotoItem(allImages.get(1), vh.thumbnail2,context,0,true);
            BitmapUtils.setImageFromPhotoItem(allImages.get(2), vh.thumbnail3,context,0,true);

            vh.amountOfPics.setText(context.getResources().getString(R.string.amount_of_unsaved_photos, item.getNumOfPhotosInDate()));

        } else if (item.getNumOfPhotosInDate() > 1) {
            BitmapUtils.setImageFromPhotoItem(allImages.get(0), vh.thumbnail,context,0,true);
            BitmapUtils.setImageFromPhotoItem(allImages.get(1), vh.thumbnail2,context,0,true);
            vh.amountOfPics.setText(context.getResources().getString(R.string.amount_of_unsaved_photos, item.getNumOfPhotosInDate()));
        } else {
            BitmapUtils.setImageFromPhotoItem(allImages.get(0), vh.thumbnail,context,0,true);
            vh.amountOfPics.setText(context.getResources().getString(R.string.one_unsaved_photos));
        }

    }


    /**
     * One holder class serves all three layouts. A field whose id is absent from the inflated
     * layout comes back null from findViewById.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, thumbnail2, thumbnail3;
        public FontableTextView date, amountOfPics, numOfImagesText;
        public LinearLayout addPhotosButton, sendInvite, skipButton;
        public FrameLayout numofImages;


        public ThumbnailViewHolder(View view) {
            super(view);
            addPhotosButton = (LinearLayout) view.findViewById(R.id.addPhotosButton);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            thumbnail2 = (ImageView) view.findViewById(R.id.thumbnail2);
            thumbnail3 = (ImageView) view.findViewById(R.id.thumbnail3);
            amountOfPics = (FontableTextView) view.findViewById(R.id.amountOfPics);
            numofImages = (FrameLayout) view.findViewById(R.id.numofImages);
            numOfImagesText = (FontableTextView) view.findViewById(R.id.numOfImagesText);
            skipButton = (LinearLayout) view.findViewById(R.id.skipButton);
            date = (FontableTextView) view.findViewById(R.id.date);


        }
    }
}
